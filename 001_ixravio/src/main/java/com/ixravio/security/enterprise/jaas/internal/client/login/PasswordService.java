package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.LocalizableText;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnector;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.DefaultLdapAuthenticator;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.LdapAuthenticator;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.LdapServerProvider;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.SslMode;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.security.enterprise.jaas.service.UserPasswordPolicy;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Provides the ability to discover and change user password policy (return status), as well as actually change a
 * password.
 */
public class PasswordService {
	/**
	 * Index of the restriction flag telling that the password can't be changed because it was locked.
	 */
	private static final int RESTRICTION_PASSWORD_LOCKED = 0;

	private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.internal.client.login.";

	/**
	 * UserPasswordPolicy impl used to convey the user's password policy as reported by the security server.
	 */
	private static class UserPasswordPolicyImpl extends UserPasswordPolicy {
		private final Locale locale;
		private final boolean passwordChangePermitted;
		private final int daysToExpiration;
		private final boolean withinWindow;
		private final String customMessage;
		private final LocalizableText policyDescription;

		/**
		 * Ctor.
		 * 
		 * @param locale
		 *            The user's locale.
		 * @param passwordChangePermitted
		 *            Whether password change is permitted.
		 * @param daysToExpiration
		 *            Days until the password expires, or -1 if it doesn't expire
		 * @param withinWindow
		 *            Whether the password is in the window for notifying the user they should change it.
		 * @param customMessage
		 *            Custom message to display when the password is in the window (this comes from the LDAP
		 *            authenticator and may be null).
		 * @param policyDescription
		 *            A description of the password policy, may be null.
		 */
		UserPasswordPolicyImpl(Locale locale, boolean passwordChangePermitted, int daysToExpiration,
				boolean withinWindow, String customMessage, LocalizableText policyDescription) {
			this.locale = locale == null ? I18nContext.getLocale() : locale;
			this.passwordChangePermitted = passwordChangePermitted;
			this.daysToExpiration = daysToExpiration;
			this.withinWindow = withinWindow;
			this.customMessage = customMessage != null ? customMessage : "";
			this.policyDescription = policyDescription == null ? LocalizableText.EMPTY : policyDescription;
		}

		@Override
		public String getCustomExpireMessage() {
			return customMessage;
		}

		@Override
		public int getDaysToExpiration() {
			return daysToExpiration;
		}

		@Override
		public String getPasswordPolicyDescripton() {
			return policyDescription.getText(locale);
		}

		@Override
		public boolean isPasswordChangePermitted() {
			return passwordChangePermitted;
		}

		@Override
		public boolean isWithinExpirationWindow() {
			return withinWindow;
		}
	}

	// class members

	private static final Logger logger = LoggerManager.getManager().getLogger(PasswordService.class);
	private static final Tracer tracer = TracerManager.getManager().getTracer(PasswordService.class);

	private static PasswordServiceException communicationException(String domainName, Throwable cause) {
		return new PasswordServiceException(i18n("password_comm_error", domainName), cause);
	}

	/**
	 * @param domain
	 *            The domain.
	 * @param userData
	 *            The LDAP user data to derive the policy from.
	 * @param locale
	 *            The user's locale.
	 * 
	 * @return The password policy for a user logging into the given domain using LDAP.
	 */
	static UserPasswordPolicyImpl createLdapPolicy(EnterpriseDomain domain, LdapLoginResponseData userData,
			Locale locale) {
		int daysToExpiration;
		boolean withinWindow;
		switch (userData.getExpirationWindow()) {
			case -5: /* bad password */
				daysToExpiration = 1;
				withinWindow = true;
				break;
			case -4: /* locked */
			case -3: /* expired */
				daysToExpiration = 0;
				withinWindow = true;
				break;
			case -2: /* disabled */
			case -1: /* password doesn't expire */
			case 0: /* doesn't expire today */
				daysToExpiration = -1;
				withinWindow = false;
				break;
			default: {
				if (userData.getExpirationWindow() < 0) {
					// Unexpected negative value: log it and treat the password as not expiring.
					logger.log(KEY_PREFIX + "invalid_expire_window", new Integer(userData.getExpirationWindow()),
							userData.getUserName(), domain.getCanonicalName());
					daysToExpiration = -1;
					withinWindow = false;
				}
				else {
					daysToExpiration = userData.getExpirationWindow();
					withinWindow = true;
				}
				break;
			}
		}
		boolean canChangePassword = !userData.getRestrictions().get(RESTRICTION_PASSWORD_LOCKED);

		return new UserPasswordPolicyImpl(locale, canChangePassword, daysToExpiration, withinWindow,
				userData.getCustomExpirationMessage(), null);
	}

