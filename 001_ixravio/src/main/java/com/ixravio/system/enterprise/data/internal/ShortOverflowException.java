/*
 * Unchecked exception that carries the element name, the offending value and the limit it
 * exceeded. getMessage builds its text from those three fields in that order, for example
 * "element: count, value: 70000, limit: 32767".
 */
package com.ixravio.system.enterprise.data.internal;

class ShortOverflowException extends RuntimeException {

    private static final long serialVersionUID = 220642267323334053L;

    private final String name;
    private final int value;
    private final int limit;

    ShortOverflowException(String name, int value, int limit) {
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
