package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Abstract base class for classes that know how to access a ByteChannel that communicates with a Bus service using a specific platform protocol.
 * 
 * <p>
 * Some sample protocols include the following:
 * <ul>
 * <li>Channel opened on demand and closed after receiving the response for a request.</li>
 * <li>Channel opened on demand and closed explicitly by a caller after several requests have been performed on it (i.e. channel life spans over multiple
 * transactions)
 * <li>Channel opened via a middleware router that holds the connection open for a specified idle time, but transparently reopens the connection to the service
 * as necessary.</li>
 * </ul>
 * </p>
 * 
 * <p>
 * The design of the methods associated with ProtocolHandler assume that a single thread has top level control of the associated ByteChannel. Once a method on
 * a protocol handler has been invoked, a thread relinquishes control over the using and modifying the state of the associated ByteChannel (however it may call
 * methods on other objects, such as a ByteBuffer, as it see fit).
 * </p>
 * 
 */
abstract class ProtocolHandler {

	/**
	 * Fixed at construction and shared by a layered handler and all handlers beneath it.
	 */
	private final ChannelInfo channelInfo;

	/**
	 * Creates a new abstract protocol handler.
	 * 
	 * @param channelInfo
	 *            the channel information associated with this protocol handler.
	 * @throws NullPointerException
	 *             if the {@code channelInfo} argument is null
	 */
	ProtocolHandler(final ChannelInfo channelInfo) {
		// Every handler, including each layer, must carry channel info; layers inherit it from
		// their base.
		if (channelInfo == null) {
			throw new NullPointerException("channelInfo"); //$NON-NLS-1$
		}

		this.channelInfo = channelInfo;
	}

	/**
	 * Establishes a connection to the service.
	 * 
	 * @param byteChannel
	 *            the channel to use for the connection
	 * @throws IOException
	 *             if a communications problem occurs.
	 */
	abstract void connect(final ByteChannel byteChannel) throws IOException;

	/**
	 * Sends the data in the supplied Payload instance to the service.
	 * 
	 * @param byteChannel
	 *            the channel to use for transmitting the message
	 * @param message
	 *            the message to transmit to the service.
	 * @throws IOException
	 *             if a communications problem occurs.
	 */
	abstract void transmit(final ByteChannel byteChannel, final Payload message) throws IOException;

	/**
	 * Receives a message from the server connected to the byte channel.
	 * 
	 * @param byteChannel
	 *            the channel to receive the message from
	 * @return the response payload supplied by the service
	 * @throws IOException
	 *             if a communications problem occurs.
	 */
	abstract Payload receive(final ByteChannel byteChannel) throws IOException;

	/**
	 * Shutdown the connection to the service. This method may be a no-op for some protocols.
	 * 
	 * @param byteChannel
	 *            the channel to use for the disconnection
	 * @throws IOException
	 *             if a communications problem occurs.
	 */
	abstract void disconnect(final ByteChannel byteChannel) throws IOException;

	/**
	 * Return the {@link ChannelInfo} associated with the {@link ProtocolHandler}.
	 * 
	 * @return the {@link ChannelInfo}.
	 */
	final ChannelInfo getChannelInfo() {
		return channelInfo;
	}
}
