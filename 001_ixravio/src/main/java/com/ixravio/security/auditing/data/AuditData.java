package com.ixravio.security.auditing.data;

import java.io.Serializable;

/**
 * A named value recorded with an audit event, such as the user's role or the source of the event.
 */
public final class AuditData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	private final Object value;

	/**
	 * Creates an audit datum.
	 *
	 * @param name the type key of the datum
	 * @param value its value, a String, Number or Date
	 * @return the datum
	 */
	public static AuditData create(String name, Object value)
	{
		return new AuditData(name, value);
	}

	private AuditData(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the value as text
	 */
	public String asString()
	{
		return String.valueOf(value);
	}

	@Override
	public String toString()
	{
		return name + '=' + value;
	}
}
