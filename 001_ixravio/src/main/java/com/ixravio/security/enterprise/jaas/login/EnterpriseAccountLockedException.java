package com.ixravio.security.enterprise.jaas.login;

import javax.security.auth.login.AccountLockedException;

/**
 * Exception thrown if the Enterprise account may not log in: it is locked, disabled or restricted, or the domain
 * is restricted.
 */
public class EnterpriseAccountLockedException extends AccountLockedException {

    private static final long serialVersionUID = 1L;

    /**
     * Exception thrown if the account is disabled.
     */
    public static class AccountDisabledException extends EnterpriseAccountLockedException {
        private static final long serialVersionUID = 1L;

        public AccountDisabledException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Exception thrown if the account is locked or restricted.
     */
    public static class AccountRestrictedException extends EnterpriseAccountLockedException {
        private static final long serialVersionUID = 1L;

        public AccountRestrictedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Exception thrown if the domain restricts logins, e.g. during system downtime.
     */
    public static class DomainRestrictedException extends EnterpriseAccountLockedException {
        private static final long serialVersionUID = 1L;

        public DomainRestrictedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Creates an <code>EnterpriseAccountLockedException</code> with the specified detail message and cause.
     *
     * @param message
     *            The detail message
     * @param cause
     *            The cause
     */
    public EnterpriseAccountLockedException(String message, Throwable cause) {
        // The cause is attached with initCause, because this superclass takes only a message.
        super(message);
        initCause(cause);
    }
}
