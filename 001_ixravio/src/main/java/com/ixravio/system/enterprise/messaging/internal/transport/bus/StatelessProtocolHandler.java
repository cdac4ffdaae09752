/*
 * Adds an acknowledgement exchange on top of a base ProtocolHandler. Every transmit is followed by
 * reading an ack whose id must be 5. Every receive first sends an empty request with id -1 before
 * reading the real message. connect and disconnect are inherited, not overridden.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

final class StatelessProtocolHandler extends LayeredProtocolHandler
{

    /**
     * A zero-length buffer shared by all instances, so no bytes are sent as data.
     */
    private static final ByteBuffer EMPTY_MESSAGE = ByteBuffer.wrap( new byte[ 0 ] );

    private static final short STATELESS_ACK_OK = 5;


    public StatelessProtocolHandler( ProtocolHandler base )
    {
        super( base );
    }

    /*
     * --------------------------------------------------------------------------
     * ProtocolHandler Contract
     * --------------------------------------------------------------------------
     */

    @Override
    void transmit( ByteChannel channel, Payload msg )
        throws IOException
    {
        getBaseHandler().transmit( channel, msg );

        Payload ackMessage = getBaseHandler().receive( channel );
        // The ack carries its status in the payload id, not in its data.
        long ackStatus = ackMessage.getId();

        if ( ackStatus != STATELESS_ACK_OK )
        {
            throw new AcknowledgementException( ackStatus );
        }
    }

    @Override
    Payload receive( ByteChannel channel )
        throws IOException
    {
        Payload ackMessage = new Payload( -1L, EMPTY_MESSAGE );
        getBaseHandler().transmit( channel, ackMessage );
        return getBaseHandler().receive( channel );
    }

}
