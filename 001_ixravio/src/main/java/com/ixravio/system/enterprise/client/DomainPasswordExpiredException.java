package com.ixravio.system.enterprise.client;

/**
 * Signals that a principal could not be authenticated because the password has expired.
 */
public abstract class DomainPasswordExpiredException extends DomainLoginException {

  /**
   * Create a password exception.
   */
  protected DomainPasswordExpiredException() {
    super();
  }

  /**
   * Create a password exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainPasswordExpiredException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create a password exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainPasswordExpiredException(String message) {
    super(message);
  }

  /**
   * Create a password exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainPasswordExpiredException(String message, Throwable throwable) {
    super(message, throwable);
  }

  // version id
  private static final long serialVersionUID = -5403010938580263839L;
}
