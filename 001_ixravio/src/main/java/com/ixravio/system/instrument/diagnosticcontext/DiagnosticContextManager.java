package com.ixravio.system.instrument.diagnosticcontext;

import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages diagnostic contexts.
 */
public abstract class DiagnosticContextManager {
	/**
	 * The singleton instance.
	 */
	private static final DiagnosticContextManager INSTANCE;

	/*
	 * Lookup the service provider for contexts. If a provider could not be found, then use the default.
	 */
	static {
		// The logger uses a resource bundle, so the message strings below are bundle keys, not
		// literal text.
		final Logger logger = Logger
				.getLogger(DiagnosticContextManager.class.getName(), "com.ixravio.system.instrument.diagnosticcontext.messages"); //$NON-NLS-1$

		DiagnosticContextManager implementation;
		try {
			// An IllegalStateException from the lookup is taken to mean no usable provider, and
			// the default takes over. Any other exception escapes the static initializer and makes
			// this class unusable.
			implementation = ServiceProviderLookupFacility.constructServiceProvider(DiagnosticContextManager.class);

			logger.log(Level.FINE, "serviceProviderConstructed", implementation.getClass().getName()); //$NON-NLS-1$
		} catch (IllegalStateException e) {
			// The fallback keeps contexts per thread in thread-local storage.
			implementation = new DefaultDiagnosticContextManager();

			logger.log(Level.FINE, "defaultServiceProviderConstructed", e.getMessage()); //$NON-NLS-1$
		}

		// The instance is fixed once at class initialization; later changes to the providers are
		// not seen.
		INSTANCE = implementation;
	}

	/**
	 * Gets the instance of the {@code DiagnosticContextManager} to be used by applications.
	 * 
	 * @return The manager instance.
	 */
	public static DiagnosticContextManager getManager() {
		return DiagnosticContextManager.INSTANCE;
	}

	/**
	 * Creates an instance of {@code DiagnosticContextManager}.
	 * 
	 * <p>Can only be instantiated internally.</p>
	 */
	protected DiagnosticContextManager() {
	}

	/**
	 * Removes all the mappings for the current thread from the manager.
	 * <p>
	 * Similar to calling {@link #remove(Object)} for each mapping then exiting when the collection is empty. At a minimum,
	 * make sure you call this method when you are done with an thread instance of a thread (ie, returning the thread to a pool). Failure to call this
	 * will result in a memory leak.
	 * 
	 * @see {@link Map#clear()}
	 */
	public abstract void clear();

	/**
	 * Gets the set of diagnostic contexts for the current thread.
	 * 
	 * @return The unmodifiable collection of diagnostic contexts
	 * @see {@link Map#values()}
	 */
	public abstract Collection<DiagnosticContext> getContexts();

	/**
	 * Gets the set of diagnostic contexts for the current thread.
	 * <p>
	 * This is really just a convenience method which calls {@link #getDiagnosticTexts()}.
	 * 
	 * @return The unmodifiable set of the diagnostic contexts.
	 * @deprecated Misspelled. Use {@link #getDiagnosticTexts()} instead.
	 */
	@Deprecated
	public Collection<String> getDiagnositcTexts() {
		// This is kept only for callers of the misspelled name, and it returns the same result as
		// the correct one.
		return this.getDiagnosticTexts();
	}

	/**
	 * Gets the set of diagnostic contexts for the current thread.
	 * <p>
	 * This is really just a convenience method which calls {@link DiagnosticContext#getDiagnosticText()} on all diagnostic contexts from calling
	 * {@link #getContexts()}.
	 * 
	 * @return The unmodifiable set of the diagnostic contexts.
	 */
	public Collection<String> getDiagnosticTexts() {
		Collection<DiagnosticContext> dcs = this.getContexts();
		if (dcs.isEmpty()) {
			// The shared empty list is returned, so no list is allocated when no contexts are
			// present.
			return Collections.emptyList();
		} else {
			List<String> texts = new ArrayList<String>(dcs.size());
			for (DiagnosticContext dc : dcs) {
				// Null contexts can be stored through put, so they are skipped; the result may
				// therefore hold fewer texts than there are contexts.
				if (dc != null) {
					texts.add(dc.getDiagnosticText());
				}
			}
			return Collections.unmodifiableList(texts);
		}
	}

	/**
	 * Record a mapping for the diagnostic context.
	 * 
	 * @param key The key to use for the context.
	 * @param context The context to associate with the provided key.
	 * @see {@code Map#put(Object, Object)}
	 */
	public abstract void put(Object key, DiagnosticContext context);

	/**
	 * Removes the context mapping and returns the removed context.
	 * <p>
	 * When it is detected that the context mapping is about to be empty the entry should be removed from the mapping.
	 * 
	 * @param key The key to use to identify the context.
	 * @return The context being removed.
	 * @see {@code Map#remove(Object)}
	 */
	public abstract DiagnosticContext remove(Object key);
}
