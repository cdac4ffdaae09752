package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * Thrown when a security server answers with an error reply; it copies the call and reply details
 * so the message stays readable after the exchange ends.
 */
public class SecurityServiceException extends AuthenticationException {
	
	private static final long serialVersionUID = -1L;

	private final String domainCanonicalName;
	private final String service;
	private final long errorCode;
	private final boolean hasErrorCode;
	private final String serverMessage;
	private final long messageType;
	
	public SecurityServiceException(SecurityServerCall call, SecurityServerErrorReply errorReply) {
		this.domainCanonicalName = call.getDomain().getCanonicalName();
		this.service = call.getServiceName();
		this.messageType = call.getMessageType();
		this.errorCode = errorReply.getErrorCode();
		this.hasErrorCode = errorReply.hasErrorCode();
		// An empty server message is stored as null, so getMessage leaves out the serverMessage
		// part.
		this.serverMessage = errorReply.hasErrorMessage() ? errorReply.getErrorMessage() : null;
	}
	
	/**
	 * @return {@link String}  Canonical name of the Domain being authenticated against
	 */
	public String getCanonicalDomainName() {
		return domainCanonicalName;
	}
	
	/**
	 * @return The Security Server error code, or -1 if an error code was not provided.
	 */
	public long getErrorCode() {
		// Reports -1 whenever the reply carried no code, whatever value was stored.
		return hasErrorCode ? errorCode : -1l;
	}
	
	@Override
	public String getMessage() {
		return "Security service failure: domain=" + domainCanonicalName + "; service=" + service + "; requestType=" +
			messageType + (hasErrorCode ? "; errorCode=" + errorCode : "") +
			(serverMessage != null ? "; serverMessage=[" + serverMessage + "]" : "");
	}
	
	/**
	 * @return {@link long}  Numeric representation of the failed message type
	 */
	public long getMessageType() {
		return messageType;
	}
	
	/**
	 * @return {@link String}  Returns the text, if any, sent from the Security Server along with the error code.
	 */
	public String getServerMessage() {
		return serverMessage != null ? serverMessage : "";
	}
	
	/**
	 * @return {@link String}  Fully qualified name of a service being authenticated
	 */
	public String getServiceName() {
		return service;
	}
}
