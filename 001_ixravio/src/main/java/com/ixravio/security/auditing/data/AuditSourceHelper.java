package com.ixravio.security.auditing.data;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A helper class for creating audit data about the source of an event.
 */
public final class AuditSourceHelper
{
	/**
	 * Type key of the domain an event came from.
	 */
	public static final String AUDIT_SOURCE = "com.ixravio.security.auditing.data.AuditSource";

	/**
	 * Type key of the network name of the host an event came from.
	 */
	public static final String NETWORK_ID = "com.ixravio.security.auditing.data.NetworkId";

	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.AuditSource"
	 *
	 * @param domain The domain the event came from
	 * @return An AuditData object instantiated with the specified type and value.
	 */
	public static AuditData createAuditSource(String domain)
	{
		return AuditData.create(AUDIT_SOURCE, domain);
	}

	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.NetworkId" whose value is the name
	 * of this host.
	 *
	 * @return An AuditData object holding the local host name.
	 */
	public static AuditData getNetworkId()
	{
		String host;
		try
		{
			host = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			host = "unknown";
		}
		return AuditData.create(NETWORK_ID, host);
	}

	private AuditSourceHelper()
	{
		/* Prevent instantiation of this class. */
	}
}
