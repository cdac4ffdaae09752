package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.TransportException;

/**
 * Exception that indicates that the "queue" transport is unavailable for a service.
 */
class ServiceQueueUnavailableException extends TransportException {
	/**
	 * Serialized form identifier; changing it breaks deserialization of previously written
	 * instances.
	 */
	private static final long serialVersionUID = 4510918132520593740L;

	/**
     * Creates a new <code>ServiceQueueUnavailableException</code> with the specified endpoint and detail message. 
     * @param ep the boundary instance involved in the operation that triggered the exception.
     * @param message the detail message
     * @param cause the cause.
     */
	public ServiceQueueUnavailableException(Endpoint ep, String message, Throwable cause) {
		// Used in RRConnectorProxy to report queue and bus failures together, with the queue
		// failure as cause.
		super(ep, message, cause);
	}
	
	/**
     * Creates a new <code>ServiceQueueUnavailableException</code> with the specified endpoint and cause. 
     * @param ep the boundary instance involved in the operation that triggered the exception.
     * @param cause the cause.
     */
	public ServiceQueueUnavailableException(Endpoint ep, Throwable cause) {
		super(ep, cause);
	}
}
