package com.ixravio.system.enterprise.client;

/**
 * Signals that a principal could not be authenticated because the account has expired.
 */
public abstract class DomainAccountExpiredException extends DomainLoginException {

  /**
   * Create an account exception.
   */
  protected DomainAccountExpiredException() {
    // Creates the exception with no message and no cause.
    super();
  }

  /**
   * Create an account exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainAccountExpiredException(Throwable throwable) {
    // Uses the cause as the only source of detail.
    super(throwable);
  }

  /**
   * Create an account exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainAccountExpiredException(String message) {
    super(message);
  }

  /**
   * Create an account exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainAccountExpiredException(String message, Throwable throwable) {
    // Keeps both the message and the cause.
    super(message, throwable);
  }

  // version id
  private static final long serialVersionUID = -8066247512368889163L;
}
