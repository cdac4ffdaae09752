package com.ixravio.system.enterprise.security.jaas;

import com.ixravio.system.enterprise.messaging.internal.util.CaseInsensitiveString;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.Principal;

/**
 * Principal identifying an authenticated user in a specific domain.
 *
 */
public final class DomainPrincipal implements Principal, Serializable {
	/**
	 * Fixed so that serialized forms stay compatible; change only with a deliberate format break.
	 */
	private static final long serialVersionUID = -2063168894747712150L;
	private static final int HASH_PRIME = 4001;
	private final String name;
	private final String domain;

	/**
	 * Create a new DomainPrincipal instance.
	 * @param name a non-null <code>String</code> containing the name of the user.
	 * @param domain a non-null <code>String</code> containing the name of the domain.
	 */
	public DomainPrincipal(final String name, final String domain) {
		if (name == null) {
			throw new NullPointerException("name");
		}
		if (domain == null) {
			throw new NullPointerException("domain");
		}
		// Only unqualified domain names are accepted, e.g. "CORP" passes and "corp.example.com" is
		// rejected.
		DomainNameValidator.validateNameIsUnqualified(domain);
		this.name = name;
		this.domain = domain;
	}

	/**
	 * Get the name of this principal.
	 * 
	 * @return the name of this principal.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the name of the domain.
	 * 
	 * @return the name of the domain.
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Compare this DomainPrincipal to the specified object.
	 * 
	 * Two instances are equal if both are instances of DomainPrincipal and both
	 * have the same name and domain (case-insensitive comparison).
	 * 
	 * @return true if principal is equivalent to this object.
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof DomainPrincipal)) return false;
		final DomainPrincipal dp = (DomainPrincipal) obj;
		// Case-insensitive on both parts, so "Bob"@"CORP" equals "bob"@"corp".
		return 
			CaseInsensitiveString.equalsIgnoreCase(this.name, dp.getName()) &&
			CaseInsensitiveString.equalsIgnoreCase(this.domain, dp.getDomain());
	}

	/**
	 * Get an integer hash of the object.
	 * 
	 * @return the hash
	 */
	public int hashCode() {
		// Must stay consistent with equals: hashes ignore case just as the comparison does.
		return CaseInsensitiveString.hashCodeIgnoreCase(this.name) + (HASH_PRIME * CaseInsensitiveString.hashCodeIgnoreCase(this.domain));
	}

	/**
	 * Get a string representation of this object.
	 * 
	 * @return the current DomainPrincipal instance as a string.
	 */
	public String toString() {
		return this.name + "@" + this.domain;
	}

	/**
	 * Perform consistency check on deserialized object.
	 * @serial
	 */
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (this.name == null) {
			throw new InvalidObjectException("name is null");
		}
		if (this.domain == null) {
			throw new InvalidObjectException("domain is null");
		}
	}
}
