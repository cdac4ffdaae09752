/*
 * Default CounterManager that keeps a sorted map from names to weak references of live counters,
 * guarded by a read/write lock. When a caller drops a Counter and it is collected, its reference
 * lands on the queue, and clearStaleRefs later removes the name. Lookups hand out
 * DefaultCounterReference wrappers rather than the counter itself. The Counting MBean created in
 * the constructor reads the same map and lock. shutdown clears every reference and unregisters the
 * MBean.
 */
package com.ixravio.system.instrument.counting;

import com.ixravio.system.management.MBeans;
import com.ixravio.system.management.Registration;

import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

class DefaultCounterManager extends CounterManager {

	/**
	 * The write lock guards every change to counterRefs; queries hold the read lock.
	 */
	final ReadWriteLock mutex = new ReentrantReadWriteLock();

	/**
	 * Receives each counter's weak reference after the counter is collected, so its name can be
	 * purged.
	 */
	final ReferenceQueue<DefaultCounter> queue = new ReferenceQueue<DefaultCounter>();

	/**
	 * A TreeMap keeps names sorted; a null name passed to get or remove throws
	 * NullPointerException.
	 */
	final java.util.Map<String,DefaultCounterObjectReference> counterRefs =
		new java.util.TreeMap<String,DefaultCounterObjectReference>();
	
	private final CountingMBean mbean;
	private final Registration registration;
	
	/**
	 * Any failure is logged as a warning and turned into a null registration, so the manager still
	 * works without JMX.
	 */
	private static Registration registerMBean(CountingMBean mbean) {
		try {
			final String name = "com.ixravio.system.instrument.counting:type=Counting";
			final ObjectName mbeanName = ObjectName.getInstance(name);
			return MBeans.register(mbean, mbeanName);
		} catch (Throwable t) {
			final Logger logger = Logger.getLogger("com.ixravio.system.instrument.counting", "com.ixravio.system.instrument.counting.messages");
			logger.log(Level.WARNING, "mbeanRegisterFailure", t);
			return null;
		}
	}

	DefaultCounterManager() {
		this(true);
	}
	
	/**
	 * Passing false skips JMX registration; the MBean object is still created and available
	 * through getCountingMBean.
	 */
	DefaultCounterManager(boolean registerMBean) {
		try {
			this.mbean = new Counting(this);
		} catch (NotCompliantMBeanException e) {
			throw new AssertionError(e);
		}
		if (registerMBean) {
			this.registration = registerMBean(this.mbean);
		} else {
			this.registration = null;
		}
	}
	
	// Removes entries for garbage-collected counters; skipped when the write lock is not free.
	void clearStaleRefs() {
		final Lock lock = this.mutex.writeLock();
		if (!lock.tryLock()) return;
		try {
			Object ref;
			// Drains the queue completely, removing each entry by the name its reference stored,
			// since the counter itself is already gone.
			while ((ref = queue.poll()) != null)
				this.counterRefs.remove(((DefaultCounterObjectReference)ref).getName());
		} finally {
			lock.unlock();
		}
	}

	void destroyCounter(String name) {
		final Lock lock = this.mutex.writeLock();
		lock.lock();
		try {
			// Clearing the reference makes every outstanding DefaultCounterReference for this name
			// throw DestroyedException.
			final DefaultCounterObjectReference ref = this.counterRefs.remove(name);
			if (ref != null)
				ref.clear();
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public Counter newCounter(String name) throws AlreadyExistsException {
		if (name == null) {
			throw new NullPointerException(Messages.get("nullParameterName"));
		}
		final Lock lock = this.mutex.writeLock();
		lock.lock();
		try {
			// The write lock is already held here and is reentrant, so this purge always runs,
			// freeing names of collected counters for reuse.
			clearStaleRefs();
			if (this.counterRefs.containsKey(name))
				throw new AlreadyExistsException(name);
			final DefaultCounter counter = new DefaultCounter(name, this);
			final DefaultCounterObjectReference ref =
				new DefaultCounterObjectReference(counter, queue);
			// The map holds only a weak reference, so the caller must keep the returned Counter
			// reachable or it will vanish from the map.
			this.counterRefs.put(name, ref);
			return counter;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public CounterReference getCounterReference(String name) {
		clearStaleRefs();
		final Lock lock = this.mutex.readLock();
		lock.lock();
		try {
			final DefaultCounterObjectReference ref = this.counterRefs.get(name);
			if (ref == null) return null;
			// Wraps the weak reference itself, so the wrapper sees a later destroy or collection
			// of the counter.
			return new DefaultCounterReference(ref);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Collection<CounterReference> findCounters(String regexp) {
		if (regexp == null)
			throw new NullPointerException(Messages.get("nullParameterRegExp"));
		final Pattern pattern;
		try {
			pattern = Pattern.compile(regexp);
		} catch (PatternSyntaxException e) {
			throw (IllegalArgumentException) new IllegalArgumentException(e.getDescription()).initCause(e);
		}
		clearStaleRefs();
		final Lock lock = mutex.readLock();
		lock.lock();
		try {
			java.util.List<CounterReference> matches = null;
			final Iterator<DefaultCounterObjectReference> itr = this.counterRefs.values().iterator();
			while (itr.hasNext()) {
				final DefaultCounterObjectReference ref = itr.next();
				if (ref != null) {
					final Matcher m = pattern.matcher(ref.getName());
					if (m.matches()) {
						if (matches == null)
							matches = new java.util.ArrayList<CounterReference>();
						matches.add(new DefaultCounterReference(ref));
					}
				}
			}
			// Matches come back as a List and no match as an empty Set, so callers should rely
			// only on Collection.
			if (matches != null) return matches;
			return Collections.emptySet();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public CountingMBean getCountingMBean() {
		return this.mbean;
	}
	
	@Override
	public void shutdown() {
		final Lock writeLock = this.mutex.writeLock();
		final Lock readLock = this.mutex.readLock();
		writeLock.lock();
		readLock.lock();
		try {
			// getCounterNames takes the read lock again while both locks are held here; both locks
			// are reentrant.
			for (String name : this.mbean.getCounterNames()) {
				final DefaultCounterObjectReference ref = this.counterRefs.remove(name);
				if (ref != null) {
					ref.clear();
				}
			}
			this.counterRefs.clear();
			// The registration is null when MBean registration was disabled or failed.
			if (this.registration != null) {
				this.registration.unregister();
			}
		} finally {
			writeLock.unlock();
			readLock.unlock();
		}
	}
}
