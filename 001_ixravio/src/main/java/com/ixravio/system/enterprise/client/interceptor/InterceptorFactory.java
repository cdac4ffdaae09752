package com.ixravio.system.enterprise.client.interceptor;

import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.Map;

/**
 * Factory used to create new interceptor instances. A new interceptor
 * instance is created by the factory.
 * An interceptor is used to attach itself to a delegate for access to one or more machinery
 * operation.  
 * 
 * The implementation is resolved through the service provider lookup facility.
 * @see Interceptor
 * @see InterceptorInitializationException
 */
public abstract class InterceptorFactory {
    
    private static InterceptorFactory factory;
    private static IllegalStateException exception;
    
    static {
        // A lookup failure is kept here rather than thrown, so class initialization still succeeds
        // and the error is reported on every getFactory call.
        try {
            factory = (InterceptorFactory) ServiceProviderLookupFacility.constructServiceProvider((InterceptorFactory.class));
        } catch (IllegalStateException ex) {
            exception = ex;
        }
    }

    /**
     * Gets the factory.
     * @return the factory previously established for the VM
     * @throws IllegalStateException if a factory could not be created. See
     * factory specification for object creation resolution.
     */
    public static InterceptorFactory getFactory() throws IllegalStateException {
        if (exception != null)
            throw (IllegalStateException) new IllegalStateException().initCause(exception);
        // Returns the factory only when the lookup succeeded.
        return factory;
    }

    /**
     * Creates a new Interceptor implementation as defined by the factory.
     * @param interceptor the interceptor name to create
     * @param policy the interceptor policy to apply. The Map is a String / String
     * map defining policy properties. Java.util.Properties may be obtained from the
     * Map by using putAll(Map) method on a Properties instance.
     * @return a new Interceptor instance with which it will be attached to the
     * associated machinery delegate chain. The supplied interceptor name
     * is a value from the configured Interceptors vector element set.
     * @throws InterceptorInitializationException if an Interceptor could not be initialized
     * given the identified supplied name or policy. Note that the factory should
     * return null if the interceptor name is not an identified interceptor in the
     * domain.
     */
    public abstract Interceptor createInterceptor(String interceptor, Map policy) throws InterceptorInitializationException;
}
