/*
 * Authentication failure raised when the domain credential has no Impersonate privilege attribute,
 * or its value does not parse as true.
 */
package com.ixravio.security.enterprise.jaas.internal.client.impersonation;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

public class NoPrivilegeForImpersonationOperationException
  extends AuthenticationException
{
  
  private static final long serialVersionUID = -4232519209774175739L;

}
