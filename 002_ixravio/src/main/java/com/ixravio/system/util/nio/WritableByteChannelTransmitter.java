package com.ixravio.system.util.nio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Transmits an arbitrary object to a {@link WritableByteChannel}. This class is
 * not thread-safe. It may be used over multiple channels, but it should never
 * be accessed by multiple threads simultaneously.
 * <p>
 * The {@link WritableByteChannel} can be either a blocking or non-blocking
 * channel. If it's non-blocking, this class will first spin a moderate number
 * of times, waiting for write ready, before finally sleeping. The sleep time
 * increases on each spin cycle, up to a maximum of five seconds in duration.
 * <p>
 * Most importantly this class assumes that a complete writable data set can be
 * represented as a set of {@link ByteBuffer instances} which make up the
 * "object" being transmitted. To allow transmitting of objects to a remote
 * system, this class takes an object arrangement as exposed by a
 * {@link Delegate} implementation. This decoupling increases
 * the ability to change which buffers are actually transmitted.
 *
 */
public final class WritableByteChannelTransmitter
{
    private final WritableByteChannel fChannel;
    private final Delegate fDelegate;

    /**
     * Constructor. Initializes the transmitter.
     *
     * @param channel  The WritableByteChannel instance to transmit to; cannot be
     * <code>null</code>.
     * @param delegate  The Delegate to leverage to determine what
     * buffers are transmitted; cannot be <code>null</code>.
     */
    public WritableByteChannelTransmitter(WritableByteChannel channel, Delegate delegate)
    {
        // Validated eagerly so that transmit never has to null-check.
        if (channel == null || delegate == null)
            throw new NullPointerException();
        fChannel = channel;
        fDelegate = delegate;
    }

    /**
     * Performs the actual transmit operation.
     *
     * @throws IOException  If an I/O error occurs while writing to the {@link WritableByteChannel},
     *                      or the {@link Delegate} throws an <code>IOException</code>.
     */
    public void transmit()
        throws IOException
    {
        // Create a SpinCycler for doing basic waiting in the event of having
        // a non-blocking ByteChannel.
        SpinCycler cycler = new SpinCycler();

        // Write the data to the channel...
        ByteBuffer currentBuffer = fDelegate.initial();
        // A null from initial() means there is nothing to send.
        while (currentBuffer != null)
        {
            // Given a buffer, determine the next one.
            ByteBuffer nextBuffer = fDelegate.prepare(currentBuffer);

            // Flip the current buffer so it is ready for writing...
            currentBuffer.flip();

            // Write the current buffer out. If it's non-blocking, deal with the
            // fact that we may not write anything.
            while (currentBuffer.hasRemaining())
            {
                // A non-blocking channel may accept 0 bytes, so the write repeats until the buffer
                // is empty.
                int written = fChannel.write(currentBuffer);
                if (written == 0) // non-blocking, nothing written... spin
                    cycler.spin();
                else // Reset, we wrote...
                    cycler.reset();
            }

            // Have a new current buffer
            currentBuffer = nextBuffer;
        }
    }

    /**
     * Delegate interface for {@link WritableByteChannelTransmitter}.
     */
    public static interface Delegate
    {
        /**
         * Determine the initial ByteBuffer to be written to the channel. If
         * the object to transmit is heavy, this may just return the buffer
         * up to an object transmission framework, but it must not return
         * an "empty" or 0-length ByteBuffer.
         *
         * @return
         * <b>ByteBuffer</b>.
         *         The ByteBuffer to transmit; may be <code>null</code> to indicate
         *         we have reached the end of the transmission.
         *
         * @throws IOException  If an error occurs computing the transmitted buffer.
         */
        ByteBuffer initial()
            throws IOException;

        /**
         * Callback method for a completed ByteBuffer. This is usually used to
         * perform clean up actions before the ByteBuffer is disposed of.
         *
         * @param buffer  The completed buffer; cannot be <code>null</code>.
         *
         * @return
         * <b>ByteBuffer</b>.
         *         The next ByteBuffer to transmit; a value
         *         of <code>null</code> indicates the transmission is complete.
         *
         * @throws IOException  If an error occurs computing the next buffer.
         * @throws NullPointerException  If the given buffer is <code>null</code>.
         */
        ByteBuffer prepare(ByteBuffer buffer)
            throws IOException;
    }
}
