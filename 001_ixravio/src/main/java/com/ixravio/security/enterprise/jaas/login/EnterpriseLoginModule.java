package com.ixravio.security.enterprise.jaas.login;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;
import com.ixravio.system.i18n.util.MessageFormatter;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * A login module for Enterprise credentials.
 *<p>
 * This login module supports the following options:
 * <ul>
 * <li>useFirstPass</li>
 * <li>tryFirstPass</li>
 * <li>storePass</li>
 * <li>clearPass</li>
 * </ul>
 * <p>
 * It also supports an option called {@code applicationName}, which sets the application name passed to the
 * authentication service.
 */
public class EnterpriseLoginModule implements LoginModule {

    private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.login.";

    private static final String USE_FIRST_PASS = "useFirstPass";
    private static final String TRY_FIRST_PASS = "tryFirstPass";
    private static final String STORE_PASS = "storePass";
    private static final String CLEAR_PASS = "clearPass";
    private static final String USERNAME_KEY = "javax.security.auth.login.name";
    private static final String PASSWORD_KEY = "javax.security.auth.login.password";
    private static final String APPLICATION_NAME_OPTION = "applicationName";

    /**
     * A missing option, or any value other than "true" (case-insensitive), reads as false. A value
     * that is not a String throws ClassCastException.
     */
    private static boolean hasOption(Map<String, ?> options, String option) {
        String value = (String) options.get(option);
        return Boolean.valueOf(value);
    }

