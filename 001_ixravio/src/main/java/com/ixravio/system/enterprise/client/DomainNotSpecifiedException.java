package com.ixravio.system.enterprise.client;

/**
 * Signals that a domain was not specified. No domain could be used as the current domain because no domain was passed
 * and no domain could be inferred. This exception is generally a sub-class.
 */
public abstract class DomainNotSpecifiedException extends DomainException {

  /**
   * Create a domain not specified exception.
   */
  protected DomainNotSpecifiedException() {
    super();
  }

  /**
   * Create a domain not specified exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainNotSpecifiedException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create a domain not specified exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainNotSpecifiedException(String message) {
    super(message);
  }

  /**
   * Create a domain not specified exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainNotSpecifiedException(String message, Throwable throwable) {
    super(message, throwable);
  }

  // version id
  private static final long serialVersionUID = 6944065042132232549L;
}
