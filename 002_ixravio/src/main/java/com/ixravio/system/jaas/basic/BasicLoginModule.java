/*
 * A JAAS LoginModule that takes a username and password either from the shared state map or by
 * prompting the CallbackHandler, and turns them into a BasicPrincipal and a PasswordCredential.
 * initialize must run first to supply the subject, handler, shared state and options. login then
 * builds the principal and credential, and commit adds them to the subject. logout removes them
 * again and wipes the password, while abort discards them without touching the subject. The
 * principal and credential fields are set and cleared together, and that pair is the module's
 * whole logged-in state.
 */
package com.ixravio.system.jaas.basic;

import com.ixravio.system.exception.ExtendedFailedLoginException;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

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
 * This is a <tt>LoginModule</tt> implementation that simply takes the name and password from an underlying 
 * <tt>CallbackHandler</tt> and stores it as a {@link PasswordCredential} within the authenticated <tt>Subject</tt>.
 * 
 * 
 */
public class BasicLoginModule implements LoginModule{
    
    /**
     * Option names read from the options map; each counts as set only when its value is a String
     * that Boolean.parseBoolean reads as true.
     */
    private static final String USE_FIRST_PASS = "useFirstPass";
    private static final String TRY_FIRST_PASS = "tryFirstPass";
    private static final String STORE_PASS = "storePass";
    private static final String CLEAR_PASS = "clearPass";
    /**
     * Keys under which the username and password are shared with other modules in the shared state
     * map.
     */
    private static final String USERNAME_KEY = "javax.security.auth.login.name";
    private static final String PASSWORD_KEY = "javax.security.auth.login.password";
    
    
    
    /*
     * This implementation is not thread-safe.
     */
    private Subject subject;
    private CallbackHandler callbackHandler;
    private Map<String, Object> sharedState;
    private Map<String, Object> options;
    
    private Principal principal;
    private PasswordCredential credential;
    
    
    private boolean isLoggedIn()
    {
        //logged in needs to be consistently true (all principal related stuff is set) or false (null).
        final boolean loggedIn = (principal != null);
        // Both fields are assigned together in login and nulled together in abort and logout, so
        // one being null without the other means that pairing was broken.
        assert ((principal == null && credential == null) || (principal != null && credential != null));
        return loggedIn;
    }
    
    
    
    private boolean hasOption(final String option)
    {
        // A missing option gives null, which parseBoolean reads as false; a non-String value
        // throws ClassCastException here.
        final String value = (String)options.get(option);
        return Boolean.parseBoolean(value);
    }
    
    
    @Override
    public boolean abort() throws LoginException {
        if( !isLoggedIn() )
            return false;
        else
        {
            principal = null;
            //Ensure clean-up of credentials
            try {
                credential.destroy();
            } catch (DestroyFailedException e) { 
                // PasswordCredential.destroy as shown never throws, so a failure here is reported
                // as an AssertionError rather than a LoginException.
                throw new AssertionError(e);
            }
            credential = null;
            return true;
        }
    }
    
    
    @Override
    public boolean commit() throws LoginException {
        // Returns false when login did not succeed, so this module adds nothing to the subject.
        if( !isLoggedIn() )
            return false;
        
        //add principal and credentials
        subject.getPrincipals().add(principal);
        subject.getPrivateCredentials().add(credential);
        return true;
    }
    
    
    @Override
    public void initialize(final Subject subject, final CallbackHandler callbackHandler, 
            final Map<String, ?> sharedState, final Map<String, ?> options) {
        //None of these parameters may be null.
        if(subject == null || callbackHandler == null || sharedState == null || options == null)
            throw new NullPointerException("All parameters must be non-null");
        else
        {
            this.subject = subject;
            this.callbackHandler = callbackHandler;
            // Unchecked casts let login write String and char[] values into the shared state; the
            // maps are kept, not copied.
            this.sharedState = (Map<String,Object>)sharedState;
            this.options = (Map<String, Object>)options;
        }
    }
    
    
    
    @Override
    public boolean login() throws LoginException {
        //tryFirstPass and useFirstPass take the credentials from the shared state
          
        String username = null;
        char[] password = null;
        
        // With useFirstPass or tryFirstPass, credentials come first from shared state, for example
        // left there by an earlier module with storePass.
        if(hasOption(USE_FIRST_PASS) || hasOption(TRY_FIRST_PASS))
        {
            username = (String) sharedState.get(USERNAME_KEY);
            final Object sharedPassword = sharedState.get(PASSWORD_KEY);
            if(sharedPassword != null)
            {
                // A shared password may be a char[] or a String; any other type throws
                // ClassCastException.
                password = (sharedPassword instanceof char[]) ? (char[])sharedPassword :
                    ((String)sharedPassword).toCharArray();
            }
        }
        
        if(username == null || password == null)
        {
           // Only useFirstPass forbids falling back to the handler; with tryFirstPass or no
           // option, both values are prompted for, replacing any shared username.
           if(hasOption(USE_FIRST_PASS))
           {
               //we must bail because underlying shared password not available
               throw new LoginException("useFirstPass option requires " + USERNAME_KEY + " and " + 
                       PASSWORD_KEY + " to be set in shared state");
           }
           
           final NameCallback nameCallback = new NameCallback("Username");
           final PasswordCallback passwordCallback = new PasswordCallback("Password", false);

           final Callback[] callbacks = new Callback[]{nameCallback, passwordCallback};
           
           try {
               callbackHandler.handle(callbacks);
           } catch (IOException e) {
               throw new ExtendedFailedLoginException(e);
           } catch (UnsupportedCallbackException e) {
               throw new ExtendedFailedLoginException(e);
           }  
           
           //acquire username + password
           username = nameCallback.getName();
           password = passwordCallback.getPassword();
           //clear password in callback now that we have possession.
           passwordCallback.clearPassword();
        }
        
        if(username == null)
           throw new LoginException("Username must be set");
        if(password == null)
            throw new LoginException("Password must be set");
        
        this.principal = new BasicPrincipal(username);
        // PasswordCredential copies the array, so later changes to password, including a
        // shared-state array, do not reach the credential.
        this.credential = new PasswordCredential(username, password);
        
        //potentially update the shared state
        if(hasOption(STORE_PASS))
        {
            // Existing shared values win: with storePass, a key already set by another module is
            // not overwritten.
            if(!sharedState.containsKey(USERNAME_KEY))
                sharedState.put(USERNAME_KEY, username);
            if(!sharedState.containsKey(PASSWORD_KEY))
                sharedState.put(PASSWORD_KEY, password);
        }
        //remove the shared credentials if clearPass
        if(hasOption(CLEAR_PASS))
        {
            // clearPass runs after storePass, so with both set the keys end up removed, even ones
            // stored by other modules.
            sharedState.remove(USERNAME_KEY);
            sharedState.remove(PASSWORD_KEY);
        }
        
        
        return true;
    }
    
    
    @Override
    public boolean logout() throws LoginException {

        if( !isLoggedIn() )
            return false;
        else
        {
            //remove the principal and credential added by commit
            final Set<Principal> principals = subject.getPrincipals();
            principals.remove(principal);
            //remove credentials
            final Set<Object> credentials = subject.getPrivateCredentials();
            credentials.remove(credential);
            //Ensure there's no stored credentials
            try {
                // Destroying overwrites the password with spaces, so any reference still held to
                // this credential can no longer read it.
                credential.destroy();
            } catch (DestroyFailedException e) {
                throw new AssertionError(e);
            }
            principal = null;
            credential = null;
            return true;
        }
    }

}
