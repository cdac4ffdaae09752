package com.ixravio.system.enterprise.data;

/**
 * An encoding exception. This exception signals that a declaration or an instance could not be
 * encoded or decoded; the cause holds the underlying error.
 */
public class EncodingException extends RuntimeException {

    /** The serial version unique identifier */
    private static final long serialVersionUID = 4410763286129940521L;

    /**
     * Creates a new {@link EncodingException} instance.
     *
     * @param cause The underlying error.
     */
    public EncodingException(final Throwable cause) {
        super(cause);
    }
}
