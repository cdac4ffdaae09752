package com.ixravio.system.jaas;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * This implementation of the {@link LoginManager} interface
 * simply performs the login, with no caching.
 * 
 */
public class SimpleLoginManager implements LoginManager {
    //data to create the context
    private final String name;
    private final Configuration config;
    public SimpleLoginManager(final String name, final Configuration config) {
        this.name = name;
        this.config = config;
    }
    
    @Override
    public Login login(Subject subject,
            CallbackHandler callback) throws LoginException {
        // Null handler is rejected before any context is built.
        if( callback == null )
            throw new IllegalArgumentException("LoginHandler must not be null.");
        if( subject == null )
            subject = new Subject();
        //just do the login here.
        final LoginContext context = new LoginContext(name, subject, callback, config);
        context.login();
        // Logout goes straight to this context; nothing is shared between logins.
        return new ContextLogin(context);
    }

    @Override
    public Login login(final CallbackHandler callback) throws LoginException {
        return login(null, callback);
    }

}
