package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.TransportException;

/**
 * Transport exception signalling a timeout.
 */
class TimeoutException extends TransportException {
	/**
	 * Serialized form identifier; changing it breaks deserialization of previously written
	 * instances.
	 */
	private static final long serialVersionUID = -888554524734398160L;

	/**
     * Creates a new TimeoutException with the specified endpoint.
     * 
     * @param ep the boundary instance involved in the operation that triggered the exception.
     */
	TimeoutException(Endpoint ep) {
        // The endpoint is carried in every constructor so a handler can tell which endpoint timed
        // out.
        super(ep);
    }
	
	/**
     * Creates a new TimeoutException with the specified endpoint and detailed message.
     * 
     * @param ep the boundary instance involved in the operation that triggered the exception.
     * @param message the detailed message
     * @param cause the cause.
     */
    TimeoutException(Endpoint ep, String message, Throwable cause) {
		super(ep, message, cause);
	}

	/**
	 * Creates a new TimeoutException with the specified endpoint and detailed message.
	 * 
	 * @param ep the boundary instance involved in the operation that triggered the exception.
     * @param message the detailed message
     */
	TimeoutException(Endpoint ep, String message) {
		super(ep, message);
	}
	
	/**
     * Creates a new TimeoutException with the specified endpoint and cause.
     * 
     * @param ep the boundary instance involved in the operation that triggered the exception.
     * @param cause the cause
     */
	TimeoutException(Endpoint ep, Throwable cause) {
		super( ep, cause );
	}
}
