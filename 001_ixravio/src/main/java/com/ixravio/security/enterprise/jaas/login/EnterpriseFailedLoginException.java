/*
 * Reports a failed login as a FailedLoginException subtype whose constructors can also attach a
 * cause.
 */
package com.ixravio.security.enterprise.jaas.login;

import javax.security.auth.login.FailedLoginException;

/**
 * Exception thrown if the authentication fails.
 */
public class EnterpriseFailedLoginException extends FailedLoginException {
    private static final long serialVersionUID = 8114537142888695599L;

    public EnterpriseFailedLoginException() {
        // No additional initialization needed
    }

    public EnterpriseFailedLoginException(String message) {
        super(message);
    }

    public EnterpriseFailedLoginException(String message, Throwable cause) {
        super(message);
        // FailedLoginException has no constructor that takes a cause, so it is attached afterwards
        // with initCause.
        initCause(cause);
    }

    public EnterpriseFailedLoginException(Throwable cause) {
        // A null cause gives a null message; otherwise the message is the cause's toString.
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
