package com.ixravio.security.enterprise.jaas.login.imported;

import javax.security.auth.login.LoginException;

/**
 * 
 * A LoginException that is thrown when LoginModule can not communicate with the domain that the
 * context is for
 */
class DomainCommunicationException extends LoginException
{
    private static final long serialVersionUID = 1321755830245642175L;

    /**
     * The cause is attached with initCause because LoginException has no constructor that takes a
     * cause.
     */
    public DomainCommunicationException(String message, Throwable cause)
    {
        super(message);
        initCause(cause);
    }
}
