package com.ixravio.security.enterprise.jaas.service;

import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;

/**
 * The credentials that the {@link AuthenticationService} obtained for a user of a domain, ready to be placed in a
 * {@link Subject}.
 */
public abstract class DomainCredentials {

  protected DomainCredentials() {
  }

  /**
   * Adds the principals and credentials to the subject.
   *
   * @param subject the subject to fill
   */
  public abstract void commitToSubject(Subject subject);

  /**
   * Removes the principals and credentials from the subject.
   *
   * @param subject the subject to clear
   */
  public abstract void removeFromSubject(Subject subject);

  /**
   * Destroys the private credentials.
   *
   * @throws DestroyFailedException if they could not be destroyed
   */
  public abstract void destroyCredentials() throws DestroyFailedException;

  /**
   * @return the principal of the authenticated user
   */
  public abstract EnterpriseUserPrincipal getEnterpriseUserPrincipal();
}
