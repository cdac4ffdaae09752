package com.ixravio.system.enterprise.client;

/**
 * Wrapper for exceptions thrown by service, script and fundamental calls.
 */
public abstract class DomainCallException extends DomainException {

  /**
   * Create an exception.
   */
  protected DomainCallException() {
    // Creates the exception with no message and no cause.
    super();
  }

  /**
   * Create an exception.
   *
   * @param throwable the original exception, never {@code null}
   */
  protected DomainCallException(Throwable throwable) {
    // Uses the cause as the only source of detail.
    super(throwable);
  }

  /**
   * Create an exception.
   *
   * @param message a descriptive message, never {@code null}
   */
  protected DomainCallException(String message) {
    super(message);
  }

  /**
   * Create an exception.
   *
   * @param message a descriptive message, never {@code null}
   * @param throwable the original exception, never {@code null}
   */
  protected DomainCallException(String message, Throwable throwable) {
    // Keeps both the message and the cause.
    super(message, throwable);
  }

  /**
   * Get the russ name for the call that resulted in this exception.
   *
   * @return the russ name, or {@code null} if it is unknown
   */
  public abstract String getName();

  /**
   * Get the domain associated with the call, if any.
   *
   * @return the domain name, or {@code null} if it is none or unknown
   */
  public abstract String getDomain();

  /**
   * Get the enterprise principal associated with the call, if any.
   *
   * @return the principal name, or {@code null} if it is none or unknown
   */
  public String getPrincipal() {
    // The principal is named user@domain, as the enterprise user principal names it.
    String user = getUser();
    String domain = getDomain();
    return (user == null || domain == null) ? null : user + "@" + domain;
  }

  /**
   * Get the user associated with the call, if any.
   *
   * @return the user name, or {@code null} if it is none or unknown
   */
  public abstract String getUser();

  // version id
  private static final long serialVersionUID = -5645640963092108760L;
}
