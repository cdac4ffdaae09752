package com.ixravio.system.enterprise.client;

import java.util.Collection;

/**
 * A directory of enterprise domains.
 */
public abstract class DomainDirectory {

  /**
   * Get the domain directory.
   *
   * @return the domain directory
   */
  public static DomainDirectory getDirectory() throws IllegalStateException {
    // The instance is built once when the class loads. This method itself never throws, whatever
    // its declaration says.
    return factory;
  }

  /**
   * Get the primary domain.
   *
   * @return the primary domain, or {@code null} if it cannot be determined
   */
  public abstract Domain getDomain();

  /**
   * Get the named domain.
   *
   * @param name the name of the domain
   * @return the domain, or {@code null} if there is no such domain
   */
  public abstract Domain getDomain(String name);

  /**
   * Get the currently active domains.
   *
   * @return the domains
   */
  public abstract Collection getDomains();

  /**
   * Always a DomainDirectoryImpl. There is no property or provider lookup here, unlike
   * ConnectionFactory.
   */
  private static final DomainDirectory factory;

  /* Configure domain directory factory. */
  static {
    // Built when the class loads, before any caller can reach getDirectory().
    factory = new DomainDirectoryImpl();
  }
}
