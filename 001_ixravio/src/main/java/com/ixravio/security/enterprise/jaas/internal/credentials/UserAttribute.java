/*
 * Pairs an attribute name with its string value; the constructor throws NullPointerException if
 * either one is null.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

public class UserAttribute
{
	private final UserAttributeName attributeName;
	private final String value;
	
	public UserAttribute(UserAttributeName attributeName, String value)
	{
		this.attributeName = attributeName;
		this.value = value;
		
		if (attributeName == null || value == null)
			throw new NullPointerException();
	}

	public UserAttributeName getAttributeName()
	{
		return attributeName;
	}

	public String getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return attributeName + " = " + value;
	}
}
