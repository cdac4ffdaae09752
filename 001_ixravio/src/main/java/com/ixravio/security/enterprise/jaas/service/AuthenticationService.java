package com.ixravio.security.enterprise.jaas.service;

import com.ixravio.security.enterprise.jaas.internal.client.DefaultAuthenticationService;

import java.util.Locale;

import javax.security.auth.Subject;

/**
 * Authenticates users against their enterprise domain, and manages the contexts, impersonations and passwords of
 * the users it authenticated.
 */
public abstract class AuthenticationService {

  /**
   * Returns the authentication service.
   *
   * @return the {@link DefaultAuthenticationService}
   */
  public static AuthenticationService getInstance() {
    return new DefaultAuthenticationService();
  }

  protected AuthenticationService() {
  }

  /**
   * Authenticates a user with a password.
   *
   * @param user the user name
   * @param domain the domain name
   * @param password the password
   * @return the user's credentials
   * @throws AuthenticationException if the login was refused or failed
   */
  public abstract DomainCredentials authenticate(String user, String domain, char[] password)
      throws AuthenticationException;

  /**
   * Authenticates a user with a password, for the named application.
   *
   * @param user the user name
   * @param domain the domain name
   * @param password the password
   * @param applicationName the application name that the login is audited under
   * @return the user's credentials
   * @throws AuthenticationException if the login was refused or failed
   */
  public abstract DomainCredentials authenticate(String user, String domain, char[] password,
      String applicationName) throws AuthenticationException;

  /**
   * Authenticates an NHS smart-card token.
   *
   * @param token the token
   * @param domain the domain name
   * @return the user's credentials
   * @throws AuthenticationException if the login was refused or failed
   */
  public abstract DomainCredentials authenticateNhs(String token, String domain) throws AuthenticationException;

  /**
   * Authenticates an NHS smart-card token, for the named application.
   *
   * @param token the token
   * @param domain the domain name
   * @param applicationName the application name that the login is audited under
   * @return the user's credentials
   * @throws AuthenticationException if the login was refused or failed
   */
  public abstract DomainCredentials authenticateNhs(String token, String domain, String applicationName)
      throws AuthenticationException;

  /**
   * Changes a user's password.
   *
   * @param username the user name
   * @param domain the domain name
   * @param oldPassword the current password
   * @param newPassword the new password
   * @throws AuthenticationException if the change was refused or failed
   */
  public abstract void changePassword(String username, String domain, char[] oldPassword, char[] newPassword)
      throws AuthenticationException;

  /**
   * Exports the security context that the subject holds for a domain.
   *
   * @param subject the subject
   * @param domainName the domain name
   * @return the exported context
   * @throws AuthenticationException if the context could not be exported
   */
  public abstract byte[] exportContext(Subject subject, String domainName) throws AuthenticationException;

  /**
   * Returns a user's password policy.
   *
   * @param username the user name
   * @param domain the domain name
   * @param locale the locale of the policy's texts
   * @return the policy
   * @throws AuthenticationException if the policy could not be obtained
   */
  public abstract UserPasswordPolicy getPasswordPolicy(String username, String domain, Locale locale)
      throws AuthenticationException;

  /**
   * Imports an exported security context.
   *
   * @param context the exported context
   * @return the user's credentials
   * @throws AuthenticationException if the context could not be imported
   */
  public abstract DomainCredentials importContext(byte[] context) throws AuthenticationException;

  /**
   * Imports an exported security context of a domain.
   *
   * @param context the exported context
   * @param domainName the domain name
   * @return the user's credentials
   * @throws AuthenticationException if the context could not be imported
   */
  public abstract DomainCredentials importContext(byte[] context, String domainName)
      throws AuthenticationException;

  /**
   * Tells whether the bytes are an exported security context.
   *
   * @param context the bytes
   * @return whether they are a valid context
   */
  public abstract boolean validateContext(byte[] context);

  /**
   * Impersonates a user of a domain with the caller's credentials.
   *
   * @param username the user name
   * @param domain the domain name
   * @return the impersonated user's credentials
   * @throws AuthenticationException if the impersonation was refused or failed
   */
  public abstract DomainCredentials impersonate(String username, String domain) throws AuthenticationException;

  /**
   * Impersonates an NHS user in a role profile with the caller's credentials.
   *
   * @param uid the NHS user id
   * @param roleProfileCode the role profile code
   * @param domain the domain name
   * @return the impersonated user's credentials
   * @throws AuthenticationException if the impersonation was refused or failed
   */
  public abstract DomainCredentials impersonateNhs(String uid, String roleProfileCode, String domain)
      throws AuthenticationException;
}
