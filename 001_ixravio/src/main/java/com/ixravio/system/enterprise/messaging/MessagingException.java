package com.ixravio.system.enterprise.messaging;

/**
 * Messaging Exception.
 * <p>
 * The checked base of the errors raised while coding or carrying a message.
 */
public class MessagingException extends Exception {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -2937421750365618409L;

    public MessagingException() {
        super();
    }

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(Throwable cause) {
        super(cause);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
