package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * Signals that no LDAP server of the domain could carry out an operation, or that a server failed
 * it for a reason other than the user's credentials.
 */
public class LdapServiceException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public LdapServiceException(String message) {
		super(message);
	}

	public LdapServiceException(Throwable cause) {
		super(cause);
	}
}
