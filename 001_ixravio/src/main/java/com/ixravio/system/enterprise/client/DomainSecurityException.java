package com.ixravio.system.enterprise.client;

/**
 * Signals a security error.  This exception is generally a sub-class.
 */
public abstract class DomainSecurityException extends DomainException {

  /**
   * Create a security exception.
   */
  protected DomainSecurityException() {
    super();
  }

  /**
   * Create a security exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainSecurityException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create a security exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainSecurityException(String message) {
    super(message);
  }

  /**
   * Create a security exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainSecurityException(String message, Throwable throwable) {
    super(message, throwable);
  }

  /**
   * Get the domain in which authentication failed.
   *
   * @return the domain, or {@code null} if it cannot be determined
   */
  public abstract String getDomain();

  // version id
  private static final long serialVersionUID = 5635171438642498677L;
}
