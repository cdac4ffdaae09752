package com.ixravio.system.instrument.measurement;

/**
 * A named piece of work that {@link Measurer} runs inside a {@link Measurement}.
 * 
 * @param <T> The type of the value the work produces.
 */
public interface Measurable<T>
{
	/**
	 * @return the name of the measurement.
	 */
	String getName();

	/**
	 * Runs the work.
	 * 
	 * @return the value produced.
	 * @throws Exception as thrown by the work.
	 */
	T run() throws Exception;
}
