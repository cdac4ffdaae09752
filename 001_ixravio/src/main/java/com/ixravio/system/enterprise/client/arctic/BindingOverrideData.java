/*
 * Immutable record of one binding override entry: request number, request class and an optional
 * override name.
 */
package com.ixravio.system.enterprise.client.arctic;

final class BindingOverrideData
{
	private final long requestNumber;
	private final String bindingOverride;
	private final long requestClass;

	public BindingOverrideData(
			long requestNumber, String bindingOverride, long requestClass)
	{
		this.requestNumber = requestNumber;
		// Make sure both the null and the empty string mean that there was no
		// binding override specified
		this.bindingOverride = (
				bindingOverride == null)
				? null: ((bindingOverride.length() > 0)? bindingOverride: null);
		this.requestClass = requestClass;
	}

	public long getRequestNumber ()
	{
		return requestNumber;
	}

	/**
	 * Never returns an empty string; an absent override, whether passed as null or as "", is null.
	 */
	public String getBindingOverride ()
	{
		return bindingOverride;
	}

	public long getRequestClass ()
	{
		return requestClass;
	}

	@Override
	public String toString ()
	{
		// With no override the suffix is dropped, giving for example "[12: requestClass=3]".
		return "[" + requestNumber
			+ ": requestClass=" + requestClass
			+ ((bindingOverride != null)? ("; bindingOverride=" + bindingOverride): "")
			+ "]";
	}
}
