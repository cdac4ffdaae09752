package com.ixravio.system.jaas.basic;

import java.io.Serializable;
import java.security.Principal;

/**
 * A singleton implementation of {@link Principal}
 * which is supposed to represent an anonymous login.
 * 
 */
public final class AnonymousPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 8855928203857880901L;
    
    /**
     * The singleton instance. 
     */
    public static final AnonymousPrincipal INSTANCE = new AnonymousPrincipal();
    
    
    /**
     * Private so INSTANCE is the only instance created by construction.
     */
    private AnonymousPrincipal()
    {
        
    }
    
    @Override
    public String getName()
    {
        return "anonymous";
    }
    
    /**
     * Retrieves the singleton instance.
     */
    private Object readResolve()
    {
        // Deserialization returns INSTANCE, so identity comparison with it stays valid.
        return INSTANCE;
    }
    
    @Override
    public String toString()
    {
        return "AnonymousPrincipal";
    }
}
