package com.ixravio.system.jaas.basic;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.Principal;

/**
 * This implementation of the {@link Principal} interface simply holds the username which
 * was given to a {@link BasicLoginModule}
 * 
 */
public final class BasicPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 8508447117436197270L;
    private final String name;
    
    /**
     * 
     * @param name The defined username. Must not be <tt>null</tt>
     */
    public BasicPrincipal(final String name)
    {
        if(name == null)
            throw new NullPointerException("name must not be null");
        this.name = name;
    }
    
    //securely initialize.
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Rejects streams that would bypass the constructor's null check, so name is never null.
        if(name == null)
            throw new InvalidObjectException("name is null");
    }
    
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public int hashCode()
    {
        // Consistent with equals, which compares only name.
        return 23 * name.hashCode();
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if( !(obj instanceof BasicPrincipal) )
            return false;
        else
            return ((BasicPrincipal)obj).name.equals(name);
    }
    
    @Override
    public String toString()
    {
        return "BasicPrincipal[name=" + name + "]";
    }
}
