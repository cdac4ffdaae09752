package com.ixravio.system.enterprise.security.jaas;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;

public class EnterpriseUserPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 1768875463986153349L;

	private final String username;
	/**
	 * Transient: only username is serialized, and readResolve derives these parts again.
	 */
	private final transient String rawUsername;
	private final transient String domainName;

	public EnterpriseUserPrincipal(final String username) {
		super();

		if (username == null) {
			throw new NullPointerException("username must not be null.");
		}

		final int atIndex = username.indexOf('@');
		if (atIndex == -1) {
			throw new IllegalArgumentException("Username must be in the username@domainname format: " + username);
		}

		if (username.indexOf('.', atIndex) == -1) {
			throw new IllegalArgumentException("Username must include a qualified domain name: " + username);
		}

		this.username = username.toLowerCase(Locale.US);

		this.rawUsername = this.username.substring(0, atIndex);
		this.domainName = this.username.substring(atIndex + 1);
	}

	/**
	 * Get the name of the user.
	 *
	 * @return the fully qualified username of the user.
	 */
	public String getName() {
		return this.username;
	}

	/**
	 * Get the canonical name for the domain for this user.
	 *
	 * @return the canonical name for the domain containing this user.
	 */
	public String getCanonicalDomainName() {
		return this.domainName;
	}

	/**
	 * Get the simple username without any domain suffix.
	 *
	 * @return the username used to authenticate the user.  This is not necessarily sufficient to disambiguate the user in distributed systems.
	 */
	public String getUserName() {
		return this.rawUsername;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return 23 * this.username.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.security.Principal#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof EnterpriseUserPrincipal)) return false;

		return ((EnterpriseUserPrincipal) obj).username.equals(this.username);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.username;
	}

	/**
	 * Required because the transient fields are null after default deserialization; the
	 * constructor also revalidates.
	 */
	private Object readResolve() {
		return new EnterpriseUserPrincipal(this.username);
	}
}