	/**
	 * @param domain
	 *            The domain the user is from.
	 * @param userData
	 *            The SecUser user data to derive the policy from.
	 * @param policy
	 *            The user's password policy.
	 * @param expired
	 *            Whether the password is expired.
	 * @param locale
	 *            The user's locale.
	 * 
	 * @return The password policy for a user logging into the given domain using SecUser.
	 */
	static UserPasswordPolicyImpl createSecUserPolicy(EnterpriseDomain domain, LoginResponseData userData,
			MillenniumPasswordPolicy policy, boolean expired, Locale locale) {
		boolean canChangePassword = !userData.getRestrictions().get(RESTRICTION_PASSWORD_LOCKED);
		int daysToExp = expired ? 0 : policy.daysToExpiration;
		return new UserPasswordPolicyImpl(locale, canChangePassword, daysToExp, policy.withinWindow, null, policy
				.getPolicyDescription());
	}

	/**
	 * @return An instance of the same.
	 */
	public static PasswordService getInstance() {
		return new PasswordService();
	}

	private static LocalizableText i18n(String keySuffix) {
		return LocalizableText.formattedByKey(KEY_PREFIX + keySuffix, null);
	}

	private static LocalizableText i18n(String keySuffix, long arg) {
		return i18n(keySuffix, new Long(arg));
	}

	private static LocalizableText i18n(String keySuffix, Object arg) {
		return LocalizableText.formattedByKey(KEY_PREFIX + keySuffix,
				new Object[] { arg });
	}

	/**
	 * @param userName
	 *            Name of the user (i.e. the USER_CREDENTIAL_N_USER_NAME value of the login subject, must not be the
	 *            user's EID).
	 * @param domain
	 *            The domain the user is from.
	 * 
	 * @return The password policy for the user from the SecUser database.
	 */
	private static MillenniumPasswordPolicy loadSecUserPolicy(String userName, EnterpriseDomain domain)
			throws SecurityServiceException, PasswordServiceException {
		GetPasswordPolicyCall call = new GetPasswordPolicyCall(userName, domain);
		try {
			return (MillenniumPasswordPolicy)SecurityServerConnector.getInstance().invoke(call);
		}
		catch (SecurityServiceException e) {
			throw e;
		}
		catch (AuthenticationException e) {
			throw communicationException(domain.getCanonicalName(), e);
		}
	}

	/**
	 * Looks up information about a user through the security server.
	 * 
	 * @param userName
	 *            Name of the user (i.e. the USER_CREDENTIAL_N_USER_NAME value of the login subject, must not be the
	 *            user's EID).
	 * @param domain
	 *            The domain the user is from.
	 * 
	 * @return Information about the user.
	 * 
	 * @throws SecurityServiceException
	 *             If the security server encountered an error.
	 * @throws PasswordServiceException
	 *             If communication with the security server failed.
	 */
	private static UserLookupCall.Response lookupUser(String userName, EnterpriseDomain domain)
			throws SecurityServiceException, PasswordServiceException {
		UserLookupCall call = new UserLookupCall(userName, domain);
		try {
			return (UserLookupCall.Response)SecurityServerConnector.getInstance().invoke(call);
		}
		catch (SecurityServiceException e) {
			throw e;
		}
		catch (AuthenticationException e) {
			throw communicationException(domain.getCanonicalName(), e);
		}
	}

	private static EnterpriseDomain resolveDomain(String domainName) throws PasswordServiceException {
		try {
			return EnterpriseDomainResolver.getInstance().resolve(domainName);
		}
		catch (EnterpriseDomainNotFoundException e) {
			throw communicationException(domainName, e);
		}
	}

	// instance

	private final LdapAuthenticator ldap;

	private PasswordService() {
		this(null);
	}

	/**
	 * Constructs with an LDAP authenticator. A <code>null</code> value indicates that the actual production LDAP
	 * authenticator will be used (this is the standard constructor).
	 */
	PasswordService(LdapAuthenticator ldap) {
		this.ldap = ldap;
	}

