/*
 * Authenticates users against a security server and wraps the resulting private credential as
 * DomainCredentials. Password and token logins resolve the domain name, send a login call through
 * the shared SecurityServerConnector and record an audit event for the outcome. Each login is
 * timed by a Measurement, which is stopped in a finally block on every exit. Context export and
 * import convert between a Subject's credential and a byte array. Password changes, password
 * policy lookups and impersonation are handed to PasswordService and ImpersonationAssistant.
 */
package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.auditing.AuditContext;
import com.ixravio.security.auditing.data.AuditSourceHelper;
import com.ixravio.security.auditing.data.EventName;
import com.ixravio.security.auditing.data.Status;
import com.ixravio.security.auditing.data.hl7.ParticipantLifecycle;
import com.ixravio.security.auditing.data.hl7.ParticipantRole;
import com.ixravio.security.auditing.data.hl7.ParticipantType;
import com.ixravio.security.auditing.exception.AuditException;
import com.ixravio.security.auditing.exception.MissingAuditConfigurationException;
import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnector;
import com.ixravio.security.enterprise.jaas.internal.client.impersonation.ImpersonationAssistant;
import com.ixravio.security.enterprise.jaas.internal.client.interop.NativeContextExporter;
import com.ixravio.security.enterprise.jaas.internal.client.interop.NativeContextImporter;
import com.ixravio.security.enterprise.jaas.internal.client.login.LoginCall;
import com.ixravio.security.enterprise.jaas.internal.client.login.NhsLoginCall;
import com.ixravio.security.enterprise.jaas.internal.client.login.PasswordService;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainCredentialsImpl;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.security.enterprise.jaas.service.UserPasswordPolicy;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.i18n.util.MessageFormatter;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;

import java.io.IOException;
import java.util.Locale;

import javax.security.auth.Subject;

/**
 * The default implementation of {@link AuthenticationService}.
 */
public class DefaultAuthenticationService extends AuthenticationService {

  /**
   * The type of event.
   */
  private static final EventName EVENT_LOGON_ATTEMPT = new EventName("Logon Attempt", "Security");

  /**
   * The type of event.
   */
  private static final EventName EVENT_SSB_LOGON_ATTEMPT = new EventName("SSB Logon Attempt", "Security");

  /**
   * The audit status for an expiring password.
   */
  private static final Status PSWD_EXPIRED_STATUS = new Status(11);

  /**
   * The audit status for a bad password.
   */
  private static final Status NOT_LOGGED_IN_STATUS = new Status(8);

  /**
   * The logger.
   */
  private static final Logger LOGGER = LoggerManager.getManager().getLogger(DefaultAuthenticationService.class);

  /**
   * The TRACER to use for tracing.
   */
  private static final Tracer TRACER = TracerManager.getManager().getTracer(DefaultAuthenticationService.class);

  /**
   * Constructs the service.
   */
  public DefaultAuthenticationService() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DomainCredentials authenticate(final String user, final String domain, final char[] password)
      throws AuthenticationException {
    // Uses the same default application name that logAuditEvent falls back to when the name is
    // null or empty.
    return authenticate(user, domain, password, "Java Application");
  }

  @Override
  public DomainCredentials authenticate(final String user, final String domain, final char[] password,
      final String applicationName)
      throws AuthenticationException {
    // validate arguments
    if (user == null) {
      // Argument checks run before the measurement starts, so invalid calls are never timed. An
      // empty domain passes this check and goes on to resolveDomain.
      throw new IllegalArgumentException("'user' is null.");
    }
    if (password == null) {
      throw new IllegalArgumentException("'password' is null.");
    }
    // A zero-length password is refused here and never sent to the server.
    if (password.length == 0) {
      throw new IllegalArgumentException("'password' is empty.");
    }
    if (domain == null) {
      throw new IllegalArgumentException("'domain' is null");
    }

    // create measurement
    final Measurement measure = Measurements.startMeasurement(DefaultAuthenticationService.class, "authenticate");
    // Declared outside the inner try so its finally block can tell whether the server returned a
    // credential.
    DomainPrivateCredential cred = null;

    // The outer try/finally stops the measurement whether the login succeeds or throws.
    try {
      // resolve domain
      final EnterpriseDomain enterpriseDomain = SecurityAssistant.resolveDomain(domain);

      // construct call
      final LoginCall call = new LoginCall(enterpriseDomain, user, password);

      // invoke
      try {
        // Only a LoginRefusedException is audited as a failure. Any other exception from the
        // connector leaves the try without an audit event.
        cred = (DomainPrivateCredential) SecurityServerConnector.getInstance().invoke(call);
      } catch (LoginRefusedException le) {
        // reason code 3: password expired
        if (le.getReasonCode() == 3) {
          // Reason code 3 takes priority: an expired password is audited with PSWD_EXPIRED_STATUS
          // even if the exception does not ask for an audit event.
          logAuditEvent(user, domain, EVENT_LOGON_ATTEMPT, PSWD_EXPIRED_STATUS, applicationName);
        } else if (le.isAuditEventRequired()) {
          // Other refusals are audited with NOT_LOGGED_IN_STATUS only when the exception requires
          // an audit event. Otherwise nothing is logged.
          logAuditEvent(user, domain, EVENT_LOGON_ATTEMPT, NOT_LOGGED_IN_STATUS, applicationName);
        }
        // The refusal is rethrown unchanged after auditing, so callers still see the reason code.
        throw le;
      } finally {
        // Disposing the call in finally releases it on both success and failure, before the
        // success audit is written.
        call.dispose();
        if (cred != null) {
          // Because cred stays null when invoke throws, this success event is written only after a
          // completed login.
          logAuditEvent(user, domain, EVENT_LOGON_ATTEMPT, Status.SUCCESS, applicationName);
        }
      }

      // return result
      return DomainCredentialsImpl.create(cred);
    } finally {
      // complete measurement
      measure.stop();
    }
  }

