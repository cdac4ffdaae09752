/*
 * Provides a single process-wide CounterManager chosen during class initialisation. A service
 * provider found by ServiceProviderLookupFacility is used if present; otherwise
 * DefaultCounterManager is constructed. Either way the result is logged at FINE through a
 * resource-bundle logger using message keys.
 */
package com.ixravio.system.instrument.counting;

import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CounterManager {

	private static final CounterManager INSTANCE;
	static {
		Logger logger = Logger.getLogger(CounterManager.class.getName(), "com.ixravio.system.instrument.counting.messages");
		CounterManager instance;
		try {
			// An IllegalStateException from the lookup is taken as the sign that no provider is
			// configured.
			instance = ServiceProviderLookupFacility.constructServiceProvider(CounterManager.class);
			logger.log(Level.FINE, "serviceProviderConstructed", instance.getClass().getName());
		} catch (IllegalStateException e) {
			// no service provider configured; fall back to the default implementation
			instance = new DefaultCounterManager();
			logger.log(Level.FINE, "defaultServiceProviderConstructed", e.getMessage());
		}
		INSTANCE = instance;
	}

	/**
	 * Returns the same instance on every call, fixed once the class is initialised.
	 */
	public static CounterManager getManager() {
		return INSTANCE;
	}

	protected CounterManager() {}

	public abstract Counter newCounter(String name) throws AlreadyExistsException;
	
	public abstract CounterReference getCounterReference(String name);
	
	public abstract Collection<CounterReference> findCounters(String regexp);

	public abstract CountingMBean getCountingMBean();
	
	public abstract void shutdown();
	
}
