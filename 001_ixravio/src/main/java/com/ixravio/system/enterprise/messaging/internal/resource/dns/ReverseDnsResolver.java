package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Extend this class to reverse resolve IP addresses into DNS names. This will provide a list of host (IP) addresses which
 * will then be used to resolve a search domain (DNS name).
 */
abstract class ReverseDnsResolver extends Resolver {
  static final Tracer tracer = TracerManager.getManager().getTracer(ReverseDnsResolver.class);
  private final List<String> resolvedSearchDomains = new ArrayList<String>();
  private boolean allDomainsResolved;
  private Iterator<InetAddress> addressIterator;

  /**
   * Initialize the underlying class that will provide the IP address for processing.
   * @throws ResolverException if there was a problem with initialization.
   */
  private void init() throws ResolverException {
    // The domain list doubles as the lock for all resolution state of this instance.
    synchronized (resolvedSearchDomains) {
      if (allDomainsResolved) {
        return;
      }

      if (addressIterator != null) {
        return;
      }

      try {
        // Called once per instance; later calls return early because either the iterator is set or
        // allDomainsResolved is true.
        addressIterator = getAddresses();

        if (addressIterator == null) {
          throw new ResolverException(getClass().getName(), new NullPointerException());
        }
      } catch (ResourceRegistryException rre) {
        if (rre instanceof ResolverException) {
          throw (ResolverException) rre;
        }

        throw new ResolverException(rre);
      } finally {
        // Any failure, including a null iterator, marks resolution finished, so the next init()
        // returns quietly and the iterator yields nothing.
        if (addressIterator == null) {
          allDomainsResolved = true;
        }
      }
    }
  }

  /**
   * Retrieve the specified search domain.
   * @param index the 0 based index of the search domain.
   * @return the search domain if available (could potentially block) or <code>null</code> if no more are available.
   */
  String getSearchDomain(int index) {
    assert index >= 0;

    synchronized (resolvedSearchDomains) {
      // Cached domains are served first, so several iterators can share one pass over the
      // addresses.
      if (index < resolvedSearchDomains.size()) {
        return resolvedSearchDomains.get(index);
      }

      if (allDomainsResolved) {
        return null;
      }

      // Reached only when getSearchDomains() was bypassed and init() never ran.
      if (addressIterator == null) {
        throw new IllegalStateException();
      }

      // One address may add zero, one or two new domains, so lookups go on until the index is
      // covered or the addresses run out.
      while (true) {
        if (!addressIterator.hasNext()) {
          allDomainsResolved = true;
          addressIterator = null;

          return null;
        }

        InetAddress ia = addressIterator.next();
        addAddress(ia);

        if (index < resolvedSearchDomains.size()) {
          return resolvedSearchDomains.get(index);
        }
      }
    }
  }

