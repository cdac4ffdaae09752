package com.ixravio.system.enterprise.data.internal;

/**
 * Thrown when the length of a field <code>name</code> is larger than the allowed limit.
 */
class NameTooLongException extends RuntimeException {

    /**
     * Constructor.
     * 
     * @param pName the name that is too long
     * @param pLimit the maximum allowed length of the name
     */
    NameTooLongException(String pName, int pLimit) {
        // The length in the message is computed from the name itself, so it is never stored.
        name = pName;
        limit = pLimit;
    }

    /**
     * @return A human-readable message describing the <code>NameTooLongException</code>.
     */
    @Override
    public String getMessage() {
        // A null name would throw a NullPointerException here when length is called.
        StringBuffer buf = new StringBuffer();
        buf.append("name: ");
        buf.append(name);
        buf.append(", length: ");
        buf.append(name.length());
        buf.append(", limit: ");
        buf.append(limit);
        return buf.toString();
    }

    // Member data.
    private final String name;

    private final int limit;

    // For serialization control.
    private static final long serialVersionUID = 5569745478117179517L;
}
