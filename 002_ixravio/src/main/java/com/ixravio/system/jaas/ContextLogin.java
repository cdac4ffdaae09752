/*
 * Wraps a LoginContext as a Login: getSubject reads the context's subject, and logout delegates to
 * the context once, then drops it so later calls return null and do nothing.
 */
package com.ixravio.system.jaas;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A Login instance that performs a logout using the underlying
 * LoginContext.
 * 
 */
public final class ContextLogin implements Login{
    private LoginContext context;
    public ContextLogin(final LoginContext context) {
        this.context = context;
    }
    @Override
    public Subject getSubject() {
        return context == null ? null : context.getSubject();
    }
    @Override
    public void logout() throws LoginException {
        if( context != null )
            try{
                context.logout();
            }finally{
                // Cleared in finally, so even a failed logout leaves this login spent and a retry
                // does nothing.
                context = null;
            }
    }

    
    

}
