package com.ixravio.system.jaas;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

/**
 * Represents the result of a login operation, from which a caller may access the resulting <code>Subject</code> or
 * call {@link #logout()} to logout.
 * 
 */
public interface Login {
    /**
     * Returns the result of the login operation.
     * @return The subject resulting from logging in via the {@link LoginManager}. If there was no
     * subject created upon logging in, then <tt>null</tt> is returned.
     */
    public Subject getSubject();
    /**
     * Performs a logout of the credentials cached by the underlying {@link LoginManager}.
     */
    public void logout() throws LoginException;
}
