package com.ixravio.system.registry.genesis;

/**
 * <p>
 * Title: Binding.java
 * </p>
 * <p>
 * Description: A source of registry contexts. The binding manager places the contexts that a
 * binding creates under the binding's root path; bindings of higher priority are merged first, so
 * their values win over those of lower priority.
 * </p>
 * 
 */

public abstract class Binding {

	/** Creates the top-level contexts of this binding. */
	public abstract BindingContext[] create() throws BindingContextCreationException;

	/**
	 * Creates the top-level contexts of this binding for a class loader. By default the loader is
	 * not used.
	 */
	public BindingContext[] create(ClassLoader loader) throws BindingContextCreationException {
		return create();
	}

	/** Returns the path under which the contexts of this binding are placed. */
	public String getRootPath() {
		return rootPath;
	}

	/** Sets the path under which the contexts of this binding are placed. */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/** Returns the priority of this binding. */
	public int getPriority() {
		return priority;
	}

	/** Sets the priority of this binding. */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** Root path. */
	private String rootPath;

	/** Priority. */
	private int priority;
}
