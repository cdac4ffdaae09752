package com.ixravio.system.enterprise.security.messaging;

import java.security.GeneralSecurityException;

/**
 * Exception thrown when an invalid token is retrieved.
 *
 */
public class InvalidTokenException extends GeneralSecurityException
{
	private static final long serialVersionUID = 303772033278311313L;

	public InvalidTokenException()
	{
		// nothing to do
	}

	public InvalidTokenException(String msg, Throwable e)
	{
		super(msg);
		// The cause is attached separately because the superclass is built with the message only.
		initCause(e);
	}

	public InvalidTokenException(String msg)
	{
		super(msg);
	}

	public InvalidTokenException(Throwable e)
	{
		// No message is set here, so getMessage() returns null even though a cause is present.
		initCause(e);
	}
	
}
