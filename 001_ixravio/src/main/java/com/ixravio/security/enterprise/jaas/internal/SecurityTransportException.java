/*
 * Wraps a messaging TransportException as an AuthenticationException, keeping it as the cause, so
 * security callers handle a single failure type.
 */
package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.TransportException;

public class SecurityTransportException extends AuthenticationException {
	private static final long serialVersionUID = 7431605138078750649L;

	public SecurityTransportException(TransportException cause) {
		super(cause);
	}
}
