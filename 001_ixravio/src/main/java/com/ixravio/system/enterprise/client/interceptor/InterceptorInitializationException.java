package com.ixravio.system.enterprise.client.interceptor;

/**
 * General interceptor exception thrown by the interceptor factory if
 * an interceptor is unknown, or has issues with provided arguments.
 */
public abstract class InterceptorInitializationException extends InterceptorException {
    
    /**
     * Subclasses must report which interceptor failed through getInterceptor.
     */
    private static final long serialVersionUID = 7115715476044945326L;

    /**
     * Constructs.
     */
    protected InterceptorInitializationException() {
    }
    
    /**
     * Constructs.
     * @param cause - cause of exception
     */
    protected InterceptorInitializationException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs.
     * @param message - exception message
     */
    protected InterceptorInitializationException(String message) {
        super(message);
    }

    /**
     * Constructs.
     * @param message - exception message
     * @param cause - cause of exception
     */
    protected InterceptorInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Gets the interceptor that the exception pertains to.
     * @return the interceptor name.
     */
    public abstract String getInterceptor();
}
