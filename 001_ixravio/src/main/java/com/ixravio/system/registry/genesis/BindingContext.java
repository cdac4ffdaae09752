package com.ixravio.system.registry.genesis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>
 * Title: BindingContext.java
 * </p>
 * <p>
 * Description: A mutable context built by a binding: a name, a list of values and child contexts.
 * Children are keyed without regard to case, as the registry contexts built from them are.
 * </p>
 * 
 */

public class BindingContext {

	/** Initializes a context with no values and no children. */
	public BindingContext(String name) {
		this.name = name;
	}

	/** Returns the name of the context. */
	public String getName() {
		return name;
	}

	/** Returns the values of the context; the list may be changed by the caller. */
	public List<String> getValues() {
		return values;
	}

	/** Returns the child contexts. */
	public Collection<BindingContext> getChildren() {
		return children.values();
	}

	/** Returns the child of the specified name, or <code>null</code>. */
	public BindingContext getChild(String name) {
		return children.get(name);
	}

	/** Adds a child context. */
	public void addChild(BindingContext child) {
		children.put(child.getName(), child);
	}

	/** Name. */
	private final String name;

	/** Values. */
	private final List<String> values = new ArrayList<String>();

	/** Children. */
	private final SortedMap<String, BindingContext> children = new TreeMap<String, BindingContext>(
			String.CASE_INSENSITIVE_ORDER);
}
