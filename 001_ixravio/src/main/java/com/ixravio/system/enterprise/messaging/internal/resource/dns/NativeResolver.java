package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.resource.internal.NativeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * <code>Resolver</code> that obtains DNS Servers and search domains via a native library.
 */
class NativeResolver extends Resolver {
  /**
   * Shared by every instance; only read or assigned while holding the NativeResolver class lock
   * taken by the public methods.
   */
  private static NativeEnvironment environment;
  private Throwable lastError;

  /**
   * Initialize this NativeResolver lazily, on first use.
   * @throws ResolverException if there was a problem with obtaining a native implementation.
   */
  private void initialize() throws ResolverException {
    if (environment == null) {
      // A failed load is remembered per instance, so later calls on this instance rethrow the
      // first cause instead of retrying the native load.
      if (lastError != null) {
        throw new ResolverException(lastError);
      }
      try {
        environment = NativeEnvironment.getEnvironment();
      } catch (Throwable e) {
        lastError = e;
        throw new ResolverException(e);
      }
    }
  }

  /**
   * {@inheritDoc}<br>
   * For the <code>NativeResolver</code> this retrieves a list of DNS Servers from a native implementation.
   * @see com.ixravio.system.enterprise.messaging.internal.resource.dns.Resolver#getDNSServers()
   * @throws ResolverException if there was an error during resolution.
   */
  @Override
  Iterator<String> getDNSServers() throws ResolverException {
    // The class lock guards the static environment, so two instances cannot race to load it.
    synchronized (NativeResolver.class) {
      initialize();

      // A non-null native message means the native side reported a failure; its status is appended
      // to the exception text.
      if (environment.nativeMessage != null) {
        throw new ResolverException(environment.nativeMessage + " -- Status: " + environment.nativeStatus);
      }

      // A null array from the native side yields an empty iterator rather than a null one.
      return environment.dnsServers != null ? Collections.unmodifiableList(Arrays.asList(environment.dnsServers))
          .iterator() : EMPTY_ITERATOR;
    }
  }

  /**
   * {@inheritDoc}<br>
   * For the <code>NativeResolver</code> this retrieves a list of search domains from a native implementation.
   * @see com.ixravio.system.enterprise.messaging.internal.resource.dns.Resolver#getSearchDomains()
   * @throws ResolverException if there was an error during resolution.
   */
  @Override
  Iterator<String> getSearchDomains() throws ResolverException {
    synchronized (NativeResolver.class) {
      initialize();

      if (environment.nativeMessage != null) {
        throw new ResolverException(environment.nativeMessage + " -- Status: " + environment.nativeStatus);
      }

      return environment.searchDomains != null ? Collections.unmodifiableList(Arrays.asList(environment.searchDomains))
          .iterator() : EMPTY_ITERATOR;
    }
  }

}
