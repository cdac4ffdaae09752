package com.ixravio.system.exception;

import javax.security.auth.login.FailedLoginException;

public class ExtendedFailedLoginException extends FailedLoginException {

    private static final long serialVersionUID = -8114178773371861395L;

    /**
     * Constructor for ExtendedFailedLoginException.
     */
    public ExtendedFailedLoginException() {
        super();
    }

    /**
     * Constructor for ExtendedFailedLoginException.
     * 
     * @param cause
     *            The cause of the exception.
     */
    public ExtendedFailedLoginException(Throwable cause) {
        super();
        // initCause may be called only once per throwable; a null cause is accepted and leaves
        // getCause() null.
        initCause(cause);
    }

    /**
     * Constructor for ExtendedFailedLoginException.
     * 
     * @param msg
     *            The exception message.
     */
    public ExtendedFailedLoginException(String msg) {
        super(msg);
    }

    /**
     * Constructor for ExtendedFailedLoginException.
     * 
     * @param msg
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public ExtendedFailedLoginException(String msg, Throwable cause) {
        // The message goes to the superclass and the cause is attached afterwards, since
        // FailedLoginException has no constructor taking a cause.
        super(msg);
        initCause(cause);
    }

}
