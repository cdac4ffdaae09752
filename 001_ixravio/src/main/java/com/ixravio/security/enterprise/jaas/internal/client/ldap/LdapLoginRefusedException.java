/*
 * An LDAP login refusal that carries the numeric reason code chosen by DefaultLdapAuthenticator.
 */
package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;

import javax.naming.NamingException;

class LdapLoginRefusedException extends LoginRefusedException {

	private static final long serialVersionUID = 3031880293246684583L;

	/**
	 * For example, code -1 with the explanation "x" gives "reasonCode=-1; x"; with a null cause
	 * the message is just "reasonCode=-1".
	 */
	private static String message(int reasonCode, NamingException cause) {
		return "reasonCode=" + reasonCode + (cause != null ? "; " + cause.getExplanation() : "");
	}

	private final int reasonCode;

	LdapLoginRefusedException(int reasonCode, NamingException cause) {
		super(message(reasonCode, cause), cause);
		this.reasonCode = reasonCode;
	}

	@Override
	public int getReasonCode() {
		return this.reasonCode;
	}

}
