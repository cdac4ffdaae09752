package com.ixravio.system.util.ref;

import java.lang.ref.PhantomReference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * A convenience class for getting references from the {@link ReferenceFactory}.
 */
public class References {

    /**
     * Uses a static initializer to initialize and hold the factory instance.
     */
    private static class Deferred {

        /**
         * The single {@link ReferenceFactory} instance.
         */
        static final ReferenceFactory factory = ReferenceFactory.getFactory();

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
    public static <T> SoftReference<T> newSoftReference(T referent, ReferenceDisposer<T> disposer) {
        // The factory is resolved once, on the first call to any of these methods. If it could not
        // be created, that first call fails with the IllegalStateException from
        // ReferenceFactory.getFactory. After that, further calls fail with NoClassDefFoundError,
        // because this holder class never finishes initializing.
        return Deferred.factory.newSoftReference(referent, disposer);
    }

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
    public static <T> WeakReference<T> newWeakReference(T referent, ReferenceDisposer<T> disposer) {
        return Deferred.factory.newWeakReference(referent, disposer);
    }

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
    public static <T> PhantomReference<T> newPhantomReference(T referent, ReferenceDisposer<T> disposer) {
        return Deferred.factory.newPhantomReference(referent, disposer);
    }

    /**
     * Constructs a new {@link References}.
     */
    public References() {
    }
}
