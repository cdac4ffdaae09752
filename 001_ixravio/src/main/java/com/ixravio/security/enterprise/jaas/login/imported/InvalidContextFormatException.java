package com.ixravio.security.enterprise.jaas.login.imported;

import javax.security.auth.login.FailedLoginException;

/**
 * A FailedLoginException thrown when the exported context passed to the ImportedLoginModule was not
 * in a recognised format or was corrupted
 */
public class InvalidContextFormatException extends FailedLoginException
{
    static final long serialVersionUID = 6807694832290380092L;

    /**
     * Constructs a InvalidContextFormatException object.
     */
    public InvalidContextFormatException()
    {
    }

    /**
     * Constructs a InvalidContextFormatException object with the specified detail message.
     * 
     * @param message the detail message.
     */
    public InvalidContextFormatException(String message)
    {
        super(message);
    }

    /**
     * Constructs a InvalidContextFormatException object with the specified detail message, cause
     * 
     * @param message the detail message.
     * @param cause the cause
     */
    public InvalidContextFormatException(String message, Throwable cause)
    {
        // FailedLoginException has no constructor that takes a cause, so the cause is attached
        // afterwards.
        super(message);
        initCause(cause);
    }

    /**
     * Constructs a InvalidContextFormatException object with the specified cause
     * 
     * @param cause the cause
     */
    public InvalidContextFormatException(Throwable cause)
    {
        // The message is the cause's toString, or null when there is no cause.
        super(cause != null ? cause.toString() : null);
        initCause(cause);
    }
}
