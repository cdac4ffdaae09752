package com.ixravio.security.enterprise.jaas.service;

/**
 * Signals that an operation of the {@link AuthenticationService} failed; subclasses tell a refused
 * login, a violated password policy or a protocol or transport failure apart.
 */
public class AuthenticationException extends Exception {

  private static final long serialVersionUID = 1L;

  public AuthenticationException() {
    super();
  }

  public AuthenticationException(final String message) {
    super(message);
  }

  public AuthenticationException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public AuthenticationException(final Throwable cause) {
    super(cause);
  }
}
