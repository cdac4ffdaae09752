package com.ixravio.system.enterprise.data.internal;

/**
 * Char overflow exception. This exception is thrown when a character value overflows.
 */
class CharOverflowException extends RuntimeException {

    /** The serial version uid */
    private static final long serialVersionUID = -6206834467982651705L;
    /** The element name */
    private final String name;
    /** The data value */
    private final char value;
    /** The limit */
    private final char limit;

    /**
     * The full constructor.
     *
     * @param name  the element name
     * @param value the char value
     * @param limit the char limit
     */
    CharOverflowException(final String name, final char value, final char limit) {
        // Kept so the message reports the element, the offending value and the limit.
        this.name = name;
        this.value = value;
        this.limit = limit;
    }

    /**
     * Returns the message
     *
     * @return the message.
     */
    @Override
    public String getMessage() {
        // The value and limit are appended as characters, not as numeric codes.
        final StringBuffer buffer = new StringBuffer();
        buffer.append("element: ");
        buffer.append(this.name);
        buffer.append(", value: ");
        buffer.append(this.value);
        buffer.append(", limit: ");
        buffer.append(this.limit);
        return buffer.toString();
    }
}
