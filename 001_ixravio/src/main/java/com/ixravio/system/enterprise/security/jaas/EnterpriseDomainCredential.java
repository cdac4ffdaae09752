package com.ixravio.system.enterprise.security.jaas;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Attributes associated with an enterprise domain.
 *
 */
public final class EnterpriseDomainCredential {
	/**
	 * Single-use builder: after build() every further call throws IllegalStateException.
	 */
	public static final class Builder {
		private final String canonicalDomainName;
		/**
		 * Raw collection of EnterpriseAttribute; handed to the credential, so it must not be
		 * touched after build().
		 */
		private final Collection attributes = new ArrayList();
		private boolean built = false;

		/**
		 * Check the builder status to ensure that it has not yet been used to build an <code>EnterpriseDomainCredential</code>.
		 */
		private void checkBuilt() {
			// Guards against adding to a list the built credential already wraps.
			if (built) {
				throw new IllegalStateException(
					"The target object has been constructed so this builder instance is no longer valid."
				);
			}
		}

		/**
		 * Create a new builder instance for building fully initialized <code>EnterpriseDomainCredential</code> objects.
		 *
		 * @param canonicalDomainName the canonical name of the enterprise domain.
		 */
		public Builder(final String canonicalDomainName) {
			super();
			if (canonicalDomainName == null) {
				throw new NullPointerException("Domain name must not be null.");
			}
			this.canonicalDomainName = canonicalDomainName;
		}

		/**
		 * Associate an enterprise attribute with the <code>EnterpriseDomainCredential</code> being built.
		 *
		 * @param namespace the namespace for the attribute.
		 * @param name the name of the attribute.
		 * @param value the value of the attribute.
		 * @return the builder instance.
		 */
		public Builder add(final URI namespace, final String name, final String value) {
			checkBuilt();
			// Namespace, name and value are not checked here for null.
			this.attributes.add(new EnterpriseAttribute(namespace, name, value));
			return this;
		}

		/**
		 * Create and return the configured <code>EnterpriseDomainCredential</code> object.
		 *
		 * Once this method is called, the builder object can no longer be used.
		 *
		 * @return the created <code>EnterpriseDomainCredential</code> object.
		 */
		public EnterpriseDomainCredential build() {
			checkBuilt();
			// Set before construction so the shared attribute list cannot be changed through this
			// builder afterwards.
			this.built = true;
			return new EnterpriseDomainCredential(this.canonicalDomainName, this.attributes);
		}
	}

	private final String canonicalDomainName;
	private final Collection attributes;

	/**
	 * Create a new instance.
	 *
	 * @param canonicalDomainName the canonical name of the domain; must not be null.
	 * @param attributes a collection of the attributes for this domain; must not be null.
	 */
	private EnterpriseDomainCredential(final String canonicalDomainName, final Collection attributes) {
		super();
		this.canonicalDomainName = canonicalDomainName;
		// Read-only view over the builder's list; no copy is made.
		this.attributes = Collections.unmodifiableCollection(attributes);
	}

	/**
	 * Get the canonical domain name for this domain.
	 *
	 * @return the canonical domain name.  Will not be null.
	 */
	public String getCanonicalDomainName() {
		return this.canonicalDomainName;
	}

	/**
	 * Get all attributes for this domain.
	 *
	 * @return a collection of all attributes probably of type <code>EnterpriseAttribute</code>.  May be empty but will not be null.
	 */
	public Collection getAttributes() {
		return this.attributes;
	}

	/**
	 * Get all attributes for this domain with the given namespace.
	 *
	 * @param namespace the namespace used to filter the returned values; must not be null.
	 * @return a collection of all attributes probably of type <code>EnterpriseAttribute</code> with the given namespace.  May be empty but will not be null.
	 */
	public Collection getAttributes(final URI namespace) {
		if (namespace == null) {
			throw new NullPointerException("namespace parameter must not be null.");
		}

		final List results = new ArrayList();
		for (final Iterator it = this.attributes.iterator(); it.hasNext();) {
			// Every attribute is cast to EnterpriseAttribute; any other element type would raise
			// ClassCastException.
			final EnterpriseAttribute attribute = (EnterpriseAttribute) it.next();

			// Matched with URI.equals, so namespaces must be equal exactly, not just equivalent.
			if (namespace.equals(attribute.getNamespace())) {
				results.add(attribute);
			}
		}

		return Collections.unmodifiableList(results);
	}

	/**
	 * Get all attributes for this domain with the given namespace and name.
	 *
	 * @param namespace the namespace used to filter the returned values; must not be null.
	 * @param name the name of the attributes used to filter the returned values; must not be null.
	 * @return a collection of all attributes probably of type <code>EnterpriseAttribute</code> in the given namespace with the given name.  May be empty but will not be null.
	 */
	public Collection getAttributes(final URI namespace, final String name) {
		if (namespace == null) {
			throw new NullPointerException("namespace parameter must not be null.");
		}
		if (name == null) {
			throw new NullPointerException("name parameter must not be null.");
		}

		final List results = new ArrayList();
		for (final Iterator it = this.attributes.iterator(); it.hasNext();) {
			final EnterpriseAttribute attribute = (EnterpriseAttribute) it.next();

			// Name matching is case-sensitive, unlike the domain lookups in Subjects.
			if (namespace.equals(attribute.getNamespace()) && name.equals(attribute.getName())) {
				results.add(attribute);
			}
		}

		return Collections.unmodifiableList(results);
	}
}
