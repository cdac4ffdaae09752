package com.ixravio.system.instrument.diagnosticcontext;

import com.ixravio.system.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Default implementation of the diagnostic context manager.
 */
final class DefaultDiagnosticContextManager extends DiagnosticContextManager {
	/**
	 * Utility object used to segregate internal data for context storage. The context storage is unique per thread based on how the contexts are put
	 * and removed in {@link #threadLocalStorage}.
	 * 
	 * @see DefaultDiagnosticContextManager#threadLocalStorage
	 */
	private static final class Storage {
		/**
		 * Map of the diagnostic contexts based on the key for each of the contexts, backed by an ArrayMap.
		 */
		private final Map<Object, DiagnosticContext> contexts = new ArrayMap<Object, DiagnosticContext>(2);

		/**
		 * Creates an instance of {@code DefaultDiagnosticContextManager.Storage}.
		 */
		Storage() {
		}

		/**
		 * Removes all the mappings.
		 */
		void clear() {
			this.contexts.clear();
		}

		/**
		 * Gets the set of diagnostic contexts.
		 * 
		 * @return The unmodifiable collection of diagnostic contexts.
		 * @see {@link Map#values()}
		 */
		@SuppressWarnings("synthetic-access")
		Collection<DiagnosticContext> getContexts() {
			// The values are copied into a new list so the returned view does not change when this
			// thread later puts or removes contexts.
			return Collections.unmodifiableList(new ArrayList<DiagnosticContext>(this.contexts.values()));
		}

		/**
		 * Record a mapping for the diagnostic context.
		 * 
		 * @param key The key to use for the context.
		 * @param context The context to associate with the provided key.
		 * @see {@code Map#put(Object, Object)}
		 */
		void put(Object key, DiagnosticContext context) {
			this.contexts.put(key, context);
		}

		/**
		 * Removes the context mapping.
		 * 
		 * @param key The key to be associated to a diagnostic context.
		 * @return The context being removed.
		 * @see {@code Map#remove(Object)}
		 */
		DiagnosticContext remove(Object key) {
			return this.contexts.remove(key);
		}
	}

	/**
	 * Thread local storage for the contexts.
	 * 
	 * @see java.lang.Thread#threadLocals
	 */
	private static final ThreadLocal<Storage> threadLocalStorage = new ThreadLocal<Storage>() {
		@Override
		protected Storage initialValue() {
			// Each thread gets its own empty storage on first access, including the first access
			// after remove() has dropped the previous one.
			return new Storage();
		}
	};

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Also, cleanup the previous thread local storage being used.</p>
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void clear() {
		// Clearing before removing means that any reference still held to the old storage is left
		// empty too.
		DefaultDiagnosticContextManager.threadLocalStorage.get().clear();
		// Dropping the thread-local entry lets a pooled thread release its storage; the next get()
		// creates a fresh, empty one.
		DefaultDiagnosticContextManager.threadLocalStorage.remove();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Also, cleanup the previous thread local storage being used if the mapping set is empty.</p>
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public Collection<DiagnosticContext> getContexts() {
		// Calling get() here creates storage when the thread had none, so an empty result must
		// also remove that entry again.
		final Collection<DiagnosticContext> dcs = DefaultDiagnosticContextManager.threadLocalStorage.get().getContexts();
		if (dcs.isEmpty()) {
			// Nothing is stored for this thread, so the entry is dropped instead of being kept
			// alive by a read.
			DefaultDiagnosticContextManager.threadLocalStorage.remove();
		}
		return dcs;
	}

    /**
     * {@inheritDoc}
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void put(Object key, DiagnosticContext context) {
		// A put with an existing key replaces the earlier context for that key on this thread.
		DefaultDiagnosticContextManager.threadLocalStorage.get().put(key, context);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Also, cleanup the previous thread local storage being used if the mapping set is empty.</p>
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public DiagnosticContext remove(Object key) {
		final Storage storage = DefaultDiagnosticContextManager.threadLocalStorage.get();
		final DiagnosticContext removed = storage.remove(key);
		// The check copies the remaining values; once the last mapping is gone, the thread-local
		// entry is dropped so the thread keeps no storage.
		if (storage.getContexts().isEmpty()) {
			DefaultDiagnosticContextManager.threadLocalStorage.remove();
		}
		return removed;
	}
}
