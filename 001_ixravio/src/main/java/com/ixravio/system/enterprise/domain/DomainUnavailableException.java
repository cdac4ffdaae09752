package com.ixravio.system.enterprise.domain;

/**
 * A unchecked exception thrown when a domain is unavailable
 * or is not resolvable from the domain directory 
 */
public class DomainUnavailableException extends RuntimeException {
	/**
     * The serial version UID for serialization
     */
    private static final long serialVersionUID = -8475488962778985301L;

	/**
     * The default constructor.
     */
    public DomainUnavailableException() {
        // Kept so subclasses and callers can throw the exception with neither a message nor a
        // cause.
        super();
    }

    /**
     * Construct the exception with a message.
     * 
     * @param message the message that describes the state when the exception is thrown.
     */
    public DomainUnavailableException(String message) {
        super(message);
    }

    /**
     * Constructs the excpetion with the initial cause.
     * When using a new domain exception to identify a problem derived
     * from an underlying exception, you should use this constructor.
     * 
     * @param cause a throwable instance of a prior exception that threw this exception.
     */
    public DomainUnavailableException(Throwable cause) {
        // The cause's string becomes the message, as it does for any RuntimeException built from a
        // cause alone.
        super(cause);
    }

    /**
     * Constructs an default constructor that includes the cause
     * and a message to describe the state of this exception.
     * 
     * @param message the message that describes the state when the exception is thrown.
     * @param cause a throwable instance of a prior exception that threw this exception.
     */
    public DomainUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
