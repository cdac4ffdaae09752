/*
 * Checked security exception signalling a bad credential, with constructors that attach an
 * optional message and cause.
 */
package com.ixravio.system.enterprise.security.messaging;

import java.security.GeneralSecurityException;

/**
 * Exception thrown when an invalid credential is retrieved.
 *
 */
public class InvalidCredentialsException extends GeneralSecurityException
{
	private static final long serialVersionUID = 918658761748705700L;

	public InvalidCredentialsException()
	{
		// nothing to do
	}

	public InvalidCredentialsException(String msg, Throwable e)
	{
		super(msg);
		// The cause can be set only once, so a later initCause call on this instance throws
		// IllegalStateException.
		initCause(e);
	}

	public InvalidCredentialsException(String msg)
	{
		super(msg);
	}

	public InvalidCredentialsException(Throwable e)
	{
		// No message is set here, so getMessage returns null rather than the cause's text.
		initCause(e);
	}

}
