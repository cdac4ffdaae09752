package com.ixravio.system.instrument.measurement;

/**
 * Creates {@link Measurement}s. The factory in use is the provider found by the service provider lookup of this class; several providers are
 * combined, and with none every measurement does nothing.
 * 
 * @see Measurements
 */
public abstract class MeasurementFactory
{
	/**
	 * Holds the factory, looked up on first use.
	 */
	private static final class Holder
	{
		static final MeasurementFactory INSTANCE = ServiceProviders.newMeasurementFactory();
	}

	/**
	 * Gets the factory to be used by applications.
	 * 
	 * @return The factory, never null.
	 */
	public static MeasurementFactory getInstance()
	{
		return Holder.INSTANCE;
	}

	/**
	 * Creates an instance of {@code MeasurementFactory}.
	 */
	protected MeasurementFactory()
	{
	}

	/**
	 * Creates a measurement, not yet started.
	 * 
	 * @param name The name of the measurement.
	 * @return The measurement.
	 * @throws NullPointerException if name is null.
	 */
	public abstract Measurement newMeasurement(String name);
}
