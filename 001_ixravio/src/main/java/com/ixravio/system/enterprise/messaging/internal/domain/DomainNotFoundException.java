package com.ixravio.system.enterprise.messaging.internal.domain;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;

/**
 * An exception to throw when we go to resolve an {@link EnterpriseDomain}
 * and we can't find it.
 */
class DomainNotFoundException extends EnterpriseDomainNotFoundException
{

  /**
   * Keeps the serialized form fixed across builds.
   */
  private static final long serialVersionUID = 6627151827876234386L;

  private final String domainName;

  /**
   * Constructor
   */

  DomainNotFoundException(final String name)
  {
    // Every constructor records the name that was looked up, so getDomainName reports it
    // regardless of the message.
    super(name + " not found");
    domainName = name;
  }

  /**
   * Constructor with a cause
   */

  DomainNotFoundException(final String name, final Throwable cause)
  {
    super(name + " not found", cause);
    domainName = name;
  }

  /**
   * Constructor with a detail message
   */

  DomainNotFoundException(final String name, final String message)
  {
    super(name + " not found: " + message);
    domainName = name;
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String getDomainName()
  {
    return domainName;
  }


}
