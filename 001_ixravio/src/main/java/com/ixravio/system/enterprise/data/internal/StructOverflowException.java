/*
 * Unchecked exception that names an element, the size it reached and the limit that size exceeded.
 * getMessage builds its text from those three fields in that order, for example "element: items,
 * size: 300, limit: 255".
 */
package com.ixravio.system.enterprise.data.internal;

class StructOverflowException extends RuntimeException {

    private static final long serialVersionUID = 7230501154731932945L;

    private final String name;
    private final int size;
    private final int limit;

    StructOverflowException(String name, int size, int limit) {
        this.name = name;
        this.size = size;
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
        buffer.append(", size: ");
        buffer.append(this.size);
        buffer.append(", limit: ");
        buffer.append(this.limit);
        return buffer.toString();
    }
}
