package com.ixravio.system.enterprise.security.jaas;

import java.io.Serializable;
import java.net.URI;

/**
 * One named value of an enterprise domain credential, such as a privilege or a restriction,
 * within its namespace.
 */
public final class EnterpriseAttribute implements Serializable {
	private static final long serialVersionUID = 1L;
	private final URI namespace;
	private final String name;
	private final String value;

	/**
	 * Create a new attribute.
	 * @param namespace the namespace of the attribute.
	 * @param name the name of the attribute.
	 * @param value the value of the attribute.
	 */
	public EnterpriseAttribute(final URI namespace, final String name, final String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	/**
	 * Get the namespace of the attribute.
	 * @return the namespace.
	 */
	public URI getNamespace() {
		return namespace;
	}

	/**
	 * Get the name of the attribute.
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the value of the attribute.
	 * @return the value.
	 */
	public String getValue() {
		return value;
	}
}
