package com.ixravio.system.util.ref;

import java.lang.ref.Reference;

/**
 * Disposes a {@link Reference}. A {@link ReferenceDisposer} must be completely thread-safe.
 * 
 * @param <T>
 *            The type of the referenced object.
 */
public interface ReferenceDisposer<T> {

    /**
     * Disposes the {@link Reference} that is enqueued on a {@link java.lang.ref.ReferenceQueue}.
     * 
     * @param disposed
     *            The {@link Reference} to dispose.
     */
    void dispose(Reference<T> disposed);
}
