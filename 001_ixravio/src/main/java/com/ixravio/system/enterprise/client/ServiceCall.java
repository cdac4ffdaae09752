package com.ixravio.system.enterprise.client;

/**
 * A named remote call bound to a connection and a delegate.
 */
public interface ServiceCall
{
	public String getName ();

    public ServiceDelegate getDelegate ();

    public Connection getConnection ();

    public Object call ()
        throws DomainCallException;
}
