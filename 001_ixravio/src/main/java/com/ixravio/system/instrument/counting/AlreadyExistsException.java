package com.ixravio.system.instrument.counting;

/**
 * Thrown when a counter is created under the name of a counter that still exists.
 */
public class AlreadyExistsException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the name of the existing counter.
	 */
	public AlreadyExistsException(String name) {
		super(Messages.get("alreadyExists", name));
	}
}
