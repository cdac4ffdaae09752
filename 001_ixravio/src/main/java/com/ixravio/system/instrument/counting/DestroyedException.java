package com.ixravio.system.instrument.counting;

/**
 * Thrown when a counter is read through a reference after it was destroyed or collected.
 */
public class DestroyedException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the name of the counter.
	 */
	public DestroyedException(String name) {
		super(Messages.get("destroyed", name));
	}
}
