package com.ixravio.system.util.nio;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Receives an object from a {@link ReadableByteChannel}. This class is not
 * thread-safe. It may be used over multiple channels, but it should never be
 * accessed by multiple threads simultaneously.
 * <p>
 * The ReadableByteChannel can be either a blocking or non-blocking channel. If
 * the ReadableByteChannel is non-blocking, this class first spins a moderate
 * number of times, waiting for the 'ready' condition, before finally sleeping.
 * The sleep time increases on each spin cycle, up to a maximum of five seconds
 * in duration.
 * <p>
 * The receiving process used by this class takes an object arrangement as
 * exposed by a {@link Delegate} implementation, and this ensures
 * decoupling from the actual decoding that is involved should change.
 *
 */
public final class ReadableByteChannelReceiver
{
    private final ReadableByteChannel fChannel;
    private final Delegate fDelegate;

    /**
     * Constructor. Initializes the receiver.
     *
     * @param channel  The ReadableByteChannel instance to receive from; cannot be
     * <code>null</code>.
     * @param delegate  The Delegate instance; cannot be <code>null</code>.
     */
    public ReadableByteChannelReceiver(ReadableByteChannel channel, Delegate delegate)
    {
        // Validated eagerly so that receive never has to null-check.
        if (channel == null)
            throw new NullPointerException();
        if (delegate == null)
            throw new NullPointerException();
        fChannel = channel;
        fDelegate = delegate;
    }

    /**
     * Receives data from the channel. This method terminates only when all of
     * the bytes needed to receive data have been read from the
     * {@link ReadableByteChannel}.
     *
     * @return
     * <b>Object</b>.
     *         The object received; never <code>null</code>.
     *
     * @throws IOException  If any I/O error occurs while reading from the {@link ReadableByteChannel},
     *                      or the {@link Delegate} throws an <code>IOException</code>.
     */
    public Object receive()
        throws IOException
    {
        // Create a SpinCycler for doing basic waiting in the event of having
        // a non-blocking ByteChannel.
        SpinCycler cycler = new SpinCycler();

        // Set the first buffer to be filled up...
        ByteBuffer currentBuffer = fDelegate.initial();
        // A null returned from process ends the loop. An initial() that returns null goes straight
        // to translate.
        while (currentBuffer != null)
        {
            // Fill the current buffer up as long as the channel still has stuff...
            while (currentBuffer.hasRemaining())
            {
                // On a non-blocking channel read may return 0, so the loop relies on SpinCycler
                // back-off instead of busy-looping.
                int read = fChannel.read(currentBuffer);
                // The buffer must be filled completely, so an early end of stream is fatal rather
                // than a short read.
                if (read == -1) // end of stream: should never happen if we're
                                // dealing with a SocketChannel...
                    throw new EOFException("Byte channel has reached end of stream, expected.");
                else if (read == 0)
                    cycler.spin(); // Wait for data to be available.
                else
                    cycler.reset(); // Reset SpinCycler, Data is available.
            }

            // Prepare the buffer for reading
            currentBuffer.flip();

            // Handle the buffer via the delegate, getting the next buffer
            // (if there is one).
            currentBuffer = fDelegate.process(currentBuffer);
        }

        // Translate the buffers into a result object
        return fDelegate.translate();
    }

    /**
     * Delegate interface for {@link ReadableByteChannelReceiver}.
     */
    public static interface Delegate
    {
        /**
         * Callback for getting the first ByteBuffer to fill.
         *
         * @return
         * <b>ByteBuffer</b>.
         *         The first ByteBuffer to be filled; must not be
         *         <code>null</code>.
         *
         * @throws IOException  If any error occurs when computing the ByteBuffer
         *                      to fill, or when reading the first data off the
         *                      channel.
         */
        ByteBuffer initial()
            throws IOException;

        /**
         * Callback for processing a ByteBuffer once it has been filled. While
         * the ByteBuffer is being processed, the underlying channel is
         * blocked (for a blocking channel) or in an idle state, waiting for more
         * data (for a non-blocking channel). Therefore, you should only
         * process buffers when the processing of the next buffer is required
         * to free up the channel for network IO.
         *
         * @param filledBuffer  A filled ByteBuffer; cannot be <code>null</code>.
         *
         * @return
         * <b>ByteBuffer</b>.
         *         The next ByteBuffer to fill, or <code>null</code>
         *         if the given buffer was the last buffer.
         *
         * @throws IOException  If an error occurs calculating the next buffer,
         *                      or processing the data in the given buffer.
         * @throws NullPointerException  If the given buffer was <code>null</code>.
         */
        ByteBuffer process(ByteBuffer filledBuffer)
            throws IOException;

        /**
         * Callback for translating the collection of buffers received into a
         * "final" value. This method will not be called until {@link #process(java.nio.ByteBuffer)}
         * is called, and returns <code>null</code>.
         *
         * @return
         * <b>Object</b>.
         *         The "translated" value; must not be <code>null</code>.
         *
         * @throws IOException  If an error occurs translating the underlying data.
         */
        Object translate()
            throws IOException;
    }
}