    private static String i18n(String keySuffix) {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix);
    }

    private static String i18n(String keySuffix, Object p1) {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix, new Object[]{p1});
    }

    private Subject subject;
    private CallbackHandler callbackHandler;
    private Map<String, Object> sharedState;
    private boolean useFirstPass;
    private boolean tryFirstPass;
    private boolean storePass;
    private boolean clearPass;
    private DomainCredentials domainCreds;

    private String applicationName = "Java Application";

    public EnterpriseLoginModule() {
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

        // The shared state is cleared even when this module never logged in, so clearPass applies
        // on every abort.
        clearSharedState();

        if (!isLoggedIn()) {
            return false;
        } else {
            logout();
            return true;
        }
    }

    /**
     * domainCreds alone marks the logged-in state; isLoggedIn reads it, so nulling it logs the
     * module out.
     */
    private void clean() {
        domainCreds = null;
    }

    private void clearSharedState() {
        if (clearPass) {
            sharedState.remove(USERNAME_KEY);
            sharedState.remove(PASSWORD_KEY);
        }
    }

    /**
     * Commit the authentication process (new Subject setup).
     * 
     * @return true the authentication process was successful, or false if there was a problem commiting.
     * @exception LoginException if there was a failure
     */
    @Override
    public boolean commit() throws LoginException {
        if (!isLoggedIn()) {
            return false;
        }

        // The shared state is cleared before the read-only check, so clearPass takes effect even
        // when commit then throws.
        clearSharedState();

        if (subject.isReadOnly()) {
            throw new LoginException("Subject is read only");
        }
        domainCreds.commitToSubject(subject);
        return true;
    }

    /**
     * Initialize this <tt>LoginModule</tt>.
     * 
     * @param _subject the <code>Subject</code> to be authenticated.
     * @param _callbackHandler a <code>CallbackHandler</code> for communicating with the end user (prompting for
     * usernames and passwords, for example).
     * @param _sharedState shared <code>LoginModule</code> state.
     * @param options options specified in the login <code>Configuration</code> for this particular
     */
    @Override
    public void initialize(Subject _subject, CallbackHandler _callbackHandler, Map<String, ?> _sharedState,
            Map<String, ?> options) {

        // The callback handler may be null here; login checks for that only when it actually needs
        // to prompt.
        if (_subject == null || _sharedState == null || options == null) {
            throw new NullPointerException("Subject, sharedState, and options must be non-null");
        }

        this.subject = _subject;
        this.callbackHandler = _callbackHandler;
        this.sharedState = (Map<String, Object>) _sharedState;

        this.useFirstPass = hasOption(options, USE_FIRST_PASS);
        this.tryFirstPass = hasOption(options, TRY_FIRST_PASS);
        this.storePass = hasOption(options, STORE_PASS);
        this.clearPass = hasOption(options, CLEAR_PASS);

        // The option is read only when present, so the default application name stays otherwise.
        if (options.get(APPLICATION_NAME_OPTION) != null) {
            applicationName = (String) options.get(APPLICATION_NAME_OPTION);
        }
    }

    private boolean isLoggedIn() {
        return domainCreds != null;
    }

    /**
     * Authenticate the user, taking the username and password from the shared state or prompting for them.
     * 
     * @return true if the authentication succeeded.
     * @exception LoginException if the authentication fails
     */
    @Override
    public boolean login() throws LoginException {

        String username = null;
        char[] password = null;

        // With tryFirstPass, missing shared values fall through to prompting; with useFirstPass
        // they cause a failure just below.
        if (useFirstPass || tryFirstPass) {
            // Get the name and password from the shared state
            username = (String) sharedState.get(USERNAME_KEY);
            password = (char[]) sharedState.get(PASSWORD_KEY);
        }

        // A name without a password, or a password without a name, counts as missing, and both are
        // then prompted for again.
        if (username == null || password == null) {
            if (useFirstPass) {
                throw new LoginException(
                        "useFirstPass option requires " + USERNAME_KEY + " and " + PASSWORD_KEY + " to be set in shared state");
            } else if (callbackHandler == null) {
                throw new LoginException("Credentials were not found in shared state and no CallbackHandler was specified");
            }

            // Create callbacks that get the username/password from the user

            NameCallback nameCallback = new NameCallback(i18n("username_prompt"));
            PasswordCallback passwordCallback = new PasswordCallback(i18n("password_prompt"), false);

            Callback[] callbacks = {nameCallback, passwordCallback};

            // Retrieve user information via callbacks
            try {
                callbackHandler.handle(callbacks);
            } catch (IOException e) {
                throw (LoginException) new LoginException(e.toString()).initCause(e);
            } catch (UnsupportedCallbackException e) {
                throw (LoginException) new LoginException(e.toString()).initCause(e);
            }

            // Access user information
            username = nameCallback.getName();
            password = passwordCallback.getPassword();
            // The callback's own copy is wiped once the password has been read out; the local
            // array stays in use for login and storePass.
            passwordCallback.clearPassword();
        }

        EnterpriseUserPrincipal userPrincipal = login(username, password);

        // If the storePass option is specified, store the username and password in the shared state unless already
        // present

        if (storePass) {
            if (!sharedState.containsKey(USERNAME_KEY)) {
                // The name stored is the principal's name from the service, not the raw text that
                // was typed in.
                sharedState.put(USERNAME_KEY, userPrincipal.getName());
            }
            if (!sharedState.containsKey(PASSWORD_KEY)) {
                // The same array used for login is stored, so anyone who later wipes it also
                // changes the shared value.
                sharedState.put(PASSWORD_KEY, password);
            }
        }

        return true;
    }

    /**
     * Authenticate the given domain-qualified username ({@code user@domain}) with the given password.
     * 
     * @return the principal of the authenticated user.
     * @exception LoginException if the authentication fails
     */
    private EnterpriseUserPrincipal login(String username, char[] password) throws LoginException {
        if (username == null) {
            throw new EnterpriseFailedLoginException(i18n("username_required"));
        }

        if (password == null) {
            throw new EnterpriseFailedLoginException(i18n("password_required"));
        }

        int atIndex = username.indexOf('@');
        // There must be text on both sides of the first '@'. For example, "@d", "u@" and "u" are
        // rejected, and in "u@d@x" the domain is "d@x".
        if (atIndex <= 0 || atIndex == username.length() - 1) {
            throw new EnterpriseFailedLoginException(i18n("username_not_qualified"));
        }

        String unqualifiedUser = username.substring(0, atIndex);
        String rawDomain = username.substring(atIndex + 1);

        EnterpriseDomain domain;
        try {
            domain = EnterpriseDomainResolver.getInstance().resolve(rawDomain);
        } catch (EnterpriseDomainNotFoundException e) {
            throw new EnterpriseLoginServiceUnavailableException(i18n("domain_not_found", rawDomain), e);
        }

        AuthenticationService kdc = AuthenticationService.getInstance();

        DomainCredentials _domainCreds;
        try {
            // The local variable keeps the field null on every failure path, so isLoggedIn stays
            // false.
            _domainCreds = kdc.authenticate(unqualifiedUser, domain.getCanonicalName(), password, applicationName);
        } catch (LoginRefusedException le) {
            // Map the refusal reason code to a specific login exception
            switch (le.getReasonCode()) {
                // Codes 3 to 6 map to their own LoginException subclasses; any other code becomes
                // a generic failed login.
                case 3:
                    throw new EnterpriseCredentialExpiredException(i18n("password_expired"), le);
                case 4:
                    throw new EnterpriseAccountLockedException.AccountDisabledException(i18n("account_disabled"), le);
                case 5:
                    throw new EnterpriseAccountLockedException.AccountRestrictedException(i18n("account_restricted"), le);
                case 6:
                    throw new EnterpriseAccountLockedException.DomainRestrictedException(i18n("system_restricted"), le);
                default:
                    throw new EnterpriseFailedLoginException(i18n("login_failed"), le);
            }
        } catch (AuthenticationException se) {
            throw new EnterpriseLoginServiceUnavailableException(i18n("comm_failure", domain.getCanonicalName()), se);
        }

        domainCreds = _domainCreds;
        return domainCreds.getEnterpriseUserPrincipal();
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
        if (!isLoggedIn()) {
            return false;
        }

        boolean result;

        try {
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
