package com.ixravio.system.enterprise.data;

/**
 * An element index lookup exception. This exception is thrown when an element is requested by an index outside the valid range.
 */
public class IndexOutOfRangeException extends RuntimeException {

    /** The serial version unique identifier */
    private static final long serialVersionUID = -3342523278939545424L;
    /**
     * Kept so the message can report the rejected index.
     */
    private final int index;

    /**
     * Creates a new {@link IndexOutOfRangeException} instance.
     *
     * @param index The element index.
     */
    public IndexOutOfRangeException(final int index) {
        this.index = index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // Example message: "7: element index out of range".
        final StringBuffer message = new StringBuffer(128);
        message.append(getIndex());
        message.append(": element index out of range");
        return message.toString();
    }

    /**
     * Gets the element index.
     *
     * @return index The element index.
     */
    public int getIndex() {
        return index;
    }
}
