package com.ixravio.system.registry.genesis;

import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.net.URL;

/**
 * <p>
 * Title: Debugger.java
 * </p>
 * <p>
 * Description: Provides the methods for debugging the registry bindings. The instance is looked
 * up as a service provider; a default instance is used if none is found.
 * </p>
 * 
 */

public abstract class Debugger {

	/** Pointer to the singleton instance. */
	private static final Debugger INSTANCE;

	/** Performs the instance retrieval. */
	static {

		// Get the provider instance.
		Debugger debugger;

		try {
			// Runs once at class initialization; a missing provider is signalled by
			// IllegalStateException and falls back to the default.
			debugger = ServiceProviderLookupFacility.constructServiceProvider(Debugger.class);

		} catch (IllegalStateException cause) {

			// Return the default instance.
			debugger = new Debugger() {

				// Default implementation.

			};
		}

		assert debugger != null;
		INSTANCE = debugger;
	}

	/** Returns the singleton instance. */
	public static Debugger getInstance() {
		return INSTANCE;
	}

	/** Resolves a URL. Returns the parameter by default. */
	public URL resolve(URL url) {
		return url;
	}
}
