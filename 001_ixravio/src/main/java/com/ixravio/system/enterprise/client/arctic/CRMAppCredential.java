/*
 * Result of a successful CRM begin-app call: application id, updated application context, the
 * encoded request info, the per-request attributes and the user.
 */
package com.ixravio.system.enterprise.client.arctic;

final class CRMAppCredential
{
	final long applicationId;
	final long applicationContext;
	final byte[] encodedReqInfo;
	final CRMRequestAttributes[] requests;
	final String username;

	CRMAppCredential(
			long applicationId, long applicationContext, byte[] encodedReqInfo,
			CRMRequestAttributes[] requests, String username)
	{
		this.applicationId = applicationId;
		this.applicationContext = applicationContext;
		this.encodedReqInfo = encodedReqInfo;
		this.requests = requests;
		this.username = username;
	}

	/**
	 * Linear search returning the first attribute set whose requestId matches, or null when none
	 * does; requests is null when the begin-app reply was read with ATR suppressed.
	 */
	CRMRequestAttributes getRequest(long requestId)
	{
		for (int i = 0; i < requests.length; i++)
		{
			CRMRequestAttributes cra = requests[i];
			if (cra.requestId == requestId)
			{
				return cra;
			}
		}

		return null;
	}

	@Override
	public String toString()
	{
		return "CRMAppCredential[applicationId=" + applicationId
			+ ",applicationContext=" + applicationContext
			+ ",username=" + username + "]";
	}
}
