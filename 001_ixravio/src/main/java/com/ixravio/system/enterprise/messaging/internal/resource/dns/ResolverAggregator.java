package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.i18n.util.ResourceAssistant;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This aggregates the DNS Server and search domains for the specified resolver classes. The resolved DNS servers and
 * search domains are stored into separate lists but constructed the same way.<br>
 * <br>
 * Note: Resolver classes that raise exceptions are ignored from resolution. Only when none of the specified classes
 * provide resolution will an exception be thrown.
 */
class ResolverAggregator {
  private static final Tracer TRACER = TracerManager.getManager().getTracer(ResolverAggregator.class);
  private static final ErrorReporter ERROR = ErrorReporterManager.getManager().getErrorReporter(ResolverAggregator.class);
  private final boolean resolveDnsServers;
  private final Resolver[] resolvers;
  private int nextResolver;
  private Iterator<String> resolving;
  private final List<String> resolved = new ArrayList<String>();
  private ResolverException lastError;
  
  /**
     * Create an aggregation resolver.
     * @param resolvers the array of resolvers to use.
     * @param resolveDnsServers <code>true</code> if this will aggregate DNS Servers; <code>false</code> if this will
     * aggregate search domains.
     */
    ResolverAggregator(Resolver[] resolvers, boolean resolveDnsServers) {
      // Copying the array keeps later changes by the caller from affecting resolution order.
      this.resolvers = resolvers.clone();
      this.resolveDnsServers = resolveDnsServers;
    }

  /**
   * Retrieve the specified item.
   * @param index the 0 based item index.
   * @return the resolved item.
   */
  synchronized String getItem(int index) {
    assert index >= 0;

    // Items are resolved lazily, only as far as the requested index; earlier results are cached in
    // resolved.
    while (index >= resolved.size()) {
      while (resolving == null) {
        // All resolvers are used up, so an index past the end gives null instead of an exception.
        if (nextResolver >= resolvers.length) {
          return null;
        }

        // The counter is advanced before the call, so a resolver that throws is skipped for good
        // and never retried.
        int resIndx = nextResolver++;

        try {
          if (TRACER.isEnabled()) {
            if (resolveDnsServers) {
              TRACER.trace("Adding DNS Server resolver: " + resolvers[resIndx].getClass().getName());
            } else {
              TRACER.trace("Adding Search Domain resolver: " + resolvers[resIndx].getClass().getName());
            }
          }

          resolving = resolveDnsServers ? resolvers[resIndx].getDNSServers() : resolvers[resIndx].getSearchDomains();
        } catch (ResolverException re) {
          if (resolveDnsServers) {
            // Log it...
            ERROR.report(ResolverAggregator.class.getName() + ".resolver.error.server", re,
                new Object[] {resolvers[resIndx].getClass().getName()});
          } else {
            // Log it...
            ERROR.report(ResolverAggregator.class.getName() + ".resolver.error.domain", re,
                new Object[] {resolvers[resIndx].getClass().getName()});
          }

          // The failure is logged and kept as the cause for iterator(); the loop goes on with the
          // next resolver.
          resolving = null;
          lastError = re;
        }
      }

      if (!resolving.hasNext()) {
        resolving = null;
        continue;
      }

      String item = resolving.next();

      // Null items from a resolver are ignored rather than stored.
      if (item == null) {
        continue;
      }

      // Duplicates across resolvers are dropped, so the first resolver to supply a value fixes its
      // position; contains() is a linear scan.
      if (resolved.contains(item)) {
        continue;
      }

      resolved.add(item);
      if (TRACER.isEnabled()) {
        if (resolveDnsServers) {
          TRACER.trace("Resolved DNS server: [{0}]", item);
        } else {
          TRACER.trace("Resolved search domain: [{0}]", item);
        }
      }
    }

    return resolved.get(index);
  }

  /**
   * Retrieve an iterator that iterates over the aggregated items.
   * @return the iterator of over the aggregated items.
   * @throws ResolverException if it was unable to retrieve any items.
   */
  Iterator<String> iterator() throws ResolverException {
    // Resolving at least one item up front means an empty result is reported as an exception here,
    // not as an empty iterator.
    if (getItem(0) == null) {
      String suffix = resolveDnsServers ? ".resolver.fail.server" : ".resolver.fail.domain";
      String mess = ResourceAssistant.getString(getClass().getName() + suffix);

      // Taken to read lastError under the same lock that getItem writes it under.
      synchronized (this) {
        throw new ResolverException(mess, lastError);
      }
    }

    return new AggregateIterator();
  }

  /**
   * AggregateIterator traverses the list of aggregated items. This interface triggers the inclusion of the aggregated
   * items.
   */
  private class AggregateIterator implements Iterator<String> {
    private int nextIndex;
    private String nextItem;

    @Override
    public boolean hasNext() {
      if (nextItem == null) {
        // The index advances even when null comes back, but once getItem returns null every later
        // index also gives null.
        if ((nextItem = getItem(nextIndex++)) == null) {
          return false;
        }
      }

      return true;
    }

    @Override
    public String next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }

      String next = nextItem;
      nextItem = null;

      return next;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

}
