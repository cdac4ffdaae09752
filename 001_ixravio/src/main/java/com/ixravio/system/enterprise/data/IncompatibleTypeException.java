package com.ixravio.system.enterprise.data;

/**
 * A type comparison exception. This exception signals that the declared type of an element does not match the expected type.
 */
public class IncompatibleTypeException extends RuntimeException {

    /** The serial version unique identifier */
    private static final long serialVersionUID = -9179203884772202055L;
    /**
     * Name, index and both types are kept so the message can identify the offending element and
     * the mismatch.
     */
    private final String name;
    private final int index;
    private final Type declared;
    private final Type expected;

    /**
     * Creates a new {@link IncompatibleTypeException} instance.
     *
     * @param name     The element name.
     * @param index    The element index.
     * @param declared The declared type.
     * @param expected The expected type.
     */
    public IncompatibleTypeException(final String name, final int index, final Type declared, final Type expected) {
        this.name = name;
        this.index = index;
        this.declared = declared;
        this.expected = expected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // Example message: "age <3>: expected type LONG does not match declared type SHORT".
        final StringBuffer message = new StringBuffer(128);
        message.append(getName());
        message.append(" <");
        message.append(getIndex());
        message.append(">: expected type ");
        message.append(getExpectedType());
        message.append(" does not match declared type ");
        message.append(getDeclaredType());
        return message.toString();
    }

    /**
     * Gets the element name.
     *
     * @return The element name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the element index.
     *
     * @return The element index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Gets the declared type.
     *
     * @return The declared type.
     */
    public Type getDeclaredType() {
        return declared;
    }

    /**
     * Gets the expected type.
     *
     * @return The expected type.
     */
    public Type getExpectedType() {
        return expected;
    }
}
