package com.ixravio.system.instrument.counting;

/**
 * A named <code>long</code> counter, created by {@link CounterManager#newCounter(String)}. The manager holds counters weakly: a counter stays
 * known to it only while its creator keeps a reference.
 */
public interface Counter {

	/**
	 * @return the name of the counter.
	 */
	String getName();

	/**
	 * @return the current value.
	 */
	long getValue();

	/**
	 * Sets the value.
	 * 
	 * @param value the new value.
	 */
	void setValue(long value);

	/**
	 * Removes the counter from its manager; its name becomes free.
	 */
	void destroy();

	/**
	 * Subtracts one from the value.
	 */
	void decrement();

	/**
	 * Subtracts an amount from the value.
	 * 
	 * @param amount the amount.
	 */
	void decrement(long amount);

	/**
	 * Adds one to the value.
	 */
	void increment();

	/**
	 * Adds an amount to the value.
	 * 
	 * @param amount the amount.
	 */
	void increment(long amount);
}
