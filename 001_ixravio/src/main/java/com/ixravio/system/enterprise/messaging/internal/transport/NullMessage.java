package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A dummy message subclass used internally to return an 'empty' message in case something goes wrong but the caller
 * doesn't need to know exactly what. The object can be fetched and returned but its payload will always be an empty
 * {@code InputStream} and may not be written to.
 * 
 */
class NullMessage extends Message {

	/**
	 * Constructs a {@code NullMessage} of the specified message type.
	 * 
	 * @param messageType
	 *            the message type to use for the bodyless message.
	 */
	NullMessage(long messageType) {
		// The type is kept so that callers can still dispatch on an empty reply.
		super(messageType);
	}

	// javadoc inherited
	public InputStream getPayloadAsStream() throws IOException {
		// Each call returns a new empty stream, so every read sees end of stream at once.
		return new ByteArrayInputStream(new byte[0]);
	}

	// javadoc inherited
	public void writePayload(OutputStream destination) throws IOException {
		// no-op
	}
}
