package com.ixravio.system.jaas.basic;

import java.util.Arrays;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

public final class PasswordCredential implements Destroyable
{
    /**
     * A null password is the destroyed state that isDestroyed reports.
     */
    private char[] password; //not final, destroy() nulls it
    private final String username;
    
    /**
     * Credential containing relevant login information
     * @param username
     * @param password
     */
    public PasswordCredential(final String username, final char[] password)
    {
        if(username == null)
            throw new NullPointerException("username must not be null.");
        if(password == null)
            throw new NullPointerException("password must not be null.");
            
        this.username = username;
        //Always defensive copy the user's password
        this.password = new char[password.length];
        // Copied so the caller clearing its own array does not change this credential.
        System.arraycopy(password, 0, this.password, 0, password.length);
    }
    
    /**
     * Retrieves the contained password value.
     * @return A copy of the underlying password, so as not to worry about
     * mutation of the underlying password.
     */
    public synchronized char[] getPassword()
    {
        if(isDestroyed())
            throw new IllegalStateException("password has been destroyed.");
        return password.clone();
    }
    
    public String getUsername()
    {
        if(isDestroyed())
            throw new IllegalStateException("password has been destroyed.");
        return username;
    }

    @Override
    public synchronized void destroy() throws DestroyFailedException
    {
        //overwrite the password before dropping it
        Arrays.fill(password, ' ');
        this.password = null;
    }

    @Override
    public synchronized boolean isDestroyed()
    {
        return password == null;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if( !(obj instanceof PasswordCredential) )
            return false;
        else
        {
            final PasswordCredential that = (PasswordCredential)obj;
            if(!username.equals(that.username))
                return false;
            final char[] contents;
            // Locks are taken one after another, never nested, so two threads comparing each other
            // cannot deadlock.
            synchronized(that)
            {
                //copy the other password so it cannot disappear while comparing
                if(that.password == null)
                    contents = null;
                else{
                    contents = new char[that.password.length];
                    System.arraycopy(that.password, 0, contents, 0, contents.length);
                }
            }
            synchronized(this)
            {
                // A destroyed credential (null) equals only another destroyed one with the same
                // username.
                return Arrays.equals(this.password, contents);//same lengths and equality comparison
            }
        }
    }
    
    
    @Override
    public synchronized int hashCode()
    {
        // A destroyed credential's password hashes to 0, so its hash is 0 and changes once
        // destroyed.
        return 17 * username.hashCode() * Arrays.hashCode(password);
    }
    
    @Override
    public String toString()
    {
        //don't print out the password
        return "PasswordCredential[username=" + username + "]";
    }
}
