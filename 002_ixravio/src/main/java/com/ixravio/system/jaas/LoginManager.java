package com.ixravio.system.jaas;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * The LoginManager interface provides an abstraction on
 * top of the {@link javax.security.auth.login.LoginContext} class.
 * 
 */
public interface LoginManager {
    /**
     * Same as passing a null subject, in which case a new one is created.
     */
    public Login login(CallbackHandler callback) throws LoginException;
    public Login login(Subject subject, CallbackHandler callback) throws LoginException;
}
