package com.ixravio.system.util;

/**
 * An object which must be disposed to free its resources.
 *
 */
public interface Disposable {

	/**
	 * Dispose this object, cleaning up whatever you need to clean up. This
	 * method will be called automatically by the {@link DisposableList}.
	 * Typically, you should release all references to other
	 * {@code Disposable} objects from this method.
	 * <p>
	 * This method must be safe for multiple invocation. If it has already been
	 * invoked, it should have no additional effect on this object. This is true
	 * even if you have multiple levels of {@code Disposable} hierarchies.
	 */
	void dispose();
}
