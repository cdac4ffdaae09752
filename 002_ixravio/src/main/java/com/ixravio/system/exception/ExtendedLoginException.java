package com.ixravio.system.exception;

import javax.security.auth.login.LoginException;

public class ExtendedLoginException extends LoginException {

    private static final long serialVersionUID = 1049543116079210467L;

    /**
     * Constructor for ExtendedLoginException.
     */
    public ExtendedLoginException() {
        super();
    }

    /**
     * Constructor for ExtendedLoginException.
     * 
     * @param cause
     *            The cause of the exception.
     */
    public ExtendedLoginException(Throwable cause) {
        super();
        // LoginException offers no cause constructor, so the cause is attached with initCause; a
        // second initCause call would throw IllegalStateException.
        initCause(cause);
    }

    /**
     * Constructor for ExtendedLoginException.
     * 
     * @param msg
     *            The exception message.
     */
    public ExtendedLoginException(String msg) {
        super(msg);
    }

    /**
     * Constructor for ExtendedLoginException.
     * 
     * @param msg
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public ExtendedLoginException(String msg, Throwable cause) {
        // The message is set first, then the cause attached; a null cause is allowed.
        super(msg);
        initCause(cause);
    }

}
