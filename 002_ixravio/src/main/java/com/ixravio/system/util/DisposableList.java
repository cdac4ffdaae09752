package com.ixravio.system.util;

/**
 * Tracks a list of {@code Disposable} objects.
 */
public class DisposableList implements Disposable {

	/**
	 * Counts entries collected since the last dispose; null objects are never counted.
	 */
	private int size;
	private Entry garbage;

	/**
	 * @param object
	 *            the object to collect. If {@code null}, this method has no
	 *            effects.
	 */
	public void collect(final Disposable object) {
		if (object != null) {
			// New entries go to the head, so dispose runs in reverse order of collection.
			garbage = new Entry(object, garbage);
			size++;
		}
	}

	/**
	 * @return the size of this collection.
	 */
	public int size() {
		return size;
	}

	/* (non-Javadoc)
	 * @see com.ixravio.system.util.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// Head advances after each dispose, so if one dispose throws, the entries already handled
		// are dropped and the rest stay queued.
		while (garbage != null) {
			garbage.object.dispose();
			garbage = garbage.next;
		}
		// Reset only when the loop ends without an exception.
		size = 0;
	}

	private static class Entry {

		Disposable object;
		Entry next;

		Entry(final Disposable object, final Entry next) {
			this.object = object;
			this.next = next;
		}
	}
}
