package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.cmb.BusConnection;
import com.ixravio.system.enterprise.messaging.cmb.BusManager;

/**
 * Invokes messages over a bus connection.
 * 
 */
final class BusConnectorProxy extends ConnectorProxy {

	/**
	 * Constructs a BusConnectorProxy.
	 * 
	 * @param endpoint
	 *            the endpoint to which messages will be sent.
	 */
	BusConnectorProxy(Endpoint endpoint) {
		super(endpoint);
	}

	// javadoc inherited
	Message invoke(Message message, boolean managed) throws TransportException {
		Endpoint ep = getEndpoint();
		// The assert is checked only when assertions are enabled; otherwise any exchange pattern
		// is sent over the bus.
		assert (ep.getExchangePattern() == ExchangePattern.RR);

		BusManager manager = BusManager.getInstance();
		BusConnection connection = manager.open(ep);
		boolean handedOff = false;
		try {
			Message replyMessage = connection.transceive(message);
			if (replyMessage == null)
				return null;

			// The reply carries the connection so that an unmanaged caller can reach it and close
			// it later.
			Message decorated = new MessageConnectionDecorator(replyMessage, connection);
			handedOff = true;
			return decorated;

		} finally {
			// When unmanaged and a reply is returned, the connection stays open, and the caller owns
			// closing it.
			if (managed || !handedOff)
				connection.close();
		}
	}

}
