package com.ixravio.system.registry.genesis;

import java.util.Collection;

/**
 * <p>
 * Title: BindingContextRoot.java
 * </p>
 * <p>
 * Description: The result of the binding manager: the top-level contexts, one per first segment
 * of the bindings' root paths.
 * </p>
 * 
 */

public class BindingContextRoot {

	/** Initializes the root with its top-level contexts. */
	BindingContextRoot(Collection<BindingContext> contexts) {
		this.contexts = contexts;
	}

	/** Returns the top-level contexts. */
	public Collection<BindingContext> getBindingContexts() {
		return contexts;
	}

	/** Top-level contexts. */
	private final Collection<BindingContext> contexts;
}
