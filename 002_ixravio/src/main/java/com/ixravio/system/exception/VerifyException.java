/*
 * An unchecked exception whose package-private constructors let only classes in this package
 * create it.
 */
package com.ixravio.system.exception;

public class VerifyException extends RuntimeException {
    private static final long serialVersionUID = -5234393338827989457L;

    VerifyException() {
        super();
    }

    VerifyException(String msg) {
        super(msg);
    }
}
