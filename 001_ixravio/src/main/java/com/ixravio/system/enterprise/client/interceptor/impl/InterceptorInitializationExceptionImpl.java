package com.ixravio.system.enterprise.client.interceptor.impl;

import com.ixravio.system.enterprise.client.interceptor.InterceptorInitializationException;

/**
 * {@link InterceptorInitializationException} implementation.
 */
class InterceptorInitializationExceptionImpl extends InterceptorInitializationException {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * Interceptor being initialized.
     */
    private final String interceptor;

    /**
     * Constructor.
     * 
     * @param interceptor Interceptor being initialized.
     * @param cause The cause.
     */
    InterceptorInitializationExceptionImpl(String interceptor, Throwable cause) {
        // The message names the interceptor; for example, "Foo" gives "Interceptor initialization
        // failed for Foo".
        super(new StringBuffer().append("Interceptor initialization failed for ").append(interceptor).toString(), cause);
        // The name is kept separately so callers can read it without parsing the message.
        this.interceptor = interceptor;
    }

    /**
     * @see com.ixravio.system.enterprise.client.interceptor.InterceptorInitializationException#getInterceptor()
     */
    public String getInterceptor() {
        return interceptor;
    }
}