  /**
   * Adds a canonical name and/or simple name from the host specified address can be derived.
   * @param address the address to process for a canonical or simple name.
   */
  private void addAddress(InetAddress address) {
    // Both lookups below may query DNS and can block while the lock is held.
    tracer.trace("Parsing domain from host name of {0}", address.getHostAddress());
    String canonicalName = address.getCanonicalHostName();
    String simpleName = address.getHostName();

    // The canonical name equals the literal address when the reverse lookup fails, so no suffix is
    // taken.
    if (!canonicalName.equals(address.getHostAddress())) {
      int canonicalNameIndex = canonicalName.indexOf('.');

      // Index 0 would mean a leading dot and -1 a single label; both are skipped. For
      // "host.example.com" the suffix is "example.com".
      if (canonicalNameIndex > 0) {
        // Lower-casing with a fixed locale keeps the duplicate check case-insensitive and
        // independent of the default locale.
        String dnsSuffix = canonicalName.substring(canonicalNameIndex + 1).toLowerCase(Locale.US);
        boolean added = false;
        synchronized (resolvedSearchDomains) {
          if (!resolvedSearchDomains.contains(dnsSuffix)) {
            resolvedSearchDomains.add(dnsSuffix);
            added = true;
          }
        }

        if (tracer.isEnabled() && added) {
          tracer.trace("Added canonical name: {0}", dnsSuffix);
        }
      }
    }

    // The host name can differ from the canonical name, as with an alias, so it can add another
    // suffix.
    if (!simpleName.equals(address.getHostAddress())) {
      int simpleNameIndex = simpleName.indexOf('.');

      if (simpleNameIndex > 0) {
        String dnsSuffix = simpleName.substring(simpleNameIndex + 1).toLowerCase(Locale.US);
        boolean added = false;
        synchronized (resolvedSearchDomains) {
          if (!resolvedSearchDomains.contains(dnsSuffix)) {
            resolvedSearchDomains.add(dnsSuffix);
            added = true;
          }
        }

        if (tracer.isEnabled() && added) {
          tracer.trace("Added simple name: {0}", dnsSuffix);
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  final Iterator<String> getDNSServers() throws ResolverException {
    // This will not try to reverse lookup DNS servers.
    return EMPTY_ITERATOR;
  }

  /**
   * {@inheritDoc}<br>
   * This will invoke the abstract function getAddresses() and will then reverse lookup each IP to obtain a list of search
   * domains. The search domains will be unique but the search order is not guaranteed.
   * @return {@inheritDoc}
   */
  @Override
  final Iterator<String> getSearchDomains() throws ResolverException {
    init();
    return new ReverseDnsSearchDomainIterator();
  }

  /**
   * Retrieve the address iterator.
   * @return the address iterator.
   * @throws ResourceRegistryException if there was an error while retrieving the list of address for reverse resolution.
   */
  protected abstract Iterator<InetAddress> getAddresses() throws ResourceRegistryException;

  /**
   * This iterates over search domains not host names.
   */
  private class ReverseDnsSearchDomainIterator implements Iterator<String> {
    private int nextIndex;
    private String nextItem;

    @Override
    public boolean hasNext() {
      if (nextItem != null) {
        return true;
      }

      // The index advances even on null, but getSearchDomain keeps returning null once resolution
      // is finished.
      nextItem = getSearchDomain(nextIndex++);
      return nextItem != null;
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

  /**
   * Adapt a String iterator to an InetAddress iterator.
   * @param i the iterator to adapt.
   * @return the adapted iterator.
   */
  static Iterator<InetAddress> adaptStringIteratorToInetAddressIterator(final Iterator<String> i) {
    if (i == null) {
      throw new NullPointerException();
    }

    return new InetAddressIteratorAdaptor(i);
  }

  /**
   * InetAddressIteratorAdaptor adapts the given parent iterator to an <code>InetAddress</code> iterator. This will perform
   * validation of the parent elements via InetAddress.getByName(). Incorrect entries are skipped.
   */
  private static class InetAddressIteratorAdaptor implements Iterator<InetAddress> {
    private final Iterator<?> parent;
    private InetAddress nextItem;

    /**
     * Adapt the given iterator.
     * @param iterator the parent iterator to adapt.
     */
    InetAddressIteratorAdaptor(Iterator<?> iterator) {
      parent = iterator;
    }

    @Override
    public boolean hasNext() {
      while (nextItem == null) {
        if (!parent.hasNext()) {
          return false;
        }

        Object raw = parent.next();

        if (raw == null) {
          continue;
        }

        String addr = raw.toString();

        try {
          // A host name here is also looked up and may block; entries that fail are skipped
          // instead of ending the iteration.
          nextItem = InetAddress.getByName(addr);
        } catch (Exception e) {
          nextItem = null;
          tracer.trace("Address {0} is not valid", addr);
        }
      }

      return true;
    }

    @Override
    public InetAddress next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }

      InetAddress next = nextItem;
      nextItem = null;

      return next;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

}
