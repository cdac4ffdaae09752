package com.ixravio.system.enterprise.messaging.internal.resource.dns;

/**
 * UnableToResolveDomainException is an exception that encompasses all resolvers ( {@link Resolver} ) throwing exceptions
 * during resolution.
 */
class UnableToResolveDomainException extends ResolverException {
  /**
   * Fixed so serialized forms stay compatible if the class changes.
   */
  private final static long serialVersionUID = -6710559970271054199L;

  /**
   * UnableToResolveDomainException
   */
  public UnableToResolveDomainException() {}

  /**
   * UnableToResolveDomainException
   * @param cause the nested cause for the exception.
   */
  public UnableToResolveDomainException(Throwable cause) {
    super(cause);
  }

}
