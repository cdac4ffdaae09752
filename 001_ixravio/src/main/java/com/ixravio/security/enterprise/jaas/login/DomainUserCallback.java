package com.ixravio.security.enterprise.jaas.login;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

/**
 * A Callback for use with the {@link DomainUserLoginModule}. The JAAS configuration must supply a
 * {@link javax.security.auth.callback.CallbackHandler} that recognizes instances of this class, and knows what to do
 * with them.
 * <p>
 * Client applications must use a callback handler that can handle Callback object of this type, in order to provide the
 * necessary information to the {@link DomainUserLoginModule}. See the
 * {@link javax.security.auth.callback.CallbackHandler} API docs for details.
 * 
 * @deprecated Use {@link javax.security.auth.callback.NameCallback} and
 * {@link javax.security.auth.callback.PasswordCallback} instead
 * 
 */
@Deprecated
public final class DomainUserCallback implements Callback, Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 6744542937321226854L;

    private String fUser;
    private String fDomain;
    private char[] fPassword;

    /**
     * Get the domain to be used when logging in.
     * 
     * @return the domain to be used when logging in; possibly null or empty.
     */
    public String getDomain() {
        return fDomain;
    }

    /**
     * Get a copy of the password.
     * <p>
     * As a security precaution, the caller <b>must</b> erase the content of the returned array as soon as possible,
     * i.e. in a finally block.
     * 
     * @return a copy of the password to use; possibly null.
     */
    public char[] getPassword() {
        // A copy is returned so that the caller wiping its array does not also wipe the stored
        // password.
        return (fPassword == null) ? null : fPassword.clone();
    }

    /**
     * Get the user name to be used when logging in.
     * 
     * @return the user name to be used when logging in; possibly null.
     */
    public String getUser() {
        return fUser;
    }

    /**
     * Set the domain to be used when logging in.
     *
     * @param domain domain to be used when logging in; possibly null or empty.
     */
    public void setDomain(String domain) {
        fDomain = domain;
    }

    /**
     * Set the password. Any previously stored password is wiped, and a copy of the given array is kept. As a security
     * precaution, the caller <b>must</b> erase the content of the array as soon as possible; i.e. in a finally block.
     * 
     * @param password password to be used when logging in; possibly null.
     */
    public void setPassword(char[] password) {
        // The old array is zeroed before it is replaced, so a second call does not leave the
        // earlier password in memory.
        if (fPassword != null) {
            for (int i = 0; i < fPassword.length; i++) {
                fPassword[i] = 0;
            }
        }
        // A copy is kept so that the caller can wipe its own array right after this call without
        // losing the stored value.
        fPassword = (password == null) ? null : password.clone();
    }

    /**
     * Set the user name to be used when logging in.
     *
     * @param user user name to be used when logging in.
     */
    public void setUser(String user) {
        fUser = user;
    }
}
