package com.ixravio.system.enterprise.data.internal;

/**
 * Thrown when a long value of an element exceeds its allowed limit.
 */
class LongOverflowException extends RuntimeException {

    /**
     * Constructor.
     * 
     * @param pName the name of the element associated with the exception
     * @param pValue the value that exceeded the limit
     * @param pLimit the maximum allowed value
     */
    LongOverflowException(String pName, long pValue, long pLimit) {
        // The fields are only read when getMessage builds the text.
        name = pName;
        value = pValue;
        limit = pLimit;
    }

    /**
     * @return A message describing the <code>LongOverflowException</code>.
     */
    @Override
    public String getMessage() {
        // The message has the form "element: count, value: 300, limit: 255".
        StringBuffer buf = new StringBuffer();
        buf.append("element: ");
        buf.append(name);
        buf.append(", value: ");
        buf.append(value);
        buf.append(", limit: ");
        buf.append(limit);
        return buf.toString();
    }

    // Member data.
    private final String name;
    
    private final long value;
    
    private final long limit;

    // For serialization control.
    private static final long serialVersionUID = 4181530638351055017L;
}
