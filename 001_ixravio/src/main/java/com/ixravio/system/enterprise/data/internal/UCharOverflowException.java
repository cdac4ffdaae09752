/*
 * Unchecked exception that names an element, a char value and the char limit it exceeded. Because
 * both are char fields, getMessage appends them as characters, not as their numeric codes, after
 * "value: " and "limit: ".
 */
package com.ixravio.system.enterprise.data.internal;

class UCharOverflowException extends RuntimeException {

    private static final long serialVersionUID = -7643535885819780396L;

    private final String name;
    private final char value;
    private final char limit;

    UCharOverflowException(String name, char value, char limit) {
        this.name = name;
        this.value = value;
        this.limit = limit;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("element: ");
        buffer.append(this.name);
        buffer.append(", value: ");
        buffer.append(this.value);
        buffer.append(", limit: ");
        buffer.append(this.limit);
        return buffer.toString();
    }
}
