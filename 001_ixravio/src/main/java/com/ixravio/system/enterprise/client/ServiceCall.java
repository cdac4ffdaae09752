/*
 * Names a service call that has a delegate and a connection; call produces a T or throws
 * DomainCallException.
 */
package com.ixravio.system.enterprise.client;

public interface ServiceCall<T>
{
	public String getName ();

    public ServiceDelegate<T> getDelegate ();

    public Connection getConnection ();

    public T call ()
        throws DomainCallException;
}
