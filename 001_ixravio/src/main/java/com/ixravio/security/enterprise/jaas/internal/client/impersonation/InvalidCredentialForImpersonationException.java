package com.ixravio.security.enterprise.jaas.internal.client.impersonation;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * Exception thrown when a client attempts to impersonate another user, but the
 * {@link DomainPrivateCredential} associated with the client's {@link Subject}
 * cannot be used for impersonation. For some implementations of
 * {@link DomainPrivateCredential} impersonation is prohibited (for example, a
 * non-primary {@link DomainPrivateCredential}).
 */
public class InvalidCredentialForImpersonationException
  extends AuthenticationException
{

  /**
   * Fixed serial version for serialization compatibility.
   */
  private static final long serialVersionUID = 2709376201571147609L;

}
