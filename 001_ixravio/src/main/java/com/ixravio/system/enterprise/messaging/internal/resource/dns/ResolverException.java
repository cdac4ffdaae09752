package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;

/**
 * ResolverException is thrown when a {@link Resolver} cannot obtain the DNS servers or the search
 * domains.
 */
class ResolverException extends ResourceRegistryException {
  /**
   * Fixed so serialized forms stay compatible if the class changes.
   */
  private final static long serialVersionUID = 2318845870562931704L;

  /**
   * ResolverException
   */
  public ResolverException() {}

  /**
   * ResolverException
   * @param message the detail message.
   */
  public ResolverException(String message) {
    super(message);
  }

  /**
   * ResolverException
   * @param cause the nested cause for the exception.
   */
  public ResolverException(Throwable cause) {
    super(cause);
  }

  /**
   * ResolverException
   * @param message the detail message.
   * @param cause the nested cause for the exception.
   */
  public ResolverException(String message, Throwable cause) {
    super(message, cause);
  }

}
