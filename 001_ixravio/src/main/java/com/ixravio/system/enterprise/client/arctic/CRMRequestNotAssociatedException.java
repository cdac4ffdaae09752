/*
 * Unchecked exception naming a request id and name; its message always names the fixed APP_ID
 * application, not one passed in, e.g. "The request 12 (X) is not associated with the application
 * " followed by that constant.
 */
package com.ixravio.system.enterprise.client.arctic;

class CRMRequestNotAssociatedException extends RuntimeException
{
	private static final long serialVersionUID = 2266563683651251100L;

	private static final int APP_ID = 3202004;

	private final long requestId;
	private final String requestName;

	CRMRequestNotAssociatedException(long requestId, String requestName)
	{
		super("The request " + requestId + " (" + requestName + ") is not associated with the application " + APP_ID );
		this.requestId = requestId;
		this.requestName = requestName;
	}

	long getRequestId()
	{
		return requestId;
	}

	String getRequestName()
	{
		return requestName;
	}
}
