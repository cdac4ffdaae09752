package com.ixravio.system.registry.genesis;

import com.ixravio.system.registry.Keys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * Title: BindingManager.java
 * </p>
 * <p>
 * Description: Holds the registered bindings and merges their contexts into one tree. Each
 * binding's contexts are placed under its root path. Bindings are merged by descending priority,
 * in the order they were added where priorities are equal; a value already set by an earlier
 * binding is kept.
 * </p>
 * 
 */

public final class BindingManager {

	/** Pointer to the singleton instance. */
	private static final BindingManager INSTANCE = new BindingManager();

	/** Orders bindings by descending priority. */
	private static final Comparator<Binding> PRIORITY_ORDER = new Comparator<Binding>() {
		public int compare(Binding b1, Binding b2) {
			return b1.getPriority() < b2.getPriority() ? 1 : (b1.getPriority() == b2.getPriority() ? 0 : -1);
		}
	};

	/** Returns the singleton instance. */
	public static BindingManager getInstance() {
		return INSTANCE;
	}

	private BindingManager() {
	}

	/** Adds a binding. */
	public synchronized void addBinding(Binding binding) {
		bindings.add(binding);
	}

	/** Removes a binding. */
	public synchronized void removeBinding(Binding binding) {
		bindings.remove(binding);
	}

	/** Creates the contexts of all bindings for a class loader and merges them. */
	public synchronized BindingContextRoot create(ClassLoader loader)
			throws BindingContextCreationException {

		List<Binding> ordered = new ArrayList<Binding>(bindings);
		Collections.sort(ordered, PRIORITY_ORDER); // Stable: equal priorities keep their order.

		BindingContext top = new BindingContext("");

		for (Binding binding : ordered) {

			BindingContext context = top;

			for (String name : Keys.parse(binding.getRootPath())) {
				BindingContext child = context.getChild(name);

				if (child == null) {
					child = new BindingContext(name);
					context.addChild(child);
				}

				context = child;
			}

			for (BindingContext created : binding.create(loader)) {
				merge(context, created);
			}
		}

		return new BindingContextRoot(top.getChildren());
	}

	/** Merges a context into the children of a parent; existing values are kept. */
	private static void merge(BindingContext parent, BindingContext context) {

		BindingContext existing = parent.getChild(context.getName());

		if (existing == null) {
			parent.addChild(context);
			return;
		}

		if (existing.getValues().isEmpty()) {
			existing.getValues().addAll(context.getValues());
		}

		for (BindingContext child : context.getChildren()) {
			merge(existing, child);
		}
	}

	/** Registered bindings. */
	private final List<Binding> bindings = new ArrayList<Binding>();
}
