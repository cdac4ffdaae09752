package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;

/**
 * Abstract defining the facade for invocation logic over various specific implementations.
 * 
 */
abstract class ConnectorProxy {

	/**
	 * The endpoint to which messages will be sent.
	 */
	private final Endpoint endpoint;

	/**
	 * Constructs a ConnectorProxy.
	 * 
	 * @param endpoint
	 *            the endpoint to which messages will be sent.
	 */
	ConnectorProxy(Endpoint endpoint) {
		// No null check is made here; a null endpoint fails only when a subclass first uses it.
		this.endpoint = endpoint;
	}

	/**
	 * Returns the endpoint to which messages will be sent.
	 * 
	 * @return the endpoint to which messages will be sent.
	 */
	final Endpoint getEndpoint() {
		// Final, so every subclass sends to the endpoint fixed at construction.
		return endpoint;
	}

	/**
	 * Invokes a message using the computed endpoint.
	 * 
	 * @param message
	 *            the message to invoke on the endpoint.
	 * @param managed
	 *            true if this method is responsible for closing the underlying connection.
	 * @return a reply message in the case of a two-way interaction or null if the endpoint did not provide a reply.
	 * @throws TransportException
	 *             if transport failed.
	 */
	abstract Message invoke(Message message, boolean managed) throws TransportException;
}
