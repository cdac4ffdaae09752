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
 * LoginModule that performs a communication with the Ixravio Enterprise Login Service (CELS) to
 * validate an identity before an application is allowed to connect to the Ixravio Enterprise
 * Messaging Service.<br/>
 * <br/>
 * This LoginModule consumes a {@link javax.security.auth.callback.PasswordCallback} containing a
 * CELS access token to obtain credentials for the current application with the Ixravio Enterprise
 * Domain that the access token references.
 * 
 * <h5>Module Options</h5>
 * <dl>
 * <dt>useFirstPass</dt>
 * <dd>If true, the application will not be prompted for a username and password if they were
 * already entered by a previous module, and if they were, then the username and password used in
 * the previous module will be used</dd>
 * <dd><code>javax.security.auth.login.password</code> and
 * <code>javax.security.auth.login.name</code> must be set if this module option is set to true,
 * otherwise an exception will be thrown at login time</dd>
 * <dd>The default is false</dd>
 * <dt>tryFirstPass</dt>
 * <dd>If true, the application will first check if an username and password were provided by a
 * previous module, and if they were not, then the application will use an actual prompt</dd>
 * <dd>The default is {@code false}</dd>
 * <dt>storePass</dt>
 * <dd>If {@code true}, the access token and Ixravio Enterprise Domain that this module uses will be
 * set as "javax.security.auth.login.password" and "javax.security.auth.login.name" in the shared
 * state if they do not currently have values in the shared state</dd>
 * <dd>The default is {@code false}</dd>
 * <dt>clearPass</dt>
 * <dd>If {@code true}, "javax.security.auth.login.name" and "javax.security.auth.login.password"
 * are removed from the shared state on commit and abort</dd>
 * <dd>The default is {@code false}</dd>
 * <dt>com.ixravio.security.enterprise.domain</dt>
 * <dd>The {@link com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain} that credentials
 * will be obtained for by this module</dd>
 * <dd>If not specified, a LoginModule will attempt to derive the {@code EnterpriseDomain} from the
 * javax.security.auth.login.name property inside the shared state for this LoginModule</dd>
 * <dt>applicationName</dt>
 * <dd>The name of the application requesting credentials for Ixravio Enterprise Messaging via this
 * module</dd>
 * <dd>The default value is "Java Application"</dd>
 * </dl>
 * 
 * <h5>Configuration Examples</h5>
 * 
 * <pre>
 * 
 * <strong>JAAS Login Module Configuration</strong>
 * 
 * IXRAVIO_ENTERPRISE {
 * 	com.ixravio.security.enterprise.jaas.login.EnterpriseNhsLoginModule required;
 * 
 * 	// optional
 * 	com.ixravio.security.enterprise.domain = "prod1.domain.example";
 * 	storePass = true;
 * 	applicationName = "My Java Application";
 * }
 * 
 * </pre>
 * 
 * @see EnterpriseFailedLoginException
 * @see EnterpriseLoginServiceUnavailableException
 */
public class EnterpriseNhsLoginModule implements LoginModule
{
    private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.login.";
    private static final String USE_FIRST_PASS = "useFirstPass";
    private static final String TRY_FIRST_PASS = "tryFirstPass";
    private static final String STORE_PASS = "storePass";
    private static final String CLEAR_PASS = "clearPass";
    private static final String DOMAIN_OPT = "com.ixravio.security.enterprise.domain";
    private static final String USERNAME_KEY = "javax.security.auth.login.name";
    private static final String PASSWORD_KEY = "javax.security.auth.login.password";
    private static final String APPLICATION_NAME_OPTION = "applicationName";

    private Subject subject;
    private CallbackHandler callbackHandler;
    private Map<String, Object> sharedState;
    private boolean useFirstPass;
    private boolean tryFirstPass;
    private boolean storePass;
    private boolean clearPass;
    private String domain;
    private DomainCredentials domainCreds;

    /**
     * A missing option gives null, which Boolean.valueOf reads as false, so every flag defaults to
     * false. A non-string value fails the cast.
     */
    private static boolean hasOption(Map<String, ?> options, String option)
    {
        String value = (String)options.get(option);
        return Boolean.valueOf(value);
    }

