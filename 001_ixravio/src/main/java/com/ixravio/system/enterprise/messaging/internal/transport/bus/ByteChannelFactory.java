package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.ByteChannel;

/**
 * Factory interface for returning ByteChannel connections.
 *
 */
interface ByteChannelFactory {
    /**
     * Opens and returns a ByteChannel based on the provided service address.
     *
     * @param socketAddress
     *            the address to connect to
     * @return a ByteChannel object that can be used for transmission and receiving
     * @throws IOException
     *             if the channel could not be opened
     */
    ByteChannel openByteChannel(SocketAddress socketAddress) throws IOException;
}