	/**
	 * Changes user password in LDAP.
	 * 
	 * @param domain
	 *            The domain the user is from.
	 * @param user
	 *            The LDAP user data.
	 * @param oldPassword
	 *            Password for the user prior to the change.
	 * @param newPassword
	 *            New password for the user.
	 * 
	 * @throws SecurityServiceException
	 *             If the security server encountered an error.
	 * @throws PasswordServiceException
	 *             If communication with the server failed.
	 */
	private void changeLdapPassword(EnterpriseDomain domain, LdapLoginResponseData user, char[] oldPassword,
			char[] newPassword) throws PasswordServiceException, PasswordServiceLoginException, SecurityServiceException {
		LdapAuthenticator _ldap = ldap != null ? ldap : new DefaultLdapAuthenticator();
		try {
			SslMode ssl = SslMode.fromSecurityEnum(user.getSslType());
			LdapServerProvider provider = LdapServerProvider.fromSecurityEnum(user.getAuthMode());
			LdapAuthenticator.ServiceDescriptor ldapDescriptor = new LdapAuthenticator.ServiceDescriptor(domain,
					provider, ssl);
			_ldap.changePassword(ldapDescriptor, user.getBindName(), oldPassword, newPassword);
		}
		catch (LoginRefusedException e) {
			// reason code 3: the password is expired, let the security server change it
			if (e.getReasonCode() != 3) {
				throw new PasswordServiceLoginException(i18n("password_changepassword_refused_ldap"), e
							.getReasonCode(), e);
			}

			changePreExpiredPasswordOnBehalfOf(user, domain, oldPassword, newPassword);
		}
		catch (AuthenticationException e) {
			throw communicationException(domain.getCanonicalName(), e);
		}
	}

	/**
	 * Requests that the security server change an LDAP password on the user's behalf. This is done in cases where LDAP
	 * refuses the change because the password is expired.
	 * 
	 * @param user
	 *            Information about the LDAP user.
	 * @param domain
	 *            The domain the user is from.
	 * @param oldPassword
	 *            Old password.
	 * @param newPassword
	 *            New password.
	 * 
	 * @throws PasswordServiceException
	 *             If communication with the server failed.
	 * @throws SecurityServiceException
	 *             If the change failed.
	 */
	private static void changePreExpiredPasswordOnBehalfOf(LdapLoginResponseData user, EnterpriseDomain domain,
			char[] oldPassword, char[] newPassword) throws PasswordServiceException, SecurityServiceException {
		ChangeLdapPasswordCall call = new ChangeLdapPasswordCall(user.getUserName(), domain, oldPassword, newPassword);
		try {
			SecurityServerConnector.getInstance().invoke(call);
		}
		catch (SecurityServiceException e) {
			throw e;
		}
		catch (AuthenticationException e) {
			throw communicationException(domain.getCanonicalName(), e);
		}
	}

	/**
	 * Changes a user password.
	 * 
	 * @param userName
	 *            The user's name, which is the same as in the userCredentials map the client passed into the login
	 *            context. Note that this is not necessarily the user's EID -- it could also be, for example, a
	 *            network account.
	 * @param domainName
	 *            Name of the domain the user is from.
	 * @param oldPassword
	 *            The user's old password (the one being changed).
	 * @param newPassword
	 *            New password for the user.
	 * 
	 * @throws PasswordServiceLoginException
	 *             If the user has no account, or if oldPassword is incorrect.
	 * @throws PasswordServiceException
	 *             For a variety of reasons, including problems communicating with the server.
	 * @throws PasswordServicePolicyException
	 *             If the password did not conform to the policy.
	 */
	public void changePassword(String userName, String domainName, char[] oldPassword, char[] newPassword)
			throws PasswordServiceException, PasswordServiceLoginException, PasswordServicePolicyException {
		EnterpriseDomain domain = resolveDomain(domainName);

		try {
			UserLookupCall.Response lookup = lookupUser(userName, domain);

			if (lookup.userData instanceof LdapLoginResponseData) {
				changeLdapPassword(domain, (LdapLoginResponseData)lookup.userData, oldPassword, newPassword);
			}
			else {
				MillenniumPasswordPolicy policy = loadSecUserPolicy(userName, domain);
				changeSecUserPassword(userName, domain, lookup.userData, policy, oldPassword, newPassword);
			}
		}
		catch (SecurityServiceException e) {
			// error codes: 3 unknown user, 12 password in history, 15 locked
			if (e.getErrorCode() == 3L) {
				throw new PasswordServiceLoginException(i18n("password_unknown_user"), 2, e);
			}
			if (e.getErrorCode() == 12L) {
				throw new PasswordServicePolicyException(i18n("password_in_history"), e);
			}
			if (e.getErrorCode() == 15L) {
				throw new PasswordServiceException(i18n("password_locked"), e);
			}
			else {
				throw new PasswordServiceException(i18n("password_changepassword_refused", e.getErrorCode()), e);
			}
		}
	}

