package com.ixravio.system.enterprise.data.internal;

/**
 * AS_IS overflow exception.
 */
class AsIsOverflowException extends RuntimeException {

    /** The serial version uid */
    private static final long serialVersionUID = -7136947414624803021L;
    /** The element name */
    private final String name;
    /** The data length */
    private final long size;
    /** The length limit */
    private final long limit;

    /**
     * The full constructor.
     *
     * @param name  the element name
     * @param size  the data length
     * @param limit the length limit
     */
    AsIsOverflowException(final String name, final long size, final long limit) {
        // Kept so the message reports which element exceeded the limit and by how much.
        this.name = name;
        this.size = size;
        this.limit = limit;
    }

    /**
     * Returns the message
     *
     * @return the message.
     */
    @Override
    public String getMessage() {
        // Example message: "element: data, size: 300, limit: 255".
        final StringBuffer buffer = new StringBuffer();
        buffer.append("element: ");
        buffer.append(this.name);
        buffer.append(", size: ");
        buffer.append(this.size);
        buffer.append(", limit: ");
        buffer.append(this.limit);
        return buffer.toString();
    }
}
