package com.ixravio.system.enterprise.client;

/**
 * Signals that a domain login failed. This exception is generally a sub-class.
 */
public abstract class DomainLoginException extends DomainException {

  /**
   * Create a login exception.
   */
  protected DomainLoginException() {
    super();
  }

  /**
   * Create a login exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainLoginException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create a login exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainLoginException(String message) {
    super(message);
  }

  /**
   * Create a login exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainLoginException(String message, Throwable throwable) {
    super(message, throwable);
  }

  /**
   * Get the user name that failed authentication.
   *
   * @return the user generally preceding the domain and @ sign, or {@code null} if it cannot be determined
   */
  public abstract String getUser();

  /**
   * Get the domain in which authentication failed.
   *
   * @return the domain, or {@code null} if it cannot be determined
   */
  public abstract String getDomain();

  // version id
  private static final long serialVersionUID = -3695501707675058033L;
}
