/*
 * Unchecked exception that names an element, a long value and the long limit that value exceeded.
 * getMessage builds its text from those three fields in that order, as "element: ..., value: ...,
 * limit: ...", with both numbers printed in decimal.
 */
package com.ixravio.system.enterprise.data.internal;

class ULongOverflowException extends RuntimeException {

    private static final long serialVersionUID = -2901361747109875062L;

    private final String name;
    private final long value;
    private final long limit;

    ULongOverflowException(String name, long value, long limit) {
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
