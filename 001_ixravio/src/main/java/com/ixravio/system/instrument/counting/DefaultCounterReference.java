/*
 * Handle given to callers that reads a counter through the manager's weak reference without
 * keeping the counter alive.
 */
package com.ixravio.system.instrument.counting;

class DefaultCounterReference implements CounterReference {

	private final DefaultCounterObjectReference ref;
	
	DefaultCounterReference(DefaultCounterObjectReference ref) {
		this.ref = ref;
	}
	
	@Override
	public String getName() {
		return this.ref.getName();
	}

	@Override
	public long getValue() throws DestroyedException {
		final Counter counter = this.ref.getCounter();
		// A null referent means the counter was destroyed, cleared by shutdown, or collected.
		if (counter == null) throw new DestroyedException(this.ref.getName());
		return counter.getValue();
	}
}
