package com.ixravio.system.enterprise.messaging.interfaces;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ExchangePattern;

/**
 * This class defines a single interface.
 */
public final class Interface 
{
    private final long id;
    private final String name;
    private final String service;
    private final ExchangePattern exchangePattern;
    private final StructDeclaration request;
    private final StructDeclaration reply;
    
    /**
     * Constructs a fully populated interface
     * 
     * @param id The id of the interface
     * @param name The name of the interface. Must not be <code>null</code>
     * @param service The name of the service. Must not be <code>null</code>
     * @param exchangePattern The exchange pattern. Must not be <code>null</code>
     * @param request The request declaration. Must not be <code>null</code>
     * @param reply The reply declaration. Can be <code>null</code>
     * @throws NullPointerException if name, service, exchangePattern or request is <code>null</code>
     */
    public Interface(long id, String name, String service, ExchangePattern exchangePattern, StructDeclaration request, 
                     StructDeclaration reply) 
    {
        // All required arguments are checked before any field is assigned, so a partly built
        // instance is never visible.
        if (name == null) 
        {
            throw new NullPointerException("name must not be null");
        }
        if (service == null) 
        {
            throw new NullPointerException("service must not be null");
        }
        if (exchangePattern == null) 
        {
            throw new NullPointerException("exchangePattern must not be null");
        }
        if (request == null) 
        {
            throw new NullPointerException("request must not be null");
        }

        this.id = id;
        this.name = name;
        this.service = service;
        this.exchangePattern = exchangePattern;
        this.request = request;
        // Reply may be null, so callers of getReply must handle that case.
        this.reply = reply;
    }

    /**
     * Returns the unique identifier for this interface.
     * @return the id of the interface
     */
    public long getId() 
    {
        return id;
    }

    /**
     * Returns the name of the interface.
     * @return the name of the interface
     */
    public String getName() 
    {
        return name;
    }

    /**
     * Returns the name of the service.
     *
     * @return the service which provides this interface
     */
    public String getService() 
    {
        return service;
    }

    /**
     * Returns the request of the interface.
     * @return the request of the interface
     */
    public StructDeclaration getRequest() 
    {
        return request;
    }

    /**
     * Returns the reply of the interface.
     * @return the reply of the interface, possibly <code>null</code>
     */
    public StructDeclaration getReply() 
    {
        return reply;
    }

    /**
     * Returns the exchange pattern of the interface.
     * @return the exchange pattern of the interface
     */
    public ExchangePattern getExchangePattern() 
    {
        return exchangePattern;
    }
}
