/*
 * Weak reference to a counter that also remembers the counter's name, used as the value in the
 * manager's name map.
 */
package com.ixravio.system.instrument.counting;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class DefaultCounterObjectReference extends WeakReference<DefaultCounter> {

	private final String name;
	
	DefaultCounterObjectReference(DefaultCounter counter, ReferenceQueue<DefaultCounter> queue) {
		super(counter, queue);
		// Copied now so the map entry can still be removed by name after the counter is collected.
		this.name = counter.getName();
	}
	
	String getName() {
		return this.name;
	}

	DefaultCounter getCounter() {
		return get();
	}
}
