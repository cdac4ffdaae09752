package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.util.ServiceProviderLookupFacility;

/**
 * Automatically loads the implementation of a service provider interface. This class first attempts to look up the
 * implementation through the service provider lookup facility. If that lookup doesn't locate the implementation,
 * it will then load the default provider as defined by the caller.
 */
public final class ServiceProvider {

    /**
     * The instance found based on the result of the lookup (this may be {@code null} if e.g., the default loader fails
     * to return).
     */
    private final Object instance;

    /**
     * If the lookup and loading process fails with an exception, the exception is saved here (otherwise, this value
     * is {@code null}).
     */
    private final Throwable lookupError;

    /**
     * Instance constructor.
     *
     * @param spi        the service provider interface to find (this must be an interface class). Cannot be {@code null}.
     * @param reporter   where any errors that occur should be reported. Cannot be {@code null}.
     * @param defaultLdr loads the default if the lookup algorithm did not find a value. Cannot be {@code null}.
     */
    private <T> ServiceProvider(Class<T> spi, ErrorReporter reporter, DefaultLoader<T> defaultLdr) {

        T instance = null;
        Throwable err = null;

        try {
            try {
                // first try to find it through the lookup facility
                instance = ServiceProviderLookupFacility.constructServiceProvider(spi);
            } catch (IllegalStateException ise) {
                // the lookup facility did not provide an implementation, use the default loader
                instance = defaultLdr.load();
                // Also rejects a null result from the loader, since isInstance(null) is false.
                if (!spi.isInstance(instance)) {
                    String name = instance != null ? instance.getClass().getName() : null;
                    throw new ClassCastException("Default provider " + name + " does not implement the " +
                            "SPI " + spi.getName());
                }
            }
        } catch (Exception e) {
            err = e;
            reporter.report("com.ixravio.system.enterprise.messaging.common.spi.bad", e, spi.getName());
        } catch (LinkageError le) {
            err = le;
            reporter.report("com.ixravio.system.enterprise.messaging.common.spi.bad", le, spi.getName());
        }

        // When an error was recorded, instance may still hold a loader result of the wrong type,
        // so it is discarded and getInstance returns null.
        this.instance = err == null ? instance : null;
        this.lookupError = err;
    }

    /**
     * Factory for building a {@code ServiceProvider} around a specific SPI. All of the lookup logic of this class
     * is within the constructor.
     *
     * @param spi        the service provider interface to find (this must be an interface class). Cannot be {@code null}.
     * @param reporter   where any errors that occur should be reported. Cannot be {@code null}.
     * @param defaultLdr loads the default if the lookup algorithm did not find a value. Cannot be {@code null}.
     * @return the new loaded service provider
     */
    public static <T> ServiceProvider load(Class<T> spi, ErrorReporter reporter, DefaultLoader<T> defaultLdr) {
        return new ServiceProvider(spi, reporter, defaultLdr);
    }

    /**
     * Gets the instance found based on the result of the lookup.
     *
     * @return the instance loaded or {@code null} if one was not found (either there wasn't an implementation on the
     *         class path or a problem happened loading it).
     */
    public Object getInstance() {
        return instance;
    }

    /**
     * Get the exception that occurred trying to find the implementation, if one did occur. Callers should rely on
     * {@link #getInstance()} returning a non-{@code null} object as the sole indicator of a successful lookup. If
     * this method returns {@code null} it does not guarantee that all went well (it could be, e.g., that there wasn't
     * an exception but the lookup didn't find a class to work with).
     *
     * @return if an exception occurred during the initial lookup, this value is non-{@code null}; if no exception
     *         occurred, this value is {@code null}.
     */
    public Throwable getError() {
        return lookupError;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Helper Inner Classes

    /**
     * Provides the default implementation in case the lookup doesn't find one. This needs to be provided by the
     * caller.
     */
    public static interface DefaultLoader<C> {

        /**
         * Loads the default implementation.
         *
         * @return the loaded implementation.
         */
        C load();
    }
}
