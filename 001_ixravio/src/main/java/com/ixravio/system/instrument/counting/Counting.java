/*
 * Exposes DefaultCounterManager's counters over JMX as a StandardMBean for the CountingMBean
 * interface. Each query purges stale entries from the manager's name map, then reads that map
 * under the manager's read lock, so it can run alongside other readers but not during counter
 * creation or removal. Counters that are missing or already collected read as 0. The protected
 * overrides supply the descriptions, impact and parameter names that JMX shows for the attribute
 * and the three operations.
 */
package com.ixravio.system.instrument.counting;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

final class Counting extends StandardMBean implements CountingMBean {

	private final DefaultCounterManager manager;

	Counting(DefaultCounterManager manager) throws NotCompliantMBeanException {
		super(CountingMBean.class);
		this.manager = manager;
	}

	@Override
	public String[] getCounterNames() {
		// The purge only runs if the write lock is free at that moment, so stale names may still
		// be listed.
		manager.clearStaleRefs();
		manager.mutex.readLock().lock();
		try {
			final Set<String> keys = manager.counterRefs.keySet();
			// The map is a TreeMap, so names come back in ascending order, for example "a.hits"
			// before "b.hits".
			return keys.toArray(new String[keys.size()]);
		} finally {
			manager.mutex.readLock().unlock();
		}
	}

	@Override
	public long getCounterValue(String counterName) {
		if (counterName == null) {
			throw new NullPointerException(Messages.get("nullParameterName"));
		}
		manager.clearStaleRefs();
		manager.mutex.readLock().lock();
		try {
			manager.clearStaleRefs();
			final DefaultCounterObjectReference ref = manager.counterRefs.get(counterName);
			// An unknown name and a collected counter both give 0, which a caller cannot tell
			// apart from a counter whose value is 0.
			if (ref == null) return 0;
			final DefaultCounter counter = ref.getCounter();
			if (counter == null) return 0;
			return counter.getValue();
		} finally {
			manager.mutex.readLock().unlock();
		}
	}

	@Override
	public long[] getCounterValues(String... counterNames) {
		if (counterNames == null) {
			throw new NullPointerException(Messages.get("nullParameterNames"));
		}
		manager.clearStaleRefs();
		manager.mutex.readLock().lock();
		try {
			// Values sit at the same index as their names, so {"a", "missing"} gives {value of a,
			// 0}; a null element reaches TreeMap.get and throws NullPointerException.
			final long[] result = new long[counterNames.length];
			for (int i = 0; i < counterNames.length; i++) {
				final String counterName = counterNames[i];
				final DefaultCounterObjectReference ref = manager.counterRefs.get(counterName);
				if (ref == null) {
					result[i] = 0;
					continue;
				}
				final DefaultCounter counter = ref.getCounter();
				if (counter == null) {
					result[i] = 0;
					continue;
				}
				result[i] = counter.getValue();
			}
			return result;
		} finally {
			manager.mutex.readLock().unlock();
		}
	}

	@Override
	public String[] findCounterNames(String regexp) {
		if (regexp == null)
			throw new NullPointerException(Messages.get("nullParameterRegExp"));
		final Pattern pattern;
		try {
			pattern = Pattern.compile(regexp);
		} catch (PatternSyntaxException e) {
			// A bad pattern is reported as IllegalArgumentException with the syntax error's
			// description, keeping the original exception as its cause.
			throw (IllegalArgumentException) new IllegalArgumentException(e.getDescription()).initCause(e);
		}
		manager.clearStaleRefs();
		manager.mutex.readLock().lock();
		try {
			java.util.List<String> matches = null;
			for (final DefaultCounterObjectReference ref : manager.counterRefs.values()) {
				if (ref != null) {
					final Matcher m = pattern.matcher(ref.getName());
					// matches() needs the whole name to match, so "hits" does not select
					// "page.hits" but ".*hits" does.
					if (m.matches()) {
						if (matches == null)
							matches = new java.util.ArrayList<String>();
						matches.add(ref.getName());
					}
				}
			}
			if (matches == null)
				return new String[0];
			return matches.toArray(new String[matches.size()]);
		} finally {
			manager.mutex.readLock().unlock();
		}
	}

	@Override
	protected String getDescription(MBeanInfo info) {
		return "The management interface for the counting system";
	}

	@Override
	protected String getDescription(MBeanAttributeInfo info) {
		// CounterNames is the only attribute in the interface, so every attribute request is
		// expected to be for it.
		assert "CounterNames".equals(info.getName());
		return "The names of all currently accessible counters";
	}

	@Override
	protected String getDescription(MBeanOperationInfo info) {
		final String opName = info.getName();
		if ("findCounterNames".equals(opName)) {
			return "Find the names of all currently accessible counters that match the provided regular expression pattern";
		} else if ("getCounterValue".equals(opName)) {
			return "Get the value of the counter associated with the provided name, or 0 if no counter exists with this name";
		} else {
			assert "getCounterValues".equals(opName);
			return "Get the values of the counters associated with the provided names. The array returned will be the same size as the input array, and the values will be at the same index as the respective names. If any of the counters doesn't exist, then the returned value will be 0 for that counter.";
		}
	}

	@Override
	protected int getImpact(MBeanOperationInfo info) {
		final String opName = info.getName();
		assert "findCounterNames".equals(opName) || "getCounterValue".equals(opName) || "getCounterValues".equals(opName);
		// All three operations only read counters, so every one is reported with INFO impact.
		return MBeanOperationInfo.INFO;
	}

	@Override
	protected String getParameterName(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
		final String opName = op.getName();
		if ("findCounterNames".equals(opName)) {
			return "regexp";
		} else if ("getCounterValue".equals(opName)) {
			return "counterName";
		} else {
			assert "getCounterValues".equals(opName);
			return "counterNames";
		}
	}

	@Override
	protected String getDescription(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
		final String opName = op.getName();
		if ("findCounterNames".equals(opName)) {
			return "The regular expression pattern";
		} else if ("getCounterValue".equals(opName)) {
			return "The name of the counter";
		} else {
			assert "getCounterValues".equals(opName);
			return "The names of the counters";
		}
	}
}
