package com.ixravio.system.util.nio;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Performs a transmit/receive cycle on a {@link ByteChannel}. This class does
 * not expose any restrictions or definitions around the values that are
 * communicated across the channel. This information is exposed by the two
 * delegates to this class:
 * <ul>
 * <li>
 * {@link WritableByteChannelTransmitter.Delegate}: The information to be
 * transmitted across the channel. This information is an API detail of the
 * client/server protocol being implemented.
 * </li>
 * <li>
 * {@link ReadableByteChannelReceiver.Delegate}: The information to be received
 * across the channel. This information is an API detail of the client/server
 * protocol being implemented, and may or may not be the same as the information
 * being transmitted.
 * </li>
 * </ul>
 * The receiving delegate describes the type and nature of the information which
 * may be accepted from the other end, without regard to exactly what is sent
 * back. The "on-the-wire" response back, and the client (as opposed to the
 * delegate) will manage interpretation and should probably implement close
 * validation of actual received results.
 *
 */
public final class ByteChannelTransceiver
{
    private final ByteChannel fChannel;
    private final WritableByteChannelTransmitter.Delegate fTransmitterDelegate;
    private final ReadableByteChannelReceiver.Delegate fReceiverDelegate;

    /**
     * Constructor. Initializes the transceiver.
     *
     * @param channel  The channel upon which the transceive operation will be
     * performed; cannot be <code>null</code>.
     * @param transmitterDelegate  The transmitter delegate; cannot be <code>
     * null</code>.
     * @param receiverDelegate  The receiver delegate; cannot be <code>
     * null</code>.
     */
    public ByteChannelTransceiver(ByteChannel channel,
                                  WritableByteChannelTransmitter.Delegate transmitterDelegate,
                                  ReadableByteChannelReceiver.Delegate receiverDelegate)
    {
        // All three are required. transceive uses every one of them and synchronizes on the
        // channel.
        if (channel == null ||
            transmitterDelegate == null ||
            receiverDelegate == null)
            throw new NullPointerException();

        fChannel = channel;
        fTransmitterDelegate = transmitterDelegate;
        fReceiverDelegate = receiverDelegate;
    }

    /**
     * Performs a transmit/receive cycle on the given channel with the given
     * programmatic state.
     * <p>
     * The byte channel will be transmitted to and received from under
     * protection of a <code>synchronized</code> block on the channel.
     * <p>
     * This method will not close the given channel. It is up to the caller
     * to close and leverage the channel for further transmit/receive operations
     * if this is desired.
     *
     * @return
     * <b>Object</b>. The object returned through the receiver delegate.
     *
     * @throws IOException  If any condition arises transmitting or
     *                      receiving data, that is by nature of the operation
     *                      fatal to the transceive process.
     */
    public Object transceive()
        throws IOException
    {
        //Set up the transmitter and receiver, with the state pulled in from our instance state
        WritableByteChannelTransmitter transmitter = new WritableByteChannelTransmitter(fChannel,
                      fTransmitterDelegate);
        // New transmitter and receiver objects are built on each call, so their SpinCycler state
        // is never shared between calls.
        ReadableByteChannelReceiver receiver = new ReadableByteChannelReceiver(fChannel,
                      fReceiverDelegate);

        //Perform the transceive logic under synchronized lock
        synchronized (fChannel)
        {
            //Transmit outbound data Byte Buffers to the channel writer
            transmitter.transmit();

            //Receive result via inbound Byte Buffers
            return receiver.receive();
        }
    }
}
