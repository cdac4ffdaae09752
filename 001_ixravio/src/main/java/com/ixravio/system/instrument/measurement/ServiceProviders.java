package com.ixravio.system.instrument.measurement;

import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.lang.ClassAssistant;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Chooses the MeasurementFactory: none found gives a no-op factory, one gives that factory,
 * several give a dispatching factory over all of them.
 */
final class ServiceProviders
{
	static MeasurementFactory newMeasurementFactory()
	{
		return newImplementation();
	}

	@SuppressWarnings("unchecked")
	private static MeasurementFactory newImplementation()
	{
		// Determine the Class to lookup
		Class<MeasurementFactory> clazz = MeasurementFactory.class;

		// Lookup the candidate Classes
		Class<MeasurementFactory>[] implClasses = ServiceProviderLookupFacility.lookupServiceProviders(clazz);

		// Instantiate the Class
		List<MeasurementFactory> impls = new ArrayList<MeasurementFactory>(implClasses.length);
		for (Class<MeasurementFactory> c : implClasses)
		{
			// Classes that fail to instantiate come back null here and are skipped, so one broken
			// provider does not stop the others.
			MeasurementFactory impl = ClassAssistant.instantiateClassQuietly(c);
			if (impl != null)
			{
				// Only add non-null implementations
				impls.add(impl);
			}

		}

		// If no implementation was detected, return a no op implementation
		if (impls.isEmpty())
		{
			// With no usable provider every measurement becomes a no-op rather than an error.
			return new NoOpFactory();
		}

		// A ServiceProvider implementation was detected, after determining the count, and logging,
		// return the implementation
		Logger logger = Logger.getLogger(ServiceProviders.class.getName(), "com.ixravio.system.instrument.measurement.messages");
		// A single provider is returned directly, without a dispatching wrapper.
		if (impls.size() == 1)
		{
			MeasurementFactory impl = impls.get(0);
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, "serviceProviderConstructed", new Object[] { clazz.getName(), impl.getClass().getName() });
			}
			return impl;
		}

		// Multiple implementations have been detected, log and return a dispatching implementation
		if (logger.isLoggable(Level.FINE))
		{
			// The class name list is built only when FINE logging is on, to avoid the work
			// otherwise.
			List<String> implClassNames = new ArrayList<String>(impls.size());
			for (MeasurementFactory impl : impls)
			{
				implClassNames.add(impl.getClass().getName());
			}
			logger.log(Level.FINE, "serviceProvidersConstructed", new Object[] { clazz.getName(), implClassNames });
		}
		// Providers stay in lookup order as given by the lookup facility.
		return new MultiProviderMeasurementFactory(impls);
	}

	private ServiceProviders()
	{
		super(); // Suppress default constructor for noninstantiability
	}

	/**
	 * Does nothing on start or stop.
	 */
	private static final class NoOpMeasurement implements Measurement
	{

		NoOpMeasurement()
		{
		}

		public void start()
		{
		}

		public void stop()
		{
		}

		@Override
		public String toString()
		{
			return "No Operation Measurement";
		}

	}

	private static final class NoOpFactory extends MeasurementFactory
	{

		/**
		 * One shared no-op instance is returned for every name, since it holds no state.
		 */
		private final Measurement noOpMeasurement;

		NoOpFactory()
		{
			this.noOpMeasurement = new NoOpMeasurement();
		}

		@Override
		public Measurement newMeasurement(String name)
		{
			// The null check keeps the contract of rejecting a null name even though the name is
			// not used.
			if (name == null)
			{
				throw new NullPointerException(Messages.get("nullParameterName"));
			}
			return this.noOpMeasurement;
		}

		@Override
		public String toString()
		{
			return "No Operation MeasurementFactory";
		}

	}

}
