/*
 * Names a user attribute by a URI namespace plus a local name. Equality covers both parts, and the
 * hash is computed once in the constructor.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import java.net.URI;

public class UserAttributeName
{
	private static final int HASH_PRIME = 18043;
	private final URI namespace;
	private final String name;
	private final int hash;
	
	public UserAttributeName(URI namespace, String name)
	{
		if (namespace == null || name == null)
			throw new NullPointerException(namespace + "," + name);
		this.namespace = namespace;
		this.name = name;

		this.hash = name.hashCode() + HASH_PRIME * namespace.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof UserAttributeName)) return false;
		UserAttributeName that = (UserAttributeName) obj;
		
		// Comparing the cached hashes first rejects most unequal names before the string and URI
		// checks run.
		return hash == that.hash && name.equals(that.name) && namespace.equals(that.namespace);
	}

	public String getName()
	{
		return name;
	}

	public URI getNameSpace()
	{
		return namespace;
	}

	@Override
	public int hashCode()
	{
		return hash;
	}
	
	@Override
	public String toString()
	{
		return "[" + namespace + "]:" + name;
	}
}
