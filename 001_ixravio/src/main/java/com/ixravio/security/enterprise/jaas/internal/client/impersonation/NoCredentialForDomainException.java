/*
 * Authentication failure raised during impersonation when there is no subject, or no credential
 * for the requested domain.
 */
package com.ixravio.security.enterprise.jaas.internal.client.impersonation;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

public class NoCredentialForDomainException
  extends AuthenticationException
{
  
  private static final long serialVersionUID = -863000124624212203L;
  
  public NoCredentialForDomainException()
  {
    super();
  }

  /**
   * The message tells which lookup failed, such as a null subject.
   */
  public NoCredentialForDomainException(String message)
  {
    super(message);
  }

}
