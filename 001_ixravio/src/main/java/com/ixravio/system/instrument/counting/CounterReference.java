package com.ixravio.system.instrument.counting;

/**
 * A read-only handle to a counter that does not keep the counter alive.
 */
public interface CounterReference {

	/**
	 * @return the name of the counter.
	 */
	String getName();

	/**
	 * @return the current value of the counter.
	 * @throws DestroyedException if the counter was destroyed or collected.
	 */
	long getValue() throws DestroyedException;
}
