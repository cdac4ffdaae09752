package com.ixravio.system.instrument.measurement;

/**
 * A measurement of a named piece of work, started before the work and stopped after it.
 * 
 * @see Measurements
 * @see MeasurementFactory
 */
public interface Measurement
{
	/**
	 * Starts the measurement.
	 */
	void start();

	/**
	 * Stops the measurement. It must be called once the measured work is done.
	 */
	void stop();
}
