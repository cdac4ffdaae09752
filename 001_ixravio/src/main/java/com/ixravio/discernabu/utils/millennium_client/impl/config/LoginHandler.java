package com.ixravio.discernabu.utils.millennium_client.impl.config;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the login module's callbacks with the user, password and domain set on it. The login
 * context asks it only during login, so values set after construction are the ones used.
 */
public class LoginHandler implements CallbackHandler {
    private String username;
    private String password;
    private String domain;

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                // The login module expects the name qualified as user@domain.
                ((NameCallback) callback).setName(username + "@" + domain);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password.toCharArray());
            } else if (callback != null && !(callback instanceof TextOutputCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
