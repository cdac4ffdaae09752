package com.ixravio.system.registry.genesis;

/**
 * <p>
 * Title: BindingContextCreationException.java
 * </p>
 * <p>
 * Description: Thrown when a binding cannot create its contexts.
 * </p>
 * 
 */

public class BindingContextCreationException extends Exception {

	/** Initializes the exception with a message and its cause. */
	public BindingContextCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
