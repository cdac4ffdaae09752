package com.ixravio.system.instrument.logging;

import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.lang.ClassAssistant;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Utility for the <code>ServiceProvider</code> for {@link ErrorReporterManager}, {@link LoggerManager}, and {@link TracerManager}.
 */
final class ServiceProviders {
    /**
     * Loads all providers of {@link ErrorReporterManager}.
     * 
     * @return The error reporting proxy. If no implementation could be found or be created, then no proxy will be returned (null).
     */
    static ErrorReporterManager newErrorReporterManager() {
        return newImplementation(ErrorReporterManager.class);
    }

    /**
     * Loads all providers of {@link LoggerManager}.
     * 
     * @return The logger proxy. If no implementation could be found or be created, then no proxy will be returned (null).
     */
    static LoggerManager newLoggerManager() {
        return newImplementation(LoggerManager.class);
    }

    /**
     * Loads all providers {@link TracerManager}.
     * 
     * @return The tracer proxy. If no implementation could be found or be created, then no proxy will be returned (null).
     */
    static TracerManager newTracerManager() {
        return newImplementation(TracerManager.class);
    }

    /**
     * Loads all service providers of the class type.
     * 
     * @param <T> Generic type where T extends one of the manager types.
     * @param clazz The manager class of the provider being searched.
     * @return The service provider or null if one could not be found or created via the service provider lookup.
     */
    private static <T> T newImplementation(Class<T> clazz) {

        ClassLoader cl = ServiceProviders.class.getClassLoader();
        // Lookup uses this class's own loader, not the thread context class loader.
        Class<T>[] implClasses = ServiceProviderLookupFacility.lookupServiceProviders(clazz, cl);

        List<T> impls = new ArrayList<T>(implClasses.length);
        for (Class<T> c : implClasses) {
            // A class that cannot be instantiated yields null and is skipped, so a broken provider
            // does not stop the others.
            T impl = ClassAssistant.instantiateClassQuietly(c);
            if (impl != null) {
                impls.add(impl);
            }
        }

        if (impls.isEmpty()) {

            // Null tells the caller that no provider could be found or created.
            return null;
        }

        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(ServiceProviders.class.getName(),
                "com.ixravio.system.instrument.logging.messages"); //$NON-NLS-1$

        // With exactly one provider it is returned directly, with no delegating wrapper.
        if (impls.size() == 1) {

            T impl = impls.get(0);

            // The check avoids building the argument array when FINE logging is off.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "serviceProviderConstructed", new Object[] { clazz.getName(), impl.getClass().getName() }); //$NON-NLS-1$
            }
            return impl;
        }

        if (logger.isLoggable(Level.FINE)) {
            List<String> implClassNames = new ArrayList<String>(impls.size());
            for (T impl : impls) {
                implClassNames.add(impl.getClass().getName());
            }
            logger.log(Level.FINE, "serviceProvidersConstructed", new Object[] { clazz.getName(), implClassNames }); //$NON-NLS-1$
        }

        // Several providers were found, so combine them in a delegating manager of the requested type
        if (ErrorReporterManager.class.equals(clazz)) {
            return (T) new MultiProviderErrorReporting((List<? extends ErrorReporterManager>) impls);
        } else if (LoggerManager.class.equals(clazz)) {
            return (T) new MultiProviderLogging((List<? extends LoggerManager>) impls);
        } else if (TracerManager.class.equals(clazz)) {
            return (T) new MultiProviderTracing((List<? extends TracerManager>) impls);
        } else {
            // Only the three manager types are passed in here, so this branch is never reached.
            throw new AssertionError();
        }
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private ServiceProviders() {
    }
}
