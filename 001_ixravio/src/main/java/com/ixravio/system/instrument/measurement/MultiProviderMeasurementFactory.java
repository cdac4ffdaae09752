package com.ixravio.system.instrument.measurement;

import java.util.List;

/**
 * Manages a collection of delegate {@link MeasurementFactory}s.
 */
final class MultiProviderMeasurementFactory extends MeasurementFactory
{
	/**
	 * Manages a collection of delegate {@link Measurement}s.
	 */
	private static final class MultiProviderMeasurement implements Measurement
	{
		/**
		 * The delegate measurements, one per factory.
		 */
		private final Measurement[] measurements;

		MultiProviderMeasurement(Measurement[] measurements)
		{
			this.measurements = measurements;
		}

		/**
		 * Starts the measurements of all the factories, in factory order.
		 */
		public void start()
		{
			for (Measurement m : this.measurements)
			{
				m.start();
			}
		}

		/**
		 * Stops the measurements of all the factories, in factory order.
		 */
		public void stop()
		{
			for (Measurement m : this.measurements)
			{
				m.stop();
			}
		}
	}

	/**
	 * The collection of delegate {@link MeasurementFactory}s.
	 */
	private final MeasurementFactory[] factories;

	/**
	 * Creates an instance of {@code MultiProviderMeasurementFactory}.
	 * 
	 * @param factories The collection of {@link MeasurementFactory}s.
	 */
	MultiProviderMeasurementFactory(List<? extends MeasurementFactory> factories)
	{
		this.factories = factories.toArray(new MeasurementFactory[factories.size()]);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Delegates to all the factories with the same name.
	 * </p>
	 */
	@Override
	public Measurement newMeasurement(String name)
	{
		if (name == null)
		{
			throw new NullPointerException(Messages.get("nullParameterName"));
		}

		Measurement[] measurements = new Measurement[this.factories.length];
		for (int i = 0; i < this.factories.length; i++)
		{
			measurements[i] = this.factories[i].newMeasurement(name);
		}
		return new MultiProviderMeasurement(measurements);
	}
}
