package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.util.nio.ByteBufferOutputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A "stateful" {@link ReadableByteChannelReceiver.Delegate} which allows for the bus to indicate the message is complete.
 */
final class StatefulChannelReceiverDelegate implements ReadableByteChannelReceiver.Delegate
{
    /**
     * The length of a bus message header.  NOTE: Changing this value will corrupt the protocol!
     */
    private static final int HEADER_LENGTH = 56;

    /**
     * The IO stream that contains the actual message.
     */
    private ByteBufferOutputStream stream;

    /**
     * The current message id.
     */
    private int messageId;

    /**
     * The current message size.
     */
    private int messageSize;

    /**
     * The packet size reported by the most recent header.
     */
    private int packetSize;

    /**
     * The remaining size reported by most recent header. Specifically, this is the number of bytes on the wire probably
     * waiting to be read.
     */
    private int remainingSize;

    /**
     * The information about the channel.
     */
    private final ChannelInfo channelInfo;

    /**
     * The bus version.
     */
    private final String busVersion;

    /**
     * Constructor.
     * @param info the non-{@code null} channel information
     * @param busVersion the negotiated bus protocol version
     */
    public StatefulChannelReceiverDelegate(final ChannelInfo info, final String busVersion)
    {
        assert info != null;

        // Internalize members

        this.channelInfo = info;
        this.busVersion = busVersion;
        this.messageId = -1;
        this.messageSize = -1;
        this.remainingSize = -1;
        this.packetSize = -1;
    }

    public ByteBuffer initial()
        throws IOException
    {
        // All transmissions begin with a header!
        return ByteBuffer.allocateDirect(HEADER_LENGTH);
    }

    public ByteBuffer process(final ByteBuffer buffer)
        throws IOException
    {
        int nextBufferSize;

        if(stream == null)
        {
            assert buffer.position() == 0;
            assert buffer.limit() == HEADER_LENGTH;

            // First buffer, expect a header

            // Extract message id and size

            messageId = extractMessageId(buffer);
            messageSize = extractMessageSize(buffer);
            assert messageSize != -1;

            // Prepare for next steps

            nextBufferSize = prepareNext(buffer); // Consume packet size and remaining bytes

            // Validate

            assert remainingSize != -1;
            assert packetSize != -1;

            if(remainingSize + packetSize < 0)
            {
                throw new UnexpectedBusResponseException("message to large; packetSize="
                                                         + packetSize + "; remaingSize=" + remainingSize);
            }

            // Setup new stream for consumption

            stream = new NonDirectByteBufferOutputStream(remainingSize + packetSize);

            // Return buffer for receiving next transmission
            return ByteBuffer.allocateDirect(nextBufferSize);
        }
        else
        {
            assert buffer.limit() >= packetSize;

            // Save off limit

            final int saveLimit = buffer.limit();

            // Adjust limit for current packet only

            buffer.limit(packetSize);

            stream.write(buffer);

            // Restore limit
            buffer.limit(saveLimit);

            // Prepare for next transmission?

            if(remainingSize > 0) // More bytes to read from the stream?
            {
                assert buffer.remaining() == HEADER_LENGTH;

                // Still more to read -- expect another header

                nextBufferSize = prepareNext(extractHeader(buffer));

                // Initialize buffer for receiving next transmission
                final ByteBuffer result = buffer.duplicate();
                result.clear();
                result.limit(nextBufferSize);

                return result;
            }
            else
            {
                // There is nothing left -- do not expect another transmission
                assert buffer.remaining() == 0;
                return null;
            }
        }
    }

    /**
     * Prepares for the next transmission.
     * @param header the non-{@code null} header to process
     * @return next buffer size to await
     * @throws UnexpectedBusResponseException if the size cannot be extracted correct
     */
    private int prepareNext(final ByteBuffer header)
        throws UnexpectedBusResponseException
    {
        // Prepare for the next incoming buffer

        remainingSize = extractRemainingSize(header);
        packetSize = extractPacketSize(header);

        int nextBufferSize = packetSize;

        if(remainingSize > 0)
        {
            // Expecting a header
            nextBufferSize += HEADER_LENGTH;
        }

        assert nextBufferSize >= 0;

        return nextBufferSize;
    }

    /**
     * Slices the header from the given buffer.
     * @param buffer the non-{@code null} buffer containing the header.
     * @return the sliced header.
     */
    private static ByteBuffer extractHeader(final ByteBuffer buffer)
    {
        final ByteBuffer result = buffer.slice();
        result.limit(HEADER_LENGTH);
        return result;
    }

    /**
     * Determines the id of the current message.
     * @param buffer the non-{@code null} buffer to examine
     * @return the message id encoded in the header
     * @throws com.ixravio.system.enterprise.messaging.internal.transport.bus.UnexpectedBusResponseException
     *          if extraction fails
     */
    private static int extractMessageId(final ByteBuffer buffer)
        throws UnexpectedBusResponseException
    {
        // Set position

        buffer.position(10);

        // Extract message Id

        return BusAssistant.extractIntFromString(buffer, 10);
    }

    /**
     * Determines the size of the entire message.
     * @param buffer the non-{@code null} buffer to examine
     * @return the message size reported in the header
     * @throws com.ixravio.system.enterprise.messaging.internal.transport.bus.UnexpectedBusResponseException
     *          if extraction fails
     */
    private static int extractMessageSize(final ByteBuffer buffer)
        throws UnexpectedBusResponseException
    {
        // Set position

        buffer.position(20);

        // Extract size of message

        return BusAssistant.extractNonNegativeIntFromString(buffer, 10);
    }

    /**
     * Determines the size of the reply remaining to be received from the service.
     * @param buffer the non-{@code null} buffer to examined
     * @return the size of the remaining message
     * @throws com.ixravio.system.enterprise.messaging.internal.transport.bus.UnexpectedBusResponseException
     *          if extraction fails
     */
    private static int extractRemainingSize(final ByteBuffer buffer)
        throws UnexpectedBusResponseException
    {
        // Set position

        buffer.position(36);

        // Extract remaining packet size

        return BusAssistant.extractNonNegativeIntFromString(buffer, 10);
    }

    /**
     * Determines the size of the current packet.
     * @param buffer the non-{@code null} buffer to examine
     * @return the size of this packet
     * @throws com.ixravio.system.enterprise.messaging.internal.transport.bus.UnexpectedBusResponseException
     *          if extraction fails
     */
    private static int extractPacketSize(final ByteBuffer buffer)
        throws UnexpectedBusResponseException
    {
        // Set position

        buffer.position(46);

        // Extract packet size

        return BusAssistant.extractNonNegativeIntFromString(buffer, 5);
    }

    /**
     * Creates the actual message from the content of this stream.
     * @return the non-{@code null} message
     */
    public Object translate()
        throws IOException
    {
        final ByteBuffer data;

        if(channelInfo.isCompressionEnabled() && BufferCompressor.isCompressionSupported(busVersion))
        {
            // De-compress buffer

            data = BufferCompressor.decompress(stream.toByteBuffer(), messageSize);
        }
        else
        {
            // Create uncompressed payload

            data = stream.toByteBuffer();
        }

        final Payload payload = new Payload(messageId, data);

        // Release the stream so the next message starts with a header.

        stream = null;

        // Return
        return payload;
    }
}
