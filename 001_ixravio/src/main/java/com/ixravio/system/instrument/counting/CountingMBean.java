package com.ixravio.system.instrument.counting;

/**
 * The read-only management interface of the counting system.
 */
public interface CountingMBean {

	/**
	 * @return the names of all currently accessible counters.
	 */
	String[] getCounterNames();

	/**
	 * @param counterName the name of the counter.
	 * @return the value of the counter, or 0 if no counter exists with this name.
	 */
	long getCounterValue(String counterName);

	/**
	 * @param counterNames the names of the counters.
	 * @return the values of the counters, at the same index as their names; 0 for a counter that doesn't exist.
	 */
	long[] getCounterValues(String... counterNames);

	/**
	 * @param regexp the regular expression pattern.
	 * @return the names of all currently accessible counters that match the pattern.
	 */
	String[] findCounterNames(String regexp);
}
