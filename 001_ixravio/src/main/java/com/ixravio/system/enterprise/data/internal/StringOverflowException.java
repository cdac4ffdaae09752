/*
 * Unchecked exception that names the element, the string length that was too large and the limit
 * it exceeded; getMessage joins them as "element: ..., length: ..., limit: ...".
 * StringDeclarationImpl raises it with a limit of 65535 when a declared size cannot be encoded.
 */
package com.ixravio.system.enterprise.data.internal;

class StringOverflowException extends RuntimeException {

    private static final long serialVersionUID = -3868217580272750041L;

    private final String name;
    private final int length;
    private final int limit;

    StringOverflowException(String name, int length, int limit) {
        this.name = name;
        this.length = length;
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
        buffer.append(", length: ");
        buffer.append(this.length);
        buffer.append(", limit: ");
        buffer.append(this.limit);
        return buffer.toString();
    }
}
