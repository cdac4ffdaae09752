package com.ixravio.system.enterprise.client;

/**
 * Signals that an interface could not be found. The interface was not found because no provider could be located. This
 * exception is generally a sub-class.
 */
public abstract class InterfaceNotFoundException extends DomainCallException {

  /**
   * Create an interface not found exception.
   */
  protected InterfaceNotFoundException() {
    super();
  }

  /**
   * Create an interface not found exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected InterfaceNotFoundException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Create an interface not found exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected InterfaceNotFoundException(String message) {
    super(message);
  }

  /**
   * Create an interface not found exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected InterfaceNotFoundException(String message, Throwable throwable) {
    super(message, throwable);
  }

  // version id
  private static final long serialVersionUID = -3767730525353208907L;
}
