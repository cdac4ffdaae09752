package com.ixravio.system.util.ref;

import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.lang.ref.PhantomReference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * A utility façade to use for creating {@link java.lang.ref.Reference} objects.
 */
public abstract class ReferenceFactory {

    /**
     * Uses a static initializer to initialize and hold the factory instance.
     */
    private static class Deferred {

        /**
         * The single {@link ReferenceFactory} instance.
         */
        private static ReferenceFactory factory;

        /**
         * {@link Throwable} thrown while trying to initialize the factory; or {@code null} if none.
         */
        private static Throwable exception;

        static {
            // A registered service provider takes precedence over the default. When none is found,
            // DefaultReferenceFactory is constructed.
            Class<ReferenceFactory>[] classes = ServiceProviderLookupFacility.lookupServiceProviders(ReferenceFactory.class);
            if (classes.length > 0) {
                try {
                    factory = ServiceProviderLookupFacility.constructServiceProvider(ReferenceFactory.class);
                } catch (IllegalStateException e) {
                    // unwrap the underlying cause, if any
                    exception = e.getCause() == null ? e : e.getCause();
                }
            } else {
                try {
                    factory = new DefaultReferenceFactory();
                } catch (Exception e) {
                    exception = e;
                }
            }
        }

        /**
         * Gets the factory.
         * 
         * @return The factory.
         */
        static ReferenceFactory getFactory() {
            // Initialization runs only once, so a failure is permanent. Every call then throws a
            // new IllegalStateException that wraps the same recorded cause.
            if (factory != null) {
                return factory;
            } else {
                throw new IllegalStateException(exception);
            }
        }
    }

    /**
     * Constructs a new {@link ReferenceFactory}.
     */
    protected ReferenceFactory() {
    }

    /**
     * Gets the {@link ReferenceFactory} instance.
     * 
     * @return The {@link ReferenceFactory}.
     */
    public static ReferenceFactory getFactory() {
        // Holding the instance in a nested class defers the lookup until the first call, and the
        // JVM's class initialization makes that lookup thread-safe.
        return Deferred.getFactory();
    }

    /**
     * Creates a new {@link java.lang.ref.SoftReference}.
     * 
     * @param <T>
     *            The type of the object to reference.
     * @param referent
     *            The referent object.
     * @param disposer
     *            The optional disposer. The disposer must be thread-safe.
     * @return The {@link SoftReference}.
     */
    public abstract <T> SoftReference<T> newSoftReference(T referent, ReferenceDisposer<T> disposer);

    /**
     * Creates a new {@link WeakReference}.
     * 
     * @param <T>
     *            The type of the object to reference.
     * @param referent
     *            The referent object.
     * @param disposer
     *            The optional disposer. The disposer must be thread-safe.
     * @return The {@link WeakReference}.
     */
    public abstract <T> WeakReference<T> newWeakReference(T referent, ReferenceDisposer<T> disposer);

    /**
     * Creates a new {@link PhantomReference}.
     * 
     * @param <T>
     *            The type of the object to reference.
     * @param referent
     *            The referent object.
     * @param disposer
     *            The optional disposer. The disposer must be thread-safe.
     * @return The {@link PhantomReference}.
     */
    public abstract <T> PhantomReference<T> newPhantomReference(T referent, ReferenceDisposer<T> disposer);
}
