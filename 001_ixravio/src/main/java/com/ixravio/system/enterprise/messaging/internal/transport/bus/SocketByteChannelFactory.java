package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

/**
 * Opens a network byte channel. The socket will not be closed.
 */
final class SocketByteChannelFactory implements ByteChannelFactory
{
    public ByteChannel openByteChannel(final SocketAddress address)
        throws IOException
    {
        if(address == null)
        {
            throw new NullPointerException();
        }

        return SocketChannel.open(address);
    }
}
