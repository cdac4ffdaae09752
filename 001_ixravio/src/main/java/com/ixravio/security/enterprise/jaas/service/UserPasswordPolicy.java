package com.ixravio.security.enterprise.jaas.service;

import java.io.Serializable;

/**
 * The password policy of a user, as reported by the user's domain.
 */
public abstract class UserPasswordPolicy implements Serializable {

  private static final long serialVersionUID = 1L;

  protected UserPasswordPolicy() {
  }

  /**
   * @return the domain's own message about the password's expiry, or {@code null}
   */
  public abstract String getCustomExpireMessage();

  /**
   * @return the number of days until the password expires
   */
  public abstract int getDaysToExpiration();

  /**
   * @return the text that describes the policy to the user
   */
  public abstract String getPasswordPolicyDescripton();

  /**
   * @return whether the user may change the password
   */
  public abstract boolean isPasswordChangePermitted();

  /**
   * @return whether the password is within its expiration warning window
   */
  public abstract boolean isWithinExpirationWindow();
}