	/**
	 * Changes a user password in the Millennium database.
	 * 
	 * @param userName
	 *            Name of the user (i.e. the USER_CREDENTIAL_N_USER_NAME value of the login subject).
	 * @param domain
	 *            The domain the user is from.
	 * @param user
	 *            The SecUser user data.
	 * @param policy
	 *            The user's password policy.
	 * @param oldPassword
	 *            Password for the user prior to the change.
	 * @param newPassword
	 *            New password for the user.
	 * 
	 * @throws PasswordServiceException
	 *             If communications problems with the server or other general problems were encountered.
	 * @throws SecurityServiceException
	 *             If the security server encountered an error.
	 */
	private void changeSecUserPassword(String userName, EnterpriseDomain domain, LoginResponseData user,
			MillenniumPasswordPolicy policy, char[] oldPassword, char[] newPassword) throws SecurityServiceException,
			PasswordServiceException, PasswordServicePolicyException, PasswordServiceLoginException {

		if (!policy.isConformant(newPassword)) {
			throw new PasswordServicePolicyException(policy.getPolicyDescription(), null);
		}

		/*
		 * Hash the new password with the algorithm the policy prefers.
		 */
		byte[] newHash;
		if (policy.preferSha1) {
			try {
				newHash = PasswordHashAssistant.generateSha1Hash(newPassword);
			}
			catch (NoSuchAlgorithmException e) {
				throw new PasswordServiceException(i18n("no_sha1_provider"), e);
			}
		}
		else {
			newHash = PasswordHashAssistant.generatePurdyHash(userName, newPassword);
		}

		SecurityServiceException refusalReason;
		try {
			byte[] oldHashSha1 = PasswordHashAssistant.generateSha1Hash(oldPassword);
			ChangePasswordCall call = new ChangePasswordCall(userName, domain, oldHashSha1, newHash, newPassword.length);
			SecurityServerConnector.getInstance().invoke(call);
			return;
		}
		catch (SecurityServiceException e) {
			refusalReason = e;
		}
		catch (NoSuchAlgorithmException e) {
			// Let this just fall through to the next step of using PURDY.
			refusalReason = null;
		}
		catch (AuthenticationException e) {
			throw communicationException(domain.getCanonicalName(), e);
		}

		// error code 8: bad password
		if ((refusalReason == null) || (refusalReason.getErrorCode() == 8L)) {
			tracer.trace("Change password failed using SHA-1 hash.  Attempting PURDY.");
			try {
				byte[] oldPurdy = PasswordHashAssistant.generatePurdyHash(userName, oldPassword);
				ChangePasswordCall call = new ChangePasswordCall(userName, domain, oldPurdy, newHash,
						newPassword.length);
				SecurityServerConnector.getInstance().invoke(call);
				return;
			}
			catch (SecurityServiceException e) {
				refusalReason = e;
			}
			catch (AuthenticationException e) {
				throw communicationException(domain.getCanonicalName(), e);
			}
		}

		if (tracer.isEnabled()) {
			tracer.trace("SecUser change-password failed: [" + refusalReason.getMessage() + "]");
		}

		if (refusalReason.getErrorCode() == 8L) {
			throw new PasswordServiceLoginException(i18n("password_invalid_old_password"),
					1, refusalReason);
		}
		else {
			/* Some other exception -- accurately convey it to the caller */
			throw refusalReason;
		}
	}

	/**
	 * @param userName
	 *            The user's name, which is the same as in the userCredentials map the client passed into the login
	 *            context. Note that this is not necessarily the user's EID -- it could also be, for example, a network
	 *            account.
	 * @param domainName
	 *            Name of the domain the user is from.
	 * @param locale
	 *            The user's locale, used only to tailor localization of the policy description, if any.
	 * 
	 * @return An object providing information about the password policy currently in effect for the user. This is final
	 *         and immutable.
	 * 
	 * @throws PasswordServiceException
	 *             If the domain or username were not found, or if an error occurred retrieving the password policy.
	 */
	public UserPasswordPolicy getPolicy(String userName, String domainName, Locale locale)
			throws PasswordServiceException {
		EnterpriseDomain domain = resolveDomain(domainName);

		try {
			UserLookupCall.Response lookup = lookupUser(userName, domain);

			if (lookup.userData instanceof LdapLoginResponseData) {
				return createLdapPolicy(domain, (LdapLoginResponseData)lookup.userData, locale);
			}
			else {
				MillenniumPasswordPolicy policy = loadSecUserPolicy(userName, domain);
				return createSecUserPolicy(domain, lookup.userData, policy, lookup.expired, locale);
			}
		}
		catch (SecurityServiceException e) {
			throw new PasswordServiceException(i18n("password_getpolicy_refused", e.getErrorCode()), e);
		}
	}
}
