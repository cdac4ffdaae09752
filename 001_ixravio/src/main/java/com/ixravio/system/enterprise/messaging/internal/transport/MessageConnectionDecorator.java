package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.cmb.BusConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jms.QueueConnection;

/**
 * Facilitates the return of a receive connection to the caller by wrapping around the true return value from a message
 * receive operation.
 * 
 */
final class MessageConnectionDecorator extends Message {

	/**
	 * The true return value from the message receive operation.
	 */
	private final Message underlyingMessage;

	/**
	 * Constructs a new MessageConnectionDecorator.
	 * 
	 * @param message
	 *            the true return value from the message receive operation.
	 * @param connection
	 *            the BusConnection to supply to clients via the getTransportConnection() method.
	 */
	MessageConnectionDecorator(Message message, BusConnection connection) {
		// Only the message type is copied; the payload is always read from the wrapped message.
		super(message.getMessageType());
		this.underlyingMessage = message;
		// The field is set directly on the superclass, which exposes the connection through
		// getTransportConnection.
		transportConnection = connection;
	}

	/**
	 * Constructs a new MessageConnectionDecorator.
	 * 
	 * @param message
	 *            the true return value from the message receive operation.
	 * @param connection
	 *            the QueueConnection to supply to clients via the getTransportConnection() method.
	 */
	MessageConnectionDecorator(Message message, QueueConnection connection) {
		super(message.getMessageType());
		this.underlyingMessage = message;
		// Same as the bus form, except that the connection exposed is a JMS QueueConnection.
		transportConnection = connection;
	}

	// javadoc inherited
	public InputStream getPayloadAsStream() throws IOException {
		// Delegated to the wrapped message, so stream semantics such as single use follow that
		// message.
		return underlyingMessage.getPayloadAsStream();
	}

	// javadoc inherited
	public void writePayload(OutputStream destination) throws IOException {
		underlyingMessage.writePayload(destination);
	}
}
