/*
 * Exception for an interface that could not be found, keeping the interface name, domain and user
 * it was looked up for. All constructors funnel into two: one reads the canonical domain name and
 * user from a Connection, the other takes them as strings. Both build the same message text
 * through buildMessage.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.InterfaceNotFoundException;

/**
 * Enriched version of InterfaceNotFoundException with Arctic-specific information.
 */
final class ArcticInterfaceNotFoundException
	extends InterfaceNotFoundException
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String domain;
	private final String user;

	private static String buildMessage(String name, Connection connection, String addMessage)
	{
		return buildMessage(
				name,
				connection.getCanonicalDomainName(),
				connection.getUser(),
				addMessage);
	}

	/**
	 * Produces, for instance, "Call failure:  Could not find the interface: name = X, user = U,
	 * domain = D", followed by ", " and the extra text only when addMessage is non-null.
	 */
	private static String buildMessage(String name, String domain, String user, String addMessage)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Call failure:  Could not find the interface: name = ");
		buffer.append(name);
		buffer.append(", user = ");
		buffer.append(user);
		buffer.append(", domain = ");
		buffer.append(domain);
		if (addMessage != null)
		{
			buffer.append(", ");
			buffer.append(addMessage);
		}

		return buffer.toString();
	}

	ArcticInterfaceNotFoundException ( String name, Connection connection )
	{
		this(name, connection, null, null);
	}

	ArcticInterfaceNotFoundException(String name, String domain, String user)
	{
		this(name, domain, user, null);
	}

	ArcticInterfaceNotFoundException ( String name, Connection connection, Throwable cause ) {
		this(name, connection, null, cause);
	}

	ArcticInterfaceNotFoundException(
			String name, String domain, String user, Throwable cause)
	{
		this(name, domain, user, null, cause);
	}

	/**
	 * The connection is read both for the message and for the fields, so it must be non-null or a
	 * NullPointerException is thrown.
	 */
	ArcticInterfaceNotFoundException ( String name, Connection connection, String addMessage, Throwable cause ) {
		super (buildMessage(name, connection, addMessage), cause);
		this.name = name;
		this.domain = connection.getCanonicalDomainName();
		this.user = connection.getUser();
	}

	ArcticInterfaceNotFoundException(
			String name, String domain, String user, String addMessage,
			Throwable cause)
	{
		super(buildMessage(name, domain, user, addMessage), cause);
		this.name = name;
		this.domain = domain;
		this.user = user;
	}

	@Override
	public String getDomain ()
	{
		return this.domain;
	}

	@Override
	public String getName ()
	{
		return this.name;
	}

	@Override
	public String getUser ()
	{
		return this.user;
	}
}
