package com.ixravio.system.enterprise.messaging.interfaces;

/**
 * Error occurring when looking up an interface.
 */
public class InterfaceLookupException extends RuntimeException {

    /**
     * Fixed serial version keeps serialized forms compatible across builds.
     */
    private static final long serialVersionUID = -572207155423723866L;

    /**
     * Create the instance.
     * @param cause the cause for this exception
     */
    public InterfaceLookupException(Throwable cause) {
        // Unchecked, so it can pass through Library.lookup without a throws clause at call sites.
        super(cause);
    }

    /**
     * Create the instance.
     * @param s the error message
     */
    public InterfaceLookupException(String s) {
        super(s);
    }
}
