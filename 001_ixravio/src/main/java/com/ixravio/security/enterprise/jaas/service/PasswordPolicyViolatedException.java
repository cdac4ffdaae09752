package com.ixravio.security.enterprise.jaas.service;

/**
 * Signals that a new password does not meet the user's password policy.
 */
public class PasswordPolicyViolatedException extends AuthenticationException {

  private static final long serialVersionUID = 1L;

  public PasswordPolicyViolatedException(final Throwable cause) {
    super(cause);
  }
}
