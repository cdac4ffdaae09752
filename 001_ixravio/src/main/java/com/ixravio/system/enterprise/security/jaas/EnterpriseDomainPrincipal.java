package com.ixravio.system.enterprise.security.jaas;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;

/**
 * Enterprise domain identified by a qualified name stored in lower case.
 */
public class EnterpriseDomainPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 4289450046828223942L;

	private final String domainName;

	public EnterpriseDomainPrincipal(final String domainName) {
		super();

		if (domainName == null) {
			throw new NullPointerException("username must not be null.");
		}

		// Requires at least one dot, e.g. "corp" is rejected and "corp.example.com" is accepted.
		if (domainName.indexOf('.') == -1) {
			throw new IllegalArgumentException("Domain name must be qualified: " + domainName);
		}

		// Lowercased with the US locale so that equals and hashCode are case-insensitive in effect
		// and independent of the default locale.
		this.domainName = domainName.toLowerCase(Locale.US);
	}

	/**
	 * Get the name of the enterprise domain.
	 *
	 * @return the fully qualified name of the domain managed by this enterprise domain.
	 */
	public String getName() {
		return this.domainName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return 23 * this.domainName.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.security.Principal#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof EnterpriseDomainPrincipal)) return false;

		return ((EnterpriseDomainPrincipal) obj).domainName.equals(this.domainName);
	}

	/**
	 * Rebuilds through the constructor so that deserialized data passes the same validation and
	 * normalization.
	 */
	private Object readResolve() {
		return new EnterpriseDomainPrincipal(this.domainName);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.domainName;
	}
}
