package com.ixravio.system.enterprise.client;

/**
 * Base of every domain failure: login, security, configuration and call errors. It is unchecked,
 * so connections and calls may throw it where no exception is declared.
 */
public abstract class DomainException extends RuntimeException {

  /**
   * Create an exception.
   */
  protected DomainException() {
    super();
  }

  /**
   * Create an exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create an exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainException(String message) {
    super(message);
  }

  /**
   * Create an exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainException(String message, Throwable throwable) {
    super(message, throwable);
  }

  // version id
  private static final long serialVersionUID = 1L;
}
