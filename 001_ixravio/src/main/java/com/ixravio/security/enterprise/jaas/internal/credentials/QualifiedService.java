package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.internal.util.CaseInsensitiveString;

/**
 * This class is used for a combination of a {@code String} based service identifier and a {@code Domain} in which it exists.
 * 
 * <p>Service names are compared case-insensitively.</p>
 */
public final class QualifiedService
{
  private static final int HASH_PRIME = 9497;
  private final String service;
  private final EnterpriseDomain domain;

  /**
   * Constructs a {@code QualifiedService} using the given service and domain.
   * @param service The service name or identifier.
   * @param domain The domain.
   */
  public QualifiedService(final String service, final EnterpriseDomain domain)
  {
    if ((service == null) || (domain == null))
      throw new NullPointerException();

    this.service = service;
    this.domain = domain;
  }

  /**
   * Compares two {@code QualifiedService}s.
   * 
   * @param obj The other {@code QualifiedService} to compare.
   * @return {@code true} if the two {@code QualifiedService}s are considered equal; {@code false} otherwise.
   */
  @Override
  public boolean equals(final Object obj)
  {
    if (!(obj instanceof QualifiedService))
      return false;

    QualifiedService qs = (QualifiedService) obj;
    return (CaseInsensitiveString.equalsIgnoreCase(this.service, qs.service) && this.domain.equals(qs.domain));
  }

  /**
   * @return The authentication domain for this {@code QualifiedService}.
   */
  public EnterpriseDomain getDomain()
  {
    return this.domain;
  }

  /**
   * @return The service identifier.
   */
  public String getService()
  {
    return this.service;
  }

  /**
   * Returns a hash code for this service identifier.
   * 
   * @return A hash code value for this service identifier.
   */
  @Override
  public int hashCode()
  {
    return CaseInsensitiveString.hashCodeIgnoreCase(this.service) + (QualifiedService.HASH_PRIME * this.domain.hashCode());
  }

  /**
   * @return A string representation of this {@code QualifiedService}.
   */
  @Override
  public String toString()
  {
    return this.service + "@" + this.domain.getCanonicalName();
  }
}
