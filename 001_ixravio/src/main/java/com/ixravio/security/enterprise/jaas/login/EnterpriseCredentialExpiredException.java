package com.ixravio.security.enterprise.jaas.login;

import javax.security.auth.login.CredentialExpiredException;

/**
 * Exception thrown to indicate that the Enterprise credentials have expired.
 */
public class EnterpriseCredentialExpiredException extends CredentialExpiredException {

    /**
     * Changing this value breaks deserialization of previously serialized exceptions.
     */
    private static final long serialVersionUID = 4641117491375615367L;

    public EnterpriseCredentialExpiredException() {
        // no additional initialization required
    }

    /**
     * Creates an <code>EnterpriseCredentialExpiredException</code> with the specified detail message.
     * 
     * @param message
     *            The detail message
     * 
     */
    public EnterpriseCredentialExpiredException(String message) {
        super(message);
    }

    /**
     * Creates an <code>EnterpriseCredentialExpiredException</code> with the specified detail message and cause.
     * 
     * @param message
     *            The detail message
     * @param cause
     *            The cause
     */
    public EnterpriseCredentialExpiredException(String message, Throwable cause) {
        // The cause is attached with initCause, because this superclass takes only a message.
        super(message);
        initCause(cause);
    }

    /**
     * Creates an <code>EnterpriseCredentialExpiredException</code> with the specified cause.
     * 
     * @param cause
     *            The cause
     */
    public EnterpriseCredentialExpiredException(Throwable cause) {
        // With a null cause the message is null; otherwise it is the cause's toString text.
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
