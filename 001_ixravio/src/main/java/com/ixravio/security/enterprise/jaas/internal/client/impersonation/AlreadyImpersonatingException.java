package com.ixravio.security.enterprise.jaas.internal.client.impersonation;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * Exception thrown when a client attempts to impersonate another user, but the
 * {@link DomainPrivateCredential} associated with the client's {@link Subject}
 * is already impersonating another user.
 */
public class AlreadyImpersonatingException
  extends AuthenticationException
{
  /**
   * Fixed serial version for serialization compatibility.
   */
  private static final long serialVersionUID = 7414619053965514224L;
}
