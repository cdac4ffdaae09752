package com.ixravio.system.enterprise.messaging;

/**
 * Coding Exception.
 * <p>
 * Thrown when a message cannot be encoded to, or decoded from, its wire form.
 */
public class CodingException extends MessagingException {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 6203154938410862611L;

    public CodingException() {
        super();
    }

    public CodingException(String message) {
        super(message);
    }

    public CodingException(Throwable cause) {
        super(cause);
    }
}
