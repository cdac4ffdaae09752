package com.ixravio.security.enterprise.jaas.service;

/**
 * Signals that the domain refused a login; {@link #getReasonCode()} tells why.
 * <p>
 * The reason codes: -1 unknown, 1 bad password, 2 unknown user, 3 password expired, 4 account disabled, 5 account
 * locked, 6 system downtime or domain restricted, 7 invalid NHS message, 8 invalid NHS token.
 */
public abstract class LoginRefusedException extends AuthenticationException {

  private static final long serialVersionUID = 1L;

  protected LoginRefusedException(final String message) {
    super(message);
  }

  protected LoginRefusedException(final String message, final Throwable cause) {
    super(message, cause);
  }

  protected LoginRefusedException(final Throwable cause) {
    super(cause);
  }

  /**
   * Returns the reason for the refusal.
   *
   * @return the reason code
   */
  public abstract int getReasonCode();

  /**
   * Tells whether the refused login is to be audited.
   *
   * @return {@code true}
   */
  public boolean isAuditEventRequired() {
    return true;
  }
}
