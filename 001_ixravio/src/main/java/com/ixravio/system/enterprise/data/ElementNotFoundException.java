package com.ixravio.system.enterprise.data;

/**
 * An element lookup exception. This exception is thrown when a specific element is requested by name, but that element is
 * not in the {@link Declaration}.
 */
public class ElementNotFoundException extends RuntimeException {

    /** The serial version unique identifier */
    private static final long serialVersionUID = 6847281468016092667L;
    /**
     * Kept so the message can name the missing element; may be null, in which case the message
     * starts with "null".
     */
    private final String name;

    /**
     * Creates a new {@link ElementNotFoundException} instance.
     *
     * @param name The element name.
     */
    public ElementNotFoundException(final String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // Built on each call from the name, giving e.g. "foo: element not found".
        final StringBuffer message = new StringBuffer(128);
        message.append(getName());
        message.append(": element not found");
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
}
