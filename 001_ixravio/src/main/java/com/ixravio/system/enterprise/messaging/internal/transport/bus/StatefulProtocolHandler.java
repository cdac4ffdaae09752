/*
 * Speaks a stateful bus protocol over a ByteChannel: connect runs a handshake that sends a 16-byte
 * request, reads an 11-byte reply and stores the bus version that reply carries. transmit and
 * receive build a fresh channel transmitter or receiver on every call, and hand each delegate the
 * channel info and that stored version. The version is the only state shared between calls.
 * connect must therefore succeed first; otherwise transmit and receive fail with
 * IllegalStateException before any I/O.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.util.nio.ByteChannelTransceiver;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;
import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

final class StatefulProtocolHandler extends ProtocolHandler
{

    /**
     * Set only by a successful connect and null until then, which getBusVersion turns into
     * IllegalStateException.
     */
    private String busVersion;


    StatefulProtocolHandler( ChannelInfo conInfo )
    {
        super( conInfo );
    }

    /*
     * --------------------------------------------------------------------------
     * ProtocolHandler Contract
     * --------------------------------------------------------------------------
     */

    @Override
    void connect( ByteChannel channel )
        throws IOException
    {
        ByteChannelTransceiver transceiver =
            new ByteChannelTransceiver( channel, new HandshakeTransmitterDelegate(), new HandshakeReceiverDelegate() );

        // The handshake result is cast to String; a refused handshake throws
        // ConnectionRefusedException from the receiver delegate and leaves busVersion unchanged.
        busVersion = (String) transceiver.transceive();
    }

    /**
     * Leaves busVersion set, so the handler keeps the version from its last handshake.
     */
    @Override
    void disconnect( ByteChannel channel )
        throws IOException
    {
        // NO-OP for stateful handlers
    }

    @Override
    void transmit( ByteChannel channel, Payload msg )
        throws IOException
    {
        // getBusVersion is evaluated while the delegate is built, so an unconnected handler throws
        // here before anything is written.
        WritableByteChannelTransmitter transmitter =
            new WritableByteChannelTransmitter( channel, new StatefulChannelTransmitterDelegate( msg, getChannelInfo(),
                                                                                                 getBusVersion() ) );

        transmitter.transmit();
    }

    @Override
    Payload receive( ByteChannel channel )
        throws IOException
    {
        ReadableByteChannelReceiver receiver =
            new ReadableByteChannelReceiver( channel, new StatefulChannelReceiverDelegate( getChannelInfo(),
                                                                                           getBusVersion() ) );

        return (Payload) receiver.receive();
    }

    /*
     * --------------------------------------------------------------------------
     * Getter/Setter Methods
     * --------------------------------------------------------------------------
     */

    String getBusVersion()
    {
        if ( busVersion == null )
        {
            throw new IllegalStateException();
        }

        return busVersion;
    }

    /*
     * --------------------------------------------------------------------------
     * Nested Types
     * --------------------------------------------------------------------------
     */

    /**
     * Transmitter delegate for sending the Handshake request.
     */
    private final class HandshakeTransmitterDelegate implements WritableByteChannelTransmitter.Delegate
    {

        private static final int SIZEOF_HANDSHAKE_REQUEST = 16;


        HandshakeTransmitterDelegate()
        {}

        public ByteBuffer initial()
            throws IOException
        {
            return ByteBuffer.allocateDirect( SIZEOF_HANDSHAKE_REQUEST );
        }

        /**
         * Fills the buffer in order: the TCP marker bytes, the version bytes, the letter 'H', the
         * packet size as hex text in a 4-character field, then 'Z' when compression is enabled or
         * 'N' otherwise.
         */
        public ByteBuffer prepare( ByteBuffer payload )
            throws IOException
        {
            payload.put( BusAssistant.BYTES_TCP_MARKER );
            payload.put( BusAssistant.BYTES_VERSION_2_2 );
            payload.put( (byte) 'H' );
            // For a packet size of 4096, Integer.toHexString gives "1000", which fills the
            // 4-character field exactly.
            BusAssistant.putAndPrependZeroes( payload, Integer.toHexString( getChannelInfo().getPacketSize() ), 4 );

            if ( getChannelInfo().isCompressionEnabled() )
            {
                payload.put( (byte) 'Z' );
            }
            else
            {
                payload.put( (byte) 'N' );
            }

            return null;
        }

    }


    /**
     * Receiver delegate for handling the handshake response.
     */
    private final class HandshakeReceiverDelegate implements ReadableByteChannelReceiver.Delegate
    {

        private static final int SIZEOF_HANDSHAKE_RESPONSE = 11;

        /**
         * Within the 11-byte reply, the status byte sits at index 10 and the version occupies
         * indices 8 and 9.
         */
        private static final int POS_STATUS = 10;

        private static final int SIZEOF_VERSION = 2;

        private static final int POS_VERSION = 8;

        private static final byte BYTE_SUCCESS = (byte) 'Y';

        private String receivedBusVersion;


        HandshakeReceiverDelegate()
        {}

        public ByteBuffer initial()
            throws IOException
        {
            return ByteBuffer.allocateDirect( SIZEOF_HANDSHAKE_RESPONSE );
        }

        public ByteBuffer process( ByteBuffer payload )
            throws IOException
        {
            // The absolute get reads index 10 without moving the buffer position, so the later
            // position(8) does not depend on it.
            byte status = payload.get( POS_STATUS );
            if ( status != BYTE_SUCCESS )
            {
                ServiceKey key = getChannelInfo().getService();
                // Any status other than 'Y' aborts the handshake, and the exception carries the
                // service key from the channel info.
                throw new ConnectionRefusedException( key );
            }

            byte[] verbytes = new byte[ SIZEOF_VERSION ];
            payload.position( POS_VERSION );
            payload.get( verbytes );
            String ver = BusAssistant.toString( verbytes );
            // Kept in the delegate so that translate can hand it back after process has finished.
            receivedBusVersion = ver;
            return null;
        }

        public Object translate()
            throws IOException
        {
            return receivedBusVersion;
        }

    }

}
