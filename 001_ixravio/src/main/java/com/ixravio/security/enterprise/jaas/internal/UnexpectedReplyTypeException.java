package com.ixravio.security.enterprise.jaas.internal;

/**
 * Defines a message received in response to a request that has a message type which the calling code does not accept.
 */
public class UnexpectedReplyTypeException extends SecurityProtocolException {
	private static final long serialVersionUID = 1L;
	
	private final String canonicalDomainName;
	private final String serviceName;
	private final long replyType;
	private final long requestType;
	
	/**
	 * Records the request's domain, service and type next to the reply type that was rejected.
	 */
	public UnexpectedReplyTypeException(SecurityServerCall call, long replyType) {
		this.canonicalDomainName = call.getDomain().getCanonicalName();
		this.serviceName = call.getServiceName();
		this.requestType = call.getMessageType();
		this.replyType = replyType;
	}
	
	@Override
	public String getMessage() {
		return "Unexpected reply type: domain=" + canonicalDomainName + "; service=" + serviceName + "; requestType=" +
			requestType + "; replyType=" + replyType;
	}
	
	public long getReplyType() {
		return replyType;
	}
	
	public long getRequestType() {
		return requestType;
	}
}
