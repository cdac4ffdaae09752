/*
 * Holds a fixed, ordered array of user attributes, built once through the nested Builder. Lookups
 * scan the array in insertion order, and a build with no attributes returns the shared EMPTY
 * instance.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents a set of claims asserted by an authority about a user.
 *
 */
public class UserCredentials
{
	public static class Builder
	{
		private ArrayList<UserAttribute> build;

		public Builder()
		{
			build = new ArrayList<UserAttribute>();
		}
		
		public Builder add(UserAttributeName name, String value)
		{
			if (build == null) throw new IllegalStateException();
			build.add(new UserAttribute(name, value));
			
			return this;
		}
		
		public UserCredentials build()
		{
			if (build == null) throw new IllegalStateException();
			UserCredentials creds = (build.size() > 0) ? new UserCredentials(build) : UserCredentials.EMPTY;
			// Clearing the list makes the builder single-use: any later add or build throws
			// IllegalStateException.
			build = null;
			
			return creds;
		}
	}
	
	public static final UserCredentials EMPTY = new UserCredentials();

	private final UserAttribute[] attributes;

	private UserCredentials()
	{
		attributes = new UserAttribute[0];
	}
	
	UserCredentials(Collection<UserAttribute> credentials)
	{
		// Copying into an array means later changes to the passed collection do not reach this
		// object.
		UserAttribute[] array = credentials.toArray(new UserAttribute[credentials.size()]);

		this.attributes = array;
	}
	
	public List<UserAttribute> getAttributes()
	{
		return Collections.unmodifiableList(Arrays.asList(attributes));
	}
	
	public int getAttributesSize()
	{
		return attributes.length;
	}
	
	/**
	 * Returns the first attribute whose name equals the given one, or null if none matches; a
	 * repeated name is only found at its first position.
	 */
	public UserAttribute getFirstAttribute(UserAttributeName name)
	{
		if (name == null) throw new NullPointerException();

		int len = attributes.length;
		for (int i = 0; i < len; i++)
		{
			UserAttribute attribute = attributes[i];
			if (name.equals(attribute.getAttributeName())) return attribute;
		}

		return null;
	}
	
	public boolean isEmpty()
	{
		return attributes.length == 0;
	}
}
