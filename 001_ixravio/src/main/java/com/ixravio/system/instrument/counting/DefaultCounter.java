/*
 * Holds one named counter value as an AtomicLong, so updates from many threads need no lock.
 * destroy hands removal back to the owning manager by name.
 */
package com.ixravio.system.instrument.counting;

import java.util.concurrent.atomic.AtomicLong;

class DefaultCounter implements Counter {	
	
	private final String name;
	private final DefaultCounterManager manager;
	/**
	 * Starts at 0; arithmetic wraps on overflow, as AtomicLong does.
	 */
	private final AtomicLong value;
	
	DefaultCounter(String name, DefaultCounterManager manager) {
		this.name = name;
		this.manager = manager;
		this.value = new AtomicLong();
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long getValue() {
		return this.value.get();
	}

	@Override
	public void setValue(long value) {
		this.value.set(value);
	}

	@Override
	public void destroy() {
		// Removes this counter's name from the manager, after which references obtained by name
		// report it as destroyed; this object keeps working on its own value.
		this.manager.destroyCounter(this.name);
	}

	@Override
	public void decrement() {
		this.value.decrementAndGet();
	}

	@Override
	public void decrement(long amount) {
		// The amount is negated before being added, so decrement(5) on 12 leaves 7.
		this.value.addAndGet(-amount);
	}

	@Override
	public void increment() {
		this.value.incrementAndGet();
	}

	@Override
	public void increment(long amount) {
		this.value.addAndGet(amount);
	}
	
	@Override
	public String toString() {
		return "DefaultCounter[name=" + this.name + ",value=" + value.get() + "]";
	}
}
