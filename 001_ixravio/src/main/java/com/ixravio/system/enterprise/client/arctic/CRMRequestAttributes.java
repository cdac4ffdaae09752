/*
 * Immutable attributes of one authorized request from the begin-app reply: its id, CPM send
 * indicator and process class, looked up by id through CRMAppCredential.getRequest.
 */
package com.ixravio.system.enterprise.client.arctic;

final class CRMRequestAttributes
{
	final long requestId;
	final int cpmSendIndicator;
	final long processClass;

	CRMRequestAttributes(long requestId, int cpmSendInd, long processClass)
	{
		this.requestId = requestId;
		this.cpmSendIndicator = cpmSendInd;
		this.processClass = processClass;
	}

	@Override
	public String toString()
	{
		return "CRMRequestAttributes["
			+ "requestId=" + requestId
			+ ",cpmSendIndicator=" + cpmSendIndicator
			+ ",processClass=" + processClass + "]";
	}
}
