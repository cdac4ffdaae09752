package com.ixravio.system.registry.genesis;

import com.ixravio.system.registry.ContextUnmodifiableException;
import com.ixravio.system.registry.Registry.Context;
import com.ixravio.system.registry.Registry.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Title: GenesisValue.java
 * </p>
 * <p>
 * Description: Read-only implementation of the registry value: a copy of the values it is given.
 * Every change throws <code>ContextUnmodifiableException</code>.
 * </p>
 * 
 */

public class GenesisValue implements Value {

	/** Initializes the value of a context; the list is copied. */
	protected GenesisValue(Context context, List<String> values) {
		this.context = context;
		this.elements = Collections.unmodifiableList(new ArrayList<String>(values));
	}

	/** Returns the number of elements. */
	public int count() {
		return elements.size();
	}

	/** Returns the elements. The returned list is not mutable. */
	public List<String> elements() {
		return elements;
	}

	/** Returns the element at the index. */
	public String get(int index) {
		return elements.get(index);
	}

	/** Returns the first element, or <code>null</code> if there is none. */
	public String get() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	/** Always throws, because the value cannot be modified. */
	public void add(String element) {
		throw new ContextUnmodifiableException(context.path());
	}

	/** Always throws, because the value cannot be modified. */
	@SuppressWarnings("rawtypes")
	public void add(Collection elements) {
		throw new ContextUnmodifiableException(context.path());
	}

	/** Always throws, because the value cannot be modified. */
	public void set(String element) {
		throw new ContextUnmodifiableException(context.path());
	}

	/** Always throws, because the value cannot be modified. */
	@SuppressWarnings("rawtypes")
	public void set(Collection elements) {
		throw new ContextUnmodifiableException(context.path());
	}

	/** Always throws, because the value cannot be modified. */
	public void clear() {
		throw new ContextUnmodifiableException(context.path());
	}

	/** @see java.lang.Object#toString() */
	public String toString() {
		return elements.toString();
	}

	/** Context that owns this value. */
	private final Context context;

	/** Elements. */
	private final List<String> elements;
}
