package com.ixravio.system.enterprise.client;

/**
 * Signals that a login attempt to a domain failed. The login may have failed for any number of reasons, including bad
 * password, account locked, etc.
 */
public abstract class DomainLoginFailedException extends DomainLoginException {

  /**
   * Create a domain exception interface.
   */
  protected DomainLoginFailedException() {
    super();
  }

  /**
   * Create a domain exception interface.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainLoginFailedException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create a domain exception interface.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainLoginFailedException(String message) {
    super(message);
  }

  /**
   * Create a domain exception interface.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainLoginFailedException(String message, Throwable throwable) {
    super(message, throwable);
  }

  // version id
  private static final long serialVersionUID = -8865349874195823769L;
}
