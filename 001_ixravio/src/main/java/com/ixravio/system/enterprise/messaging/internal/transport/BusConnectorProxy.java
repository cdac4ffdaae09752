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
		try {
			Message replyMessage = connection.transceive(message);
			if (replyMessage == null)
				return null;

			// The reply carries the connection so that an unmanaged caller can reach it and close
			// it later.
			return new MessageConnectionDecorator(replyMessage, connection);

		} finally {
			// When unmanaged, the connection stays open even on an exception, and the caller owns
			// closing it.
			if (managed)
				connection.close();
		}
	}

}
