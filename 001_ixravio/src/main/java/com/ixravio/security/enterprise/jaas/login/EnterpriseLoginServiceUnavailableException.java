package com.ixravio.security.enterprise.jaas.login;

import javax.security.auth.login.LoginException;

/**
 * Exception thrown if the authentication cannot be performed, because the login service is not available.
 */
public class EnterpriseLoginServiceUnavailableException extends LoginException {

    /**
     * Changing this value breaks deserialization of previously serialized exceptions.
     */
    private static final long serialVersionUID = -8185253199521928279L;

    public EnterpriseLoginServiceUnavailableException() {
        // no additional initialization required
    }

    /**
     * Creates an <code>EnterpriseLoginServiceUnavailableException</code> with the specified detail message.
     * 
     * @param message
     *            The detail message
     * 
     */
    public EnterpriseLoginServiceUnavailableException(String message) {
        super(message);
    }

    /**
     * Creates an <code>EnterpriseLoginServiceUnavailableException</code> with the specified detail message and cause.
     * 
     * @param message
     *            The detail message
     * @param cause
     *            The cause
     */
    public EnterpriseLoginServiceUnavailableException(String message, Throwable cause) {
        // The cause is attached with initCause, because LoginException takes only a message.
        super(message);
        initCause(cause);
    }

    /**
     * Creates an <code>EnterpriseLoginServiceUnavailableException</code> with the specified cause.
     * 
     * @param cause
     *            The cause
     */
    public EnterpriseLoginServiceUnavailableException(Throwable cause) {
        // With a null cause the message is null; otherwise it is the cause's toString text.
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
