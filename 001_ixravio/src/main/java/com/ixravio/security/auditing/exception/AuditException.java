package com.ixravio.security.auditing.exception;

/**
 * Base class for all exceptions related to the auditing process.
 */
public class AuditException extends Exception
{
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2787687584015093817L;

    /**
     * Default constructor that doesn't set a message or the cause.
     */
    public AuditException()
    {
    }

    /**
     * Instantiates an exception with an explanatory message.
     * 
     * @param message
     *            - the message to log
     */
    public AuditException(String message)
    {
        super(message);
    }

    /**
     * Instantiates an exception with an explanatory message and a causal exception.
     * 
     * @param message
     *            - the message to log
     * @param cause
     *            - the original exception that prompted the instantiation of this exception
     */
    public AuditException(String message, Throwable cause)
    {
        // The cause is attached through initCause rather than the two-argument super constructor;
        // initCause throws IllegalStateException if called again on this instance.
        super(message);
        initCause(cause);
    }
}
