package com.ixravio.security.auditing.data;

import java.io.Serializable;

/**
 * The outcome of an audited event, as a numeric code; 0 is success.
 */
public final class Status implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The event succeeded.
	 */
	public static final Status SUCCESS = new Status(0);

	private final int code;

	public Status(int code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return String.valueOf(code);
	}
}