  @Override
  public DomainCredentials authenticateNhs(final String token, final String domain) throws AuthenticationException {
    // Defaults the application name as the password login does.
    return authenticateNhs(token, domain, "Java Application");
  }

  @Override
  public DomainCredentials authenticateNhs(final String token, final String domain, final String applicationName)
      throws AuthenticationException {
    // validate arguments
    if (token == null || token.length() == 0) {
      // Unlike the password login, both token and domain are also refused when empty.
      throw new IllegalArgumentException("'token' is null or empty");
    }
    if (domain == null || domain.length() == 0) {
      throw new IllegalArgumentException("'domain' is null or empty");
    }

    // create measurement
    final Measurement measure = Measurements.startMeasurement(DefaultAuthenticationService.class, "authenticate_nhs");

    // Only successful token logins are audited. A failed invoke throws past the audit call, and
    // only the measurement is stopped.
    try {
      // resolve domain
      final EnterpriseDomain enterpriseDomain = SecurityAssistant.resolveDomain(domain);

      // construct call
      final NhsLoginCall call = new NhsLoginCall(token, enterpriseDomain, "java");

      // invoke
      final DomainPrivateCredential cred =
          (DomainPrivateCredential) SecurityServerConnector.getInstance().invoke(call);

      // audit
      logAuditEvent(cred.getEffectiveUser().getUserName(), domain, EVENT_SSB_LOGON_ATTEMPT, Status.SUCCESS,
          applicationName);

      // return result
      return DomainCredentialsImpl.create(cred);
    } finally {
      // complete measurement
      measure.stop();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void changePassword(final String username, final String domain, final char[] oldPassword,
      final char[] newPassword)
      throws AuthenticationException {
    // Delegates without local argument checks, so validation is left to PasswordService.
    PasswordService.getInstance().changePassword(username, domain, oldPassword, newPassword);
  }

  /**
   * Logs an auditable event for the specified user.
   *
   * @param username
   *          A {@link String} that represents the user's name.
   * @param domain
   *          A {@link String} that represents the domain.
   * @param eventName
   *          The {@link com.ixravio.security.auditing.data.EventName}
   *          representing the auditable event.
   * @param status
   *          The {@link com.ixravio.security.auditing.data.Status} representing
   *          the outcome of the event.
   * @param applicationName
   *          The application name to log; "Java Application" if null or empty.
   */
  protected void logAuditEvent(final String username, final String domain, final EventName eventName,
      final Status status,
      final String applicationName) {
    final String loggedAppName;

    // An example: an application name of "" fails the length check and is logged as "Java
    // Application".
    if (applicationName != null && applicationName.length() >= 1) {
      loggedAppName = applicationName;
    } else {
      loggedAppName = "Java Application";
    }

    // The two audit exceptions are caught here rather than propagated, so a failed audit does not
    // turn a successful or refused login into a different outcome.
    try {
      // Obtain the AuditContext
      final AuditContext auditContext = AuditContext.createInitialContext(username, loggedAppName);
      // Records the domain as the audit source and tags the user as a person acting in the user
      // role with access/use lifecycle before logging the event.
      auditContext.addAuditData(AuditSourceHelper.createAuditSource(domain));
      auditContext.addAuditData(ParticipantType.PERSON);
      auditContext.addAuditData(ParticipantRole.USER);
      auditContext.addAuditData(ParticipantLifecycle.ACCESS_USE);
      auditContext.logEvent(eventName, status);

    } catch (final MissingAuditConfigurationException e) {
      // A missing auditing configuration is only traced, not logged, so installations without
      // auditing produce no log entries.
      TRACER.trace("Auditing Service location is not configured.", e);
    } catch (final AuditException e) {
      // Log the fact we were unable to publish the audit message
      LOGGER.log("com.ixravio.security.enterprise.jaas.login.audit_event_failure", e,
          new Object[] {eventName.getEventName(), eventName.getEventType(),
              username, domain, status});
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] exportContext(final Subject subject, final String domainName) throws AuthenticationException {
    // validate arguments
    if (subject == null) {
      // Null arguments are programming errors and raise IllegalArgumentException rather than
      // AuthenticationException.
      throw new IllegalArgumentException("'subject' is null");
    }

    if (domainName == null) {
      throw new IllegalArgumentException("'domainName' is null");
    }

    // resolve domain
    final EnterpriseDomain domain = SecurityAssistant.resolveDomain(domainName);

    // retrieve the credentials
    final DomainPrivateCredential cred = DomainPrivateCredential.fromSubject(subject, domain);

    // A null credential means the subject holds no credential for the resolved domain. The message
    // names the domain's canonical form rather than the name the caller passed.
    if (cred == null) {
      throw new AuthenticationException(MessageFormatter
          .formatMessageByKey("com.ixravio.security.enterprise.jaas.internal.client.invalid_subject",
              new Object[] {domain.getCanonicalName()}));
    }

    // export the context
    try {
      // A new exporter is created for each call, so no exporter state is shared between calls.
      return new NativeContextExporter().exportContext(cred);
    } catch (final IOException e) {
      // I/O failures during serialization are reported as a SecurityProtocolException wrapping the
      // cause.
      throw new SecurityProtocolException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UserPasswordPolicy getPasswordPolicy(final String username, final String domain, final Locale locale)
      throws AuthenticationException {
    // Delegates directly, so the policy and its locale handling come from PasswordService.
    return PasswordService.getInstance().getPolicy(username, domain, locale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DomainCredentials importContext(final byte[] context) throws AuthenticationException {
    // Passing a null domain name leaves the domain unresolved for the importer.
    return importContext(context, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DomainCredentials importContext(final byte[] context, final String domainName)
      throws AuthenticationException {
    // validate arguments
    if (context == null) {
      // Only the byte array is required. A null or empty domain name is allowed.
      throw new IllegalArgumentException("'context' is null");
    }

    // test for domain
    EnterpriseDomain domain = null;
    // With a null or empty name, domain stays null and is passed to the importer as-is.
    if (domainName != null && domainName.length() > 0) {
      // resolve domain
      domain = SecurityAssistant.resolveDomain(domainName);
    }

    // import & get credentials
    final DomainPrivateCredential cred = new NativeContextImporter().importContext(context, domain);

    // acquire TGS
    cred.getTicket(new QualifiedService("tgs", cred.getDomain()));

    // return
    return DomainCredentialsImpl.create(cred);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean validateContext(final byte[] context) {
    // validate arguments
    if (context == null) {
      // A null context is refused rather than reported as invalid.
      throw new IllegalArgumentException("'context' is null");
    }

    // validate
    return new NativeContextImporter().validateContext(context);
  }

  /**
   * {@inheritDoc}
   *
   * @exception IllegalArgumentException
   *              thrown if {@code username} or {@code domain} are {@code null}
   */
  @Override
  public DomainCredentials impersonate(final String username, final String domain) throws AuthenticationException {
    // Both names must be non-null before impersonation is attempted.
    if (username == null) {
      throw new IllegalArgumentException("username was null");
    }
    if (domain == null) {
      throw new IllegalArgumentException("domain was null");
    }

    final DomainCredentials out = ImpersonationAssistant.impersonate(username, domain);
    // A null result is turned into IllegalStateException, so callers never receive null
    // credentials.
    if (out == null) {
      throw new IllegalStateException("ImpersonationAssistant.impersonate returned null");
    }
    return out;
  }

  /**
   * {@inheritDoc}
   *
   * @exception IllegalArgumentException
   *              if {@code domain}, {@code uid}, or {@code roleProfileCode} are
   *              {@code null}
   */
  @Override
  public DomainCredentials impersonateNhs(final String uid, final String roleProfileCode, final String domain)
      throws AuthenticationException {
    // All three identifiers are required. The role profile code has no counterpart in impersonate.
    if (uid == null) {
      throw new IllegalArgumentException("uid was null");
    }
    if (roleProfileCode == null) {
      throw new IllegalArgumentException("roleProfileCode was null");
    }
    if (domain == null) {
      throw new IllegalArgumentException("domain was null");
    }

    final DomainCredentials out = ImpersonationAssistant.impersonateNhs(uid, roleProfileCode, domain);
    // As with impersonate, a null result from the assistant becomes IllegalStateException instead
    // of being returned.
    if (out == null) {
      throw new IllegalStateException("ImpersonationAssistant.impersonateNhs returned null");
    }

    return out;
  }
}
