package com.ixravio.security.enterprise.jaas.login;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.i18n.util.MessageFormatter;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * A login module for Enterprise credentials.
 * <p>
 * Using Callback API, you can determine the requested {@code user-name}, {@code domain} and the {@code password} from
 * within any {@link CallbackHandler} implementation, as long as it is ready to handle {@link DomainUserCallback}
 * instances.
 * 
 * @deprecated Use {@link EnterpriseLoginModule} instead
 */
@Deprecated
public final class DomainUserLoginModule implements LoginModule {
    private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.login.";

    private static String i18n(String keySuffix) {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix);
    }

    private static String i18n(String keySuffix, Object p1) {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix, new Object[]{p1});
    }

    private Subject subject;
    private CallbackHandler handler;
    private boolean loginSucceeded;
    private boolean commitSucceeded;
    private DomainCredentials domainCreds;

    public DomainUserLoginModule() {
        super();
    }

    /**
     * Reset the state and roll back the login.
     * <p>
     * Abort the login by resetting the state.
     * 
     * @return true if this method succeeded, or false if the login result did not change as a result of this call.
     * @exception LoginException if this operation fails, but only if the system failure is such that forces a reset.
     * (note that this method is not called for general login failures)
     */
    @Override
    public boolean abort() throws LoginException {
        // A login that never succeeded, or one that succeeded but was never committed, has nothing
        // on the Subject, so the state is only reset.
        if (loginSucceeded == false) {
            clean();
            return false;
        } else if (loginSucceeded && commitSucceeded == false) {
            clean();
            return false;
        } else {
            // After a successful commit the credentials are on the Subject, so the full logout
            // path removes and destroys them.
            logout();
            return true;
        }
    }

    /**
     * Resets both flags together; logout and abort rely on loginSucceeded being false after this
     * call.
     */
    private void clean() {
        loginSucceeded = false;
        commitSucceeded = false;
        domainCreds = null;
    }

    /**
     * Commit the authentication process (new Subject setup).
     * 
     * @return true the authentication process was successful, or false if there was a problem commiting.
     * @exception LoginException if there was a failure
     */
    @Override
    public boolean commit() throws LoginException {
        if (loginSucceeded == false) {
            return false;
        }
        // The check runs before commitToSubject, so a read-only Subject is never partly changed
        // and commitSucceeded stays false.
        if (subject.isReadOnly()) {
            throw new LoginException("Subject is read only");
        }
        domainCreds.commitToSubject(subject);
        commitSucceeded = true;
        return true;
    }

    /**
     * Initialize this <tt>LoginModule</tt>.
     * 
     * @param _subject the <code>Subject</code> to be authenticated.
     * @param _handler a <code>CallbackHandler</code> for communicating with the end user (prompting for
     * usernames and passwords, for example).
     * @param sharedState shared <code>LoginModule</code> state; not used.
     * @param options options specified in the login <code>Configuration</code>; not used.
     */
    @Override
    @SuppressWarnings("unused")
    public void initialize(Subject _subject, CallbackHandler _handler, Map<String, ?> sharedState, Map<String, ?> options) {
        // Clearing first means a reused module does not carry credentials over from an earlier
        // login.
        clean();
        this.subject = _subject;
        this.handler = _handler;
    }

    /**
     * Authenticate the user by prompting for a username, domain and password.
     * 
     * @return true if the authentication succeeded.
     * @exception LoginException if the authentication fails
     */
    @Override
    public boolean login() throws LoginException {
        if (handler == null) {
            throw new LoginException("CallbackHandler is required");
        }

        // Create a Callback that can interact with the user to retrieve
        // the username/domain/password

        DomainUserCallback cbDomain = new DomainUserCallback();

        // Retrieve user information via callback API
        try {
            handler.handle(new Callback[]{cbDomain});
        } catch (IOException ioe) {
            throw (LoginException) new LoginException(ioe.toString()).initCause(ioe);
        } catch (UnsupportedCallbackException uce) {
            throw (LoginException) new LoginException(uce.toString()).initCause(uce);
        }

        // Access user information
        String username = cbDomain.getUser();
        // A null name and a blank name give the same message; the name is trimmed before it is
        // checked for emptiness.
        if (username == null) {
            throw new EnterpriseFailedLoginException(i18n("username_required"));
        }

        username = username.trim();
        if (username.length() == 0) {
            throw new EnterpriseFailedLoginException(i18n("username_required"));
        }

        String rawDomain = cbDomain.getDomain();
        if (rawDomain == null) {
            throw new EnterpriseFailedLoginException(i18n("domainname_required"));
        }

        // The domain is trimmed before resolution, so " X " and "X" resolve the same way.
        rawDomain = rawDomain.trim();
        if (rawDomain.length() == 0) {
            throw new EnterpriseFailedLoginException(i18n("domainname_required"));
        }

        // A missing password becomes an empty array, so the service always receives a non-null
        // array.
        char[] _password = cbDomain.getPassword();
        if (_password == null) {
            _password = new char[0];
        }

        EnterpriseDomain domain;
        try {
            domain = EnterpriseDomainResolver.getInstance().resolve(rawDomain);
        } catch (EnterpriseDomainNotFoundException e) {
            // An unknown domain is reported as the service being unavailable, not as a failed
            // login.
            throw new EnterpriseLoginServiceUnavailableException(i18n("domain_not_found", rawDomain), e);
        }

        AuthenticationService kdc = AuthenticationService.getInstance();
        try {
            domainCreds = kdc.authenticate(username, domain.getCanonicalName(), _password);
        } catch (LoginRefusedException le) {
            // The field is nulled on both refusal paths, so a failed retry cannot leave
            // credentials from an earlier call.
            domainCreds = null;
            // Map the refusal reason code to a specific login exception
            switch (le.getReasonCode()) {
                // Codes 3 to 6 map to their own LoginException subclasses; any other code becomes
                // a generic failed login.
                case 3:
                    throw new EnterpriseCredentialExpiredException(i18n("password_expired"), le);
                case 4:
                    throw new EnterpriseAccountLockedException.AccountDisabledException(i18n("account_disabled"), le);
                case 5:
                    throw new EnterpriseAccountLockedException.AccountRestrictedException(i18n("account_restricted"),
                            le);
                case 6:
                    throw new EnterpriseAccountLockedException.DomainRestrictedException(i18n("system_restricted"), le);
                default:
                    throw new EnterpriseFailedLoginException(i18n("login_failed"), le);
            }
        } catch (AuthenticationException se) {
            domainCreds = null;
            throw new EnterpriseLoginServiceUnavailableException(i18n("comm_failure", domain.getCanonicalName()), se);
        }

        loginSucceeded = true;
        return true;
    }

    /**
     * Log out this user.
     * <p>
     * Removes the credentials from the <code>Subject</code> (unless it is read only) and destroys them.
     * 
     * @return true if this method succeeded, or false if there was no successful login.
     * @exception LoginException if logout fails
     */
    @Override
    public boolean logout() throws LoginException {
        if (!loginSucceeded) {
            return false;
        }

        boolean result;
        try {
            // A read-only Subject is skipped here, but its credentials are still destroyed.
            if (!subject.isReadOnly()) {
                domainCreds.removeFromSubject(subject);
            }
            try {
                domainCreds.destroyCredentials();
                result = true;
            } catch (DestroyFailedException e) {
                throw (LoginException) new LoginException(e.toString()).initCause(e);
            }
        } finally {
            // The state is reset even when destroy fails, so a second logout returns false.
            clean();
        }

        return result;
    }
}
