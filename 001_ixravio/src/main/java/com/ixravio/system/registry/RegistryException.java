package com.ixravio.system.registry;

/**
 *  The base of the exceptions thrown by a Registry and its Contexts and Values.
 *  It is unchecked, because the Context and Value operations declare no exceptions.
 *  To indicate that the underlying problem was another
 *  Exception is passed to the constructor as a Throwable.
 */
public class RegistryException extends RuntimeException {

    /**
     *  Constructs a RegistryException instance with a message and an
     *  optional cause.
     *  @param message the detail message
     *  @param cause a Throwable that was catched and caused this exception, or null.
     */
    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }

    private static final long serialVersionUID = 6103742398541873520L;
}
