package com.ixravio.system.enterprise.data.internal;

/**
 * Thrown when the size of a list exceeds its allowed limit.
 */
class ListOverflowException extends RuntimeException {

    /**
     * Constructor.
     * 
     * @param pName name of the list element associated with the exception
     * @param pSize the size of the list
     * @param pLimit the maximum allowable size of the list
     */
    ListOverflowException(String pName, int pSize, int pLimit) {
        // The message is built lazily in getMessage, so the superclass is given no message.
        name = pName;
        size = pSize;
        limit = pLimit;
    }

    /**
     * @return A message describing the <code>ListOverflowException</code>.
     */
    @Override
    public String getMessage() {
        // The message has the form "element: items, size: 70000, limit: 65535".
        StringBuffer buf = new StringBuffer();
        buf.append("element: ");
        buf.append(name);
        buf.append(", size: ");
        buf.append(size);
        buf.append(", limit: ");
        buf.append(limit);
        return buf.toString();
    }

    // Member data.
    private final String name;

    private final int size;

    private final int limit;

    // For serialization control.
    private static final long serialVersionUID = 3179859693334435493L;
}
