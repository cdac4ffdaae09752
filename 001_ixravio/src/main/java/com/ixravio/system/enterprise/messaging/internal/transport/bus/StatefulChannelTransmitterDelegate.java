package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A "stateful" {@link WritableByteChannelTransmitter.Delegate}.
 */
final class StatefulChannelTransmitterDelegate implements WritableByteChannelTransmitter.Delegate
{
    /**
     * The length of a bus message header.
     */
    private static final int HEADER_LENGTH = 56;

    /**
     * The payload to send to the service.
     */
    private final Payload payload;

    /**
     * The negotiated channel information.
     */
    private final ChannelInfo channelInfo;

    /**
     * The bus version.
     */
    private final String busVersion;

    /**
     * The actual payload to send to the other side.
     */
    private ByteBuffer actualPayload;

    /**
     * The header written with each packet.
     */
    private ByteBuffer header;

    /**
     * The byte count of the current packet.
     */
    private int currentPacketSize;

    /**
     * The original size of the payload
     */
    private int originalSize;

    /**
     * Constructor.
     * @param payload the non-{@code null} payload to send
     * @param channelInfo the non-{@code null} structure containing channel information
     * @param busVersion the negotiated bus protocol version
     */
    public StatefulChannelTransmitterDelegate(final Payload payload, final ChannelInfo channelInfo, final String busVersion)
    {
        assert payload != null;
        assert channelInfo != null;

        // internalize members
        this.payload = payload;
        this.channelInfo = channelInfo;
        this.busVersion = busVersion;
        currentPacketSize = -1;
        originalSize = -1;

        // Prepare actual payload
        initializeActualPayload();

        // Prepare header
        initializeHeader();
    }

    public ByteBuffer initial()
        throws IOException
    {
        // First, calculate the current packet size.  This may be less than the total packet size
        // due to the nature of the message.

        currentPacketSize = calculateCurrentPacketSize();

        // The initial buffer is a virgin (i.e. all writes will be sequential) buffer.
        return ByteBuffer.allocate(HEADER_LENGTH + currentPacketSize);
    }

    public ByteBuffer prepare(final ByteBuffer buffer)
        throws IOException
    {
        assert currentPacketSize != -1;

        // Flush the header with the current packet information
        updateHeader(actualPayload.remaining() - currentPacketSize, currentPacketSize);
        buffer.put(header);

        // Transfer up to the maximum number of bytes, which may involve multiple transactions

        final int actualLimit = actualPayload.limit();
        actualPayload.limit(actualPayload.position() + currentPacketSize);
        buffer.put(actualPayload);
        actualPayload.limit(actualLimit);

        // Calculate the next packet size
        currentPacketSize = calculateCurrentPacketSize();

        // Is there anything left?

        if(actualPayload.hasRemaining())
        {
            // There are remaining bytes that need to be flushed; prepare the entire buffer for next write.
            final ByteBuffer result = buffer.duplicate();
            result.clear();
            return result;
        }
        else
        {
            // There is nothing left.  Indicate that the buffer is complete.
            return null;
        }
    }

    /**
     * Calculates the current packet size.  This is the number of bytes that can be written.
     * @return the packet size.
     */
    private int calculateCurrentPacketSize()
    {
        // A copy of packet size as it may be adjusted
        int result = channelInfo.getPacketSize();

        // If the bytes left are less than the proposed packet size, then only writes the rest.  Otherwise,
        // we will never complete!

        final int remaining = actualPayload.remaining();

        if(remaining < result)
        {
            result = remaining;
        }

        return result;
    }

    /**
     * Prepares the actual payload to be sent to the server.  This may result in new data being generated.
     */
    private void initializeActualPayload()
    {
        assert payload != null;

        // Extract payload and size

        final ByteBuffer originalPayload = payload.getData();
        originalSize = originalPayload.limit();

        // Create new data

        if(channelInfo.isCompressionEnabled() && BufferCompressor.isCompressionSupported(busVersion))
        {
            // Compress original payload
            actualPayload = BufferCompressor.compress(originalPayload);
        }
        else
        {
            // Non compression
            actualPayload = originalPayload;
        }
    }

    /**
     * Creates the header for the current payload
     */
    private void initializeHeader()
    {
        assert payload != null;
        assert actualPayload != null;
        assert originalSize != -1;

        // Create header

        header = ByteBuffer.allocate(HEADER_LENGTH);

        // Write the Bus protocol header; all transmissions begin with a TCP marker

        header.put(BusAssistant.BYTES_TCP_MARKER);

        // Version

        header.put(BusAssistant.BYTES_VERSION_2_1);

        // Write the message id

        final long id = payload.getId();

        if(id < 0)
        {
            header.put(BusAssistant.toAsciiBytes("-"));
            BusAssistant.putAndPrependZeroes(header, String.valueOf(Math.abs(id)), 9);
        }
        else
        {
            BusAssistant.putAndPrependZeroes(header, String.valueOf(id), 10);
        }

        // Write size of the entire message
        BusAssistant.putAndPrependZeroes(header, String.valueOf(originalSize), 10);

        // Write time
        final String timestamp = BusAssistant.getTimeStamp();
        assert timestamp.length() == 6;
        header.put(BusAssistant.toAsciiBytes(timestamp));

        // Write the remaining packet size (which is unknown at this time)

        BusAssistant.putZeroes(header, 10);

        // Write the current packet size (which is unknown at this time)

        BusAssistant.putZeroes(header, 5);

        // Next, add a checksum if used.

        if(channelInfo.isCrcEnabled())
        {
            final String crc = String.valueOf(BusAssistant.computeChecksum(actualPayload));
            BusAssistant.putAndPrependZeroes(header, crc, 5);
        }
        else
        {
            BusAssistant.putNulls(header, 5);
        }

        // Reset for writing

        header.flip();
    }

    /**
     * Updates the header with the remaining number of bytes of the entire message and the number of bytes in the
     * current packet.
     * @param remainingBytes the number of remaining bytes
     * @param packetBytes    the proposed number of bytes in the current packet
     */
    private void updateHeader(final int remainingBytes, final int packetBytes)
    {
        // Set remaining
        header.position(36);
        BusAssistant.putAndPrependZeroes(header, String.valueOf(remainingBytes), 10);

        // Set packet size
        header.position(46);
        BusAssistant.putAndPrependZeroes(header, String.valueOf(packetBytes), 5);

        // Reset
        header.rewind();
    }
}
