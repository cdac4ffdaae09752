package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * Indicates that an <i>unexpected</i> error condition occurred during
 * authentication, signifying that the protocol could not complete for some
 * reason other than an anticipated error condition.
 * 
 */
public class SecurityProtocolException
    extends AuthenticationException
{
    /**
     * A class identifier for Java serialization.
     * 
     */
    private static final long serialVersionUID = 7590571042896160304L;

    /**
     * Creates a new exception with no message.
     * 
     */
    public SecurityProtocolException()
    {
    }

    /**
     * Creates a new exception with the given message.
     * 
     * @param message the message to be stored with the exception
     */
    public SecurityProtocolException(String message)
    {
        super(message);
    }

    /**
     * Creates a new exception with the given message and causing exception.
     * 
     * @param message the message to be stored with the exception
     * @param cause the causing exception to be chained
     */
    public SecurityProtocolException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Creates a new exception chained with the given causing exception.
     * 
     * @param cause the causing exception to be chained
     */
    public SecurityProtocolException(Throwable cause)
    {
        super(cause);
    }

}
