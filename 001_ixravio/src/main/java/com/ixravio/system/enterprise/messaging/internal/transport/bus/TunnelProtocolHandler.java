/*
 * Runs a tunnel sub-protocol over a base ProtocolHandler, where each operation sends a request
 * through the base and reads one response back. connect opens the base connection, asks for a
 * tunnel and stores the tunnel id from the reply. transmit, receive and disconnect then tag their
 * requests with that id. transmit and receive throw IllegalStateException until connect has stored
 * an id, and disconnect does nothing in that case. Request and response kinds are told apart by
 * the payload id, not by the data.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

final class TunnelProtocolHandler extends LayeredProtocolHandler
{

    private static final Tracer TRACER = TracerManager.getManager().getTracer( TunnelProtocolHandler.class );

    private static final int REQUEST_ID_TUNNEL_CONNECT = 1;

    private static final int REQUEST_ID_TUNNEL_DISCONNECT = 2;

    private static final int RESPONSE_ID_TUNNEL_CHANNEL_ID = 3;

    private static final int RESPONSE_ID_TUNNEL_SUCCESS = 5;

    private static final int REQUEST_ID_TUNNEL_SEND = 7;

    private static final int REQUEST_ID_TUNNEL_READ = 8;

    private static final byte SUBREQUEST_ID_TUNNEL_CONNECT = 1;

    private static final int SIZEOF_TUNNEL_CONNECT_REQUEST = 155;

    private static final int SIZEOF_TUNNEL_ID = 10;

    private static final int SIZEOF_MESSAGE_ID = 10;

    private static final int SIZEOF_MESSAGE_SIZE = 10;

    /**
     * Each header field is 10 characters wide, so the header is 30 bytes.
     */
    private static final int SIZEOF_TUNNEL_HEADER = SIZEOF_TUNNEL_ID + SIZEOF_MESSAGE_ID + SIZEOF_MESSAGE_SIZE;

    private long tunnelId;

    /**
     * Becomes true only after a reply with id 3 has been parsed, and nothing here resets it.
     */
    private boolean tunnelIdWasInitialized;


    public TunnelProtocolHandler( ProtocolHandler base )
    {
        super( base );
    }

    @Override
    void connect( ByteChannel channel )
        throws IOException
    {
        getBaseHandler().connect( channel );
        getBaseHandler().transmit( channel, buildConnectRequest() );
        Payload response = getBaseHandler().receive( channel );

        // A reply with any id other than 3 means no tunnel was granted, and that id goes into the
        // exception message.
        if ( response.getId() != RESPONSE_ID_TUNNEL_CHANNEL_ID )
        {
            throw new UnexpectedBusResponseException( "Tunnel Connection failure: " + response.getId() );
        }

        tunnelId = extractTunnelId( response );
        // The flag is set only after the parse, so a reply whose id text fails to parse leaves the
        // handler unconnected.
        tunnelIdWasInitialized = true;
    }

    @Override
    void disconnect( ByteChannel channel )
        throws IOException
    {
        if ( !tunnelIdWasInitialized )
        {
            return; // Short-circuit
        }
        getBaseHandler().transmit( channel, buildDisconnectRequest() );
        Payload response = getBaseHandler().receive( channel );

        // A wrong reply is only traced, and the base connection is disconnected anyway.
        if ( response.getId() != RESPONSE_ID_TUNNEL_SUCCESS )
        {
            TRACER.trace( "Unexpected disconnect response: {0}", response.getId() );
        }

        getBaseHandler().disconnect( channel );
    }

    @Override
    void transmit( ByteChannel channel, Payload msg )
        throws IOException
    {
        if ( !tunnelIdWasInitialized )
        {
            throw new IllegalStateException( "Tunnel channel has not been initialized." );
        }

        // Wrap the original message
        getBaseHandler().transmit( channel, wrap( msg ) );
        Payload ackMessage = getBaseHandler().receive( channel );
        long tunnelStatus = ackMessage.getId();

        // The tunnel acknowledges each send with id 5; any other id throws with that id.
        if ( tunnelStatus != RESPONSE_ID_TUNNEL_SUCCESS )
        {
            throw new AcknowledgementException( tunnelStatus );
        }
    }

    @Override
    Payload receive( ByteChannel channel )
        throws IOException
    {
        if ( !tunnelIdWasInitialized )
        {
            throw new IllegalStateException( "Tunnel channel has not been initialized." );
        }

        getBaseHandler().transmit( channel, buildDequeueRequest() );
        // The reply to the read request is returned as is, without checking its id.
        return getBaseHandler().receive( channel );
    }

    /*
     * --------------------------------------------------------------------------
     * Work-Horse Methods
     * --------------------------------------------------------------------------
     */

    private Payload wrap( Payload message )
    {
        ByteBuffer actualMessage = message.getData();
        int actualMessageSize = actualMessage.limit();
        // For a 20-byte body, the tunnel message is 30 + 20 = 50 bytes.
        int tunnelMessageSize = SIZEOF_TUNNEL_HEADER + actualMessageSize;
        ByteBuffer result = ByteBuffer.allocateDirect( tunnelMessageSize );

        BusAssistant.putLongAsString( result, tunnelId, SIZEOF_TUNNEL_ID );
        BusAssistant.putLongAsString( result, message.getId(), SIZEOF_MESSAGE_ID );
        BusAssistant.putIntAsString( result, actualMessageSize, SIZEOF_MESSAGE_SIZE );
        // Copies the body from its current position up to its limit, which advances the source
        // buffer's position.
        result.put( actualMessage );

        // flip sets the limit to the bytes written and the position to 0, so the base handler
        // sends the whole message.
        result.flip();

        return new Payload( REQUEST_ID_TUNNEL_SEND, result );
    }

    /*
     * --------------------------------------------------------------------------
     * Message Builders
     * --------------------------------------------------------------------------
     */

    private Payload buildConnectRequest()
    {
        // The field sizes add up to 1 + 128 + 10 + 1 + 15 = 155, the value of
        // SIZEOF_TUNNEL_CONNECT_REQUEST.
        ByteBuffer buffer =
            ByteBuffer.allocate( 1 /*
                          * SubRequest
                          */+ 128 /*
                                   * Service Pipe Name
                                   */+ 10 /*
                                           * Encryption Slot Key
                                           */+ 1 /*
                                                  * Encoding
                                                  */+ 15 /*
                                                          * Padding
                                                          */);
        buffer.put( SUBREQUEST_ID_TUNNEL_CONNECT );
        // Writes the service binding into a 128-byte field padded with spaces.
        BusAssistant.putAndAppendSpaces( buffer, getChannelInfo().getService().getBinding(), 128 );
        BusAssistant.putNulls( buffer, 10 );
        buffer.put( (byte) 'H' );
        BusAssistant.putNulls( buffer, 15 );
        buffer.flip();

        return new Payload( REQUEST_ID_TUNNEL_CONNECT, buffer );
    }

    private Payload buildDequeueRequest()
    {
        return new Payload( REQUEST_ID_TUNNEL_READ, convertTunnelIdToBuffer() );
    }

    private Payload buildDisconnectRequest()
    {
        return new Payload( REQUEST_ID_TUNNEL_DISCONNECT, convertTunnelIdToBuffer() );
    }

    /*
     * --------------------------------------------------------------------------
     * Nested Functionality
     * --------------------------------------------------------------------------
     */

    private ByteBuffer convertTunnelIdToBuffer()
    {
        // Shared by the read and disconnect requests, whose entire data is the tunnel id as 10
        // characters.
        ByteBuffer buffer = ByteBuffer.allocate( SIZEOF_TUNNEL_ID );
        BusAssistant.putLongAsString( buffer, tunnelId, SIZEOF_TUNNEL_ID );
        buffer.flip();
        return buffer;
    }

    private static long extractTunnelId( Payload message )
    {
        assert message != null;

        ByteBuffer buffer = message.getData();
        byte[] tunnelId = new byte[ SIZEOF_TUNNEL_ID ];
        buffer.get( tunnelId );
        // Reads 10 bytes from the reply data's current position and parses them as a decimal int;
        // any text that Integer.parseInt rejects throws NumberFormatException.
        return Integer.parseInt( BusAssistant.toString( tunnelId ) );
    }

}
