package com.ixravio.system.enterprise.client.interceptor;

/**
 * Base interceptor exception for general interceptor failures.
 */
public abstract class InterceptorException extends RuntimeException {
    
    /**
     * These exceptions are unchecked, so callers are not forced to handle interceptor failures.
     */
    private static final long serialVersionUID = 34545345790401772L;

    /**
     * Constructs.
     */
    protected InterceptorException() {
    }
    
    /**
     * Constructs.
     * @param cause - cause of exception
     */
    protected InterceptorException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs.
     */
    protected InterceptorException(String message) {
        super(message);
    }
    
    /**
     * Constructs.
     */
    protected InterceptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