    private static String i18n(String keySuffix)
    {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix);
    }

    private static String i18n(String keySuffix, Object arg1)
    {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix, new Object[] {
            arg1
        });
    }

    private String applicationName = "Java Application";

    /**
     * {@inheritDoc}
     */
    public boolean abort() throws LoginException
    {
        // Shared state is cleared even when login never succeeded, so clearPass holds on every
        // abort path.
        clearSharedState();
        // Returning false tells the LoginContext that this module made no change that needs
        // undoing.
        if (!isLoggedIn()) return false;

        logout();
        return true;
    }

    private void clean()
    {
        domainCreds = null;
    }

    private void clearSharedState()
    {
        if (clearPass)
        {
            sharedState.remove(USERNAME_KEY);
            sharedState.remove(PASSWORD_KEY);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean commit() throws LoginException
    {
        // When login failed or was never called, commit is a no-op and the shared state is left
        // alone.
        if (!isLoggedIn()) return false;

        clearSharedState();
        // The check comes after the shared state is cleared, so a read-only Subject still gets
        // clearPass applied before the exception.
        if (subject.isReadOnly())
        {
            throw new LoginException("Subject is read only");
        }

        domainCreds.commitToSubject(subject);
        return true;
    }

    private EnterpriseUserPrincipal enterpriseLogin(String token, String _domain)
            throws LoginException
    {
        // An empty token is refused here, before the domain is resolved or the service is
        // contacted.
        if (token == null || token.length() == 0)
        {
            throw new EnterpriseFailedLoginException(i18n("token_required"));
        }

        if (_domain == null || _domain.length() == 0)
        {
            throw new EnterpriseFailedLoginException(i18n("domainname_required"));
        }

        /*
         * Attempt to resolve the domain name that this user is attempting to obtain credentials for
         */
        EnterpriseDomain enterpriseDomain;
        try
        {
            // A domain that cannot be resolved is reported as the service being unavailable, not
            // as a failed login.
            enterpriseDomain = EnterpriseDomainResolver.getInstance().resolve(_domain);
        } catch (EnterpriseDomainNotFoundException e)
        {
            throw new EnterpriseLoginServiceUnavailableException(i18n("domain_not_found", _domain),
                    e);
        }

        /*
         * Obtain default credentials for the Enterprise Domain
         */
        AuthenticationService kdc = AuthenticationService.getInstance();
        DomainCredentials _domainCreds;
        try
        {
            _domainCreds = kdc.authenticateNhs(token, enterpriseDomain.getCanonicalName(),
                    applicationName);
        } catch (LoginRefusedException le)
        {
            // Only reason codes 7 and 8 get their own message; any other refusal falls back to the
            // generic login_failed text.
            switch (le.getReasonCode())
            {
                case 7:
                    throw new EnterpriseFailedLoginException(i18n("invalid_message"), le);
                case 8:
                    throw new EnterpriseFailedLoginException(i18n("invalid_token", token), le);
                default:
                    throw new EnterpriseFailedLoginException(i18n("login_failed"), le);
            }
        } catch (AuthenticationException ae)
        {
            // Any other AuthenticationException is taken as a communication failure with the
            // resolved canonical domain.
            throw new EnterpriseLoginServiceUnavailableException(i18n("comm_failure",
                    enterpriseDomain.getCanonicalName()), ae);
        }

        // now we're logged in.
        domainCreds = _domainCreds;

        return domainCreds.getEnterpriseUserPrincipal();
    }

    private String extractDomain(String username)
    {
        // Everything after the first '@' is the domain, so "user@prod1" gives "prod1". Without an
        // '@' the whole value is the domain, and null stays null.
        int atIndex = username != null ? username.indexOf('@') : -1;
        if (atIndex > -1)
        {
            return username.substring(atIndex + 1, username.length());
        } else
        {
            return username;
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void initialize(Subject _subject, CallbackHandler _callbackHandler,
            Map<String, ?> _sharedState, Map<String, ?> options)
    {
        // The CallbackHandler may be null. login only needs it when the token or the domain still
        // has to be prompted for.
        if (_subject == null || _sharedState == null || options == null)
            throw new NullPointerException("Subject, sharedState, and options must be non-null");

        this.subject = _subject;
        this.callbackHandler = _callbackHandler;
        this.sharedState = (Map<String, Object>)_sharedState;

        useFirstPass = hasOption(options, USE_FIRST_PASS);
        tryFirstPass = hasOption(options, TRY_FIRST_PASS);
        storePass = hasOption(options, STORE_PASS);
        clearPass = hasOption(options, CLEAR_PASS);
        // A configured domain takes precedence over any domain found in the shared state or given
        // at the prompt.
        domain = options.get(DOMAIN_OPT) != null ? (String)options.get(DOMAIN_OPT) : null;

        /*
         * Allow the application to be specified as a Module Option
         */
        if (options.get(APPLICATION_NAME_OPTION) != null)
        {
            applicationName = (String)options.get(APPLICATION_NAME_OPTION);
        }
    }

    private boolean isLoggedIn()
    {
        return domainCreds != null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean login() throws LoginException
    {
        String token = null;

        // With tryFirstPass and missing values, execution falls through and prompts only for what
        // is still null.
        if (useFirstPass || tryFirstPass)
        {
            token = (String)sharedState.get(PASSWORD_KEY);
            // The domain field keeps whatever value is set here, so a later login on the same
            // instance reuses it and skips the shared state.
            domain = domain != null ? domain : extractDomain((String)sharedState.get(USERNAME_KEY));
            if (token == null || domain == null)
            {
                if (useFirstPass)
                {
                    throw new LoginException("useFirstPass option requires " + PASSWORD_KEY
                            + " and " + USERNAME_KEY + " to be set in shared state");
                }
            }
        }

        // Callbacks are built only for missing values. When only one value is missing, the array
        // handed to the handler holds just that callback.
        final PasswordCallback tokenCallback = token != null ? null : new PasswordCallback(
                i18n("token_prompt"), false);
        final NameCallback domainCallback = domain != null ? null : new NameCallback(
                i18n("domain_prompt"));
        if (token == null || domain == null)
        {
            Callback[] callbacks = tokenCallback == null ? new Callback[] {
                domainCallback
            } : domainCallback == null ? new Callback[] {
                tokenCallback
            } : new Callback[] {
                tokenCallback, domainCallback
            };

            try
            {
                callbackHandler.handle(callbacks);
            } catch (IOException e)
            {
                throw (LoginException)new LoginException(e.toString()).initCause(e);
            } catch (UnsupportedCallbackException e)
            {
                throw (LoginException)new LoginException(e.toString()).initCause(e);
            }
        }

        // If the handler leaves the password unset, getPassword returns null and the String
        // constructor throws a NullPointerException.
        token = token != null ? token : new String(tokenCallback.getPassword());
        domain = domain != null ? domain : extractDomain(domainCallback.getName());

        EnterpriseUserPrincipal principal = enterpriseLogin(token, domain);

        if (storePass)
        {
            if (!sharedState.containsKey(USERNAME_KEY))
            {
                // "_@" is a placeholder user part, so extractDomain in a later module yields just
                // the canonical domain name.
                sharedState.put(USERNAME_KEY, "_@" + principal.getCanonicalDomainName());
            }

            if (!sharedState.containsKey(PASSWORD_KEY))
            {
                // The token is stored only after enterpriseLogin succeeds, so a rejected token
                // never reaches the shared state.
                sharedState.put(PASSWORD_KEY, token);
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean logout() throws LoginException
    {
        if (!isLoggedIn())
        {
            return false;
        }

        try
        {
            // Removal from a read-only Subject is skipped, but the credentials are still
            // destroyed.
            if (!subject.isReadOnly())
            {
                domainCreds.removeFromSubject(subject);
            }

            try
            {
                domainCreds.destroyCredentials();
            } catch (DestroyFailedException e)
            {
                throw (LoginException)new LoginException(e.toString()).initCause(e);
            }
            return true;
        } finally
        {
            // Clearing the credentials in finally means logout reports false on later calls, even
            // when destroy failed.
            clean();
        }
    }
}
