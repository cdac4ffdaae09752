package com.ixravio.security.enterprise.jaas.login;

import com.gemplus.gemauth.api.GATicket;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Callback handler that supplies a {@link GATicket} token as the password and a domain-qualified name.
 */
public class EnterpriseNhsCallbackHandler implements CallbackHandler {

    private String token;
    private String domain;
    private GATicket gaTicket;
    /**
     * The System property is read only when no domain was supplied to the constructor.
     */
    private static final String NHS_PROP_DOMAIN = "com.ixravio.security.enterprise.domain";

    /**
     * Constructs a new instance of {@link EnterpriseNhsCallbackHandler} with a
     * <code>null</code> token and domain.
     *
     * These values will be fetched when the callbacks are handled.
     */
    public EnterpriseNhsCallbackHandler() {
        // Both values start as null, so each is fetched lazily the first time its callback is
        // handled.
        this(null, null);
    }

    /**
     * Constructs a new instance of {@link EnterpriseNhsCallbackHandler} with
     * the specified user token and domain.
     *
     * @param tokenId
     *            The token, <code>null</code> to fetch it when the callbacks
     *            are handled.
     * @param domain
     *            The domain name, <code>null</code> to read it from a System
     *            property when the callbacks are handled.
     */
    public EnterpriseNhsCallbackHandler(String tokenId, String domain) {
        token = tokenId;
        this.domain = domain;
    }

    private void fetchDomain() {
        // A missing property becomes an empty domain, which gives the name "_@";
        // EnterpriseLoginModule rejects that as not qualified.
        domain = System.getProperty(NHS_PROP_DOMAIN) != null
                ? System.getProperty(NHS_PROP_DOMAIN) : "";
    }

    private void fetchToken() throws Exception {
        gaTicket = new GATicket();
        // The fetched token is kept in the field, so later calls reuse it and do not fetch a new
        // ticket.
        token = gaTicket.getTicket();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(Callback[] callbacks)
            throws java.io.IOException, UnsupportedCallbackException {
        int len = callbacks.length;
        for (int i = 0; i < len; i++) {
            if (callbacks[i] instanceof PasswordCallback) {
                if (token == null) {
                    try {
                        fetchToken();
                    } catch (Exception e) {
                        // Any fetch failure is wrapped in an IOException, the only checked failure
                        // that handle may throw apart from UnsupportedCallbackException.
                        throw (IOException) new IOException(e.toString()).initCause(e);
                    }
                }
                ((PasswordCallback) callbacks[i]).setPassword(token.toCharArray());
            } else if (callbacks[i] instanceof NameCallback) {
                if (domain == null) {
                    fetchDomain();
                }
                ((NameCallback) callbacks[i]).setName("_@" + domain);
            } else if (callbacks[i] != null) {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
