package com.ixravio.system.registry.genesis;

import com.ixravio.system.registry.ContextUnmodifiableException;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.registry.Registry.Attribute;
import com.ixravio.system.registry.Registry.Context;
import com.ixravio.system.registry.Registry.Value;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.collections.CollectionAssistant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>
 * Title: GenesisContext.java
 * </p>
 * <p>
 * Description: Read-only implementation of the registry context.
 * </p>
 * 
 */

class GenesisContext implements Context {

	/** Attributes for all genesis contexts. */
	private static final Set<Attribute> DEFAULT_ATTRIBUTES;

	/** Initializes the attributes. */
	static {
		Set<Attribute> attribs = new ArraySet<Attribute>(2);
		attribs.add(Registry.Attribute.PERSISTENT);
		attribs.add(Registry.Attribute.READ_ONLY);

		DEFAULT_ATTRIBUTES = Collections.unmodifiableSet(attribs);
	}

	/** Adds a child context. */
	private void add(GenesisContext context) {

		if (contexts == null) {
			// Case-insensitive ordering makes lookups ignore case, and a later child whose name
			// differs only in case replaces the earlier one.
			contexts = new TreeMap<String, GenesisContext>(String.CASE_INSENSITIVE_ORDER);
		}

		contexts.put(context.name, context);
	}

	/** Returns the name of the context. */
	public String name() {
		return name;
	}

	/** Returns the attributes for this context. The returned set is not mutable. */
	public Set<Attribute> attributes() {
		return DEFAULT_ATTRIBUTES;
	}

	/** Always throws, because genesis contexts cannot be modified. */
	public Context create(String path, Set<Attribute> attribs) {
		throw new ContextUnmodifiableException(path());
	}

	/** Always throws, because genesis contexts cannot be modified. */
	public void delete() {
		throw new ContextUnmodifiableException(path());
	}

	/** Returns the path to this context. */
	public String path() {
		return path;
	}

	/** Returns the value for this context and <code>Registry.NULL_VALUE</code> for no value. */
	public Value value() {
		return value;
	}

	/** Returns the value of the context at the specified path. */
	public Value value(String path) {

		Context context = lookup(path);
		return context == null ? Registry.NULL_VALUE : context.value();
	}

	/**
	 * Returns the contexts from this context and the elements of type <code>GenesisContext</code>.
	 * The returned list is not mutable and not referential to this object.
	 */
	public List<Context> contexts() {

		if (contexts == null || contexts.isEmpty()) {
			return Collections.emptyList();
		}
		// Copies the values so later additions to this context do not show through the returned
		// list.
		return Collections.unmodifiableList(new ArrayList<Context>(contexts.values()));
	}

	/** Returns the contexts under the context at the specified path. */
	public List<Context> contexts(String path) {

		Context context = lookup(path);

		if (context == null) {
			return Collections.emptyList();
		}

		return context.contexts();
	}

	/** Returns the context at the specified <code>path</code>. */
	public Context lookup(String path) {

		if (path == null || path.length() == 0) {
			return this;
		}

		// Absolute paths are resolved from the root; on the root itself root is null, so an
		// absolute path is parsed here directly.
		if (root != null && Keys.isAbsolute(path)) {
			return root.lookup(path);
		}

		String[] subs = Keys.parse(path);

		if (subs.length == 0) {
			return this;
		}

		if (contexts == null || contexts.isEmpty()) { // This context has no contexts under it.
			return null;
		}

		// Only the first segment is looked up in this map; each later segment is resolved by the
		// child's own lookup.
		Context context = (Context) contexts.get(subs[0]);

		if (context == null) {
			return null;
		}

		for (int i = 1; i < subs.length; i++) {

			String sub = subs[i];

			// Each segment is a single name, so the child handles it with one map lookup.
			context = context.lookup(sub);

			if (context == null) {
				return null;
			}
		}

		return context;
	}

	/** Initializes a root context. */
	GenesisContext() {
		this(null, "", null);
	}

	/** Initializes the private members of the context. */
	GenesisContext(GenesisContext parent, String name, List<String> values) {

		this.parent = parent;

		// Every context below the root shares the same root reference; a direct child of the root
		// gets its parent as root.
		if (parent != null && parent.root != null) {
			this.root = parent.root;

		} else {
			this.root = parent;
		}

		this.name = name;
		// Path is computed before registering with the parent, and depends on name and parent
		// already being set.
		this.path = initPath();

		if (values != null && !values.isEmpty()) {
			this.value = new GenesisValue(this, values);

		} else {
			this.value = Registry.NULL_VALUE;
		}

		if (this.parent != null) {
			// Registration happens last so the parent only sees a fully initialized child.
			this.parent.add(this);
		}
	}

	/** Returns the path of this context. */
	private String initPath() {

		if (parent == null) {
			return name;

		} // Construct the key.

		List<String> subs = new ArrayList<String>(1);
		subs.add(name);

		// Iteratively subordinate the paths.
		for (GenesisContext parent = this.parent; parent != null; parent = parent.parent) {
			// Prepends ancestor names so the key reads from the root down; the root's empty name
			// is the first element.
			subs.add(0, parent.name);
		}

		return Keys.constructRelativeKey(CollectionAssistant.toStringArray(subs));
	}

	/** @see java.lang.Object#toString() */
	public String toString() {
		return "" + path + " = " + value;
	}

	/** Root of this context; <code>null</code> if this is the root. */
	private final GenesisContext root;

	/** Initialization parameter. Parent of this context. */
	private final GenesisContext parent;

	/** Initialization parameter. Name of the context. */
	private final String name;

	/** Path of this context. */
	private final String path;

	/** Subordinated contexts of this context. */
	private SortedMap<String, GenesisContext> contexts;

	/** Value of this context. */
	private final Value value;
}
