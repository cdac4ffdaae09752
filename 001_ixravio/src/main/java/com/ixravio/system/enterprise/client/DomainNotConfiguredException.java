package com.ixravio.system.enterprise.client;

/**
 * Signals that a domain is not configured. This exception is generally a sub-class.
 */
public abstract class DomainNotConfiguredException extends DomainException {

  /**
   * Create a domain not available exception.
   */
  protected DomainNotConfiguredException() {
    super();
  }

  /**
   * Create a domain not available exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainNotConfiguredException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create a domain exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainNotConfiguredException(String message) {
    super(message);
  }

  /**
   * Create a domain exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainNotConfiguredException(String message, Throwable throwable) {
    super(message, throwable);
  }

  /**
   * Get the domain not available name.
   *
   * @return the domain not available name
   */
  public abstract String getDomain();

  // version id
  private static final long serialVersionUID = -226891961830046645L;
}
