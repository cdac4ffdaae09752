package com.ixravio.system.util.nio;

import com.ixravio.system.util.io.RandomAccessOutputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An output stream on top of a ByteBuffer. This stream implementation
 * is based on <code>ByteArrayOutputStream</code>.
 * <p>
 * Closing a ByteBufferOutputStream releases the contained ByteBuffer.
 * The written data can be obtained through {@link #toByteBuffer()},
 * which also closes the stream. After a <code>ByteBufferOutputStream</code>
 * has been closed, calling {@link #reset()} or {@link #reset(int)}
 * will make the ByteBufferOutputStream reusable for another operation.
 * <p>
 * <b>NOTE:</b> This class is not thread-safe.
 *
 * @see java.io.ByteArrayOutputStream
 */
public abstract class ByteBufferOutputStream
    extends RandomAccessOutputStream
{
    /**
     * Also the capacity used by reset().
     */
    private static final int DEFAULT_CAPACITY = 1024;

    private ByteBuffer fBuffer;
    private boolean fClosed;
    private int fHighWater;

    public ByteBufferOutputStream()
    {
        this(DEFAULT_CAPACITY);
    }

    public ByteBufferOutputStream(int capacity)
    {
        // Capacity 0 is allowed. The first write then grows the buffer through extendBuffer.
        if (capacity < 0)
            throw new IllegalArgumentException("Capacity can not be negative: " + capacity);
        fBuffer = grab(capacity);
        fClosed = false;
    }

    /**
     * Grab a ByteBuffer with the given capacity.
     */
    protected abstract ByteBuffer grab(int capacity);

    /////////////////////////////////////////////////////////////////////////
    //                                                       OutputStream  //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Writes a single byte of data to the stream.
     *
     * @param b  The data to be written to the stream.
     * @throws IOException  If the stream is closed.
     */
    @Override
    public void write(int b)
        throws IOException
    {
        if (fClosed)
            throw new IOException("Stream is closed.");

        if (!fBuffer.hasRemaining())
            extendBuffer(1);
        // The cast keeps only the low 8 bits of the int, as OutputStream.write requires.
        fBuffer.put((byte)b);
    }

    /**
     * Writes a set of data.
     *
     * @param b  Array of data values to be written to the stream.
     * @param off  Offset value where the first byte of data is
     * stored in the array.
     * @param len  Specifies the number of bytes to be written.
     * @throws IOException  If the stream is closed.
     */
    @Override
    public void write(byte[] b, int off, int len)
        throws IOException
    {
        if (fClosed)
            throw new IOException("Stream is closed.");

        if (b == null)
            throw new NullPointerException("'b' is null.");
        int size = b.length;
        // The off+len<0 term catches int overflow.
        if (off < 0 || off > size || len < 0 ||
            off + len > size || off + len < 0)
            throw new IndexOutOfBoundsException();

        int remains;
        if (len > 0)
        {
            remains = len;
            while (remains > 0)
            {
                int chunk = Math.min(remains, fBuffer.remaining());
                // The source offset is derived from what is left. For example, off 2, len 10 and
                // remains 4 gives 2+10-4 = 8.
                fBuffer.put(b, off + len - remains, chunk);
                remains -= chunk;
                // Only grows while bytes are still pending, so an exact fit never allocates.
                if (remains > 0)
                    extendBuffer(remains);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //                                               RandomAccessOutputStream //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Writes a single byte of data to the stream.
     *
     * @throws IOException  If the stream is closed.
     */
    @Override
    public void write(byte b)
        throws IOException
    {
        if (fClosed)
            throw new IOException("Stream is closed.");

        if (!fBuffer.hasRemaining())
            extendBuffer(1);
        fBuffer.put(b);
    }

    /**
     * Writes two bytes of data to the stream.
     *
     * @throws IOException  If the stream is closed.
     */
    @Override
    public void write(byte b1, byte b2)
        throws IOException
    {
        if (fClosed)
            throw new IOException("Stream is closed.");

        int remains = fBuffer.remaining();
        // Grows only when short. extendBuffer reserves at least the requested count past the
        // current position.
        if (remains < 2)
            extendBuffer(2);
        fBuffer.put(b1);
        fBuffer.put(b2);
    }

    /**
     * Writes four bytes of data to the stream.  Most notably this method could be
     * used to write the encoded value of a Java integer.
     *
     * @throws IOException  If the stream is closed.
     */
    @Override
    public void write(byte b1, byte b2, byte b3, byte b4)
        throws IOException
    {
        if (fClosed)
            throw new IOException("Stream is closed.");

        int remains = fBuffer.remaining();
        if (remains < 4)
            extendBuffer(4);
        fBuffer.put(b1);
        fBuffer.put(b2);
        fBuffer.put(b3);
        fBuffer.put(b4);
    }

    /**
     * Writes eight bytes of data to the stream.  Most notably this can be used
     * to write the encoded value of a Java long.
     *
     * @throws IOException  If the stream is closed.
     */
    @Override
    public void write(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8)
        throws IOException
    {
        if (fClosed)
            throw new IOException("Stream is closed.");

        int remains = fBuffer.remaining();
        if (remains < 8)
            extendBuffer(8);
        fBuffer.put(b1);
        fBuffer.put(b2);
        fBuffer.put(b3);
        fBuffer.put(b4);
        fBuffer.put(b5);
        fBuffer.put(b6);
        fBuffer.put(b7);
        fBuffer.put(b8);
    }

    //////////////////////////////////////////////////////////////////////////
    //                                                          Common API  //
    //////////////////////////////////////////////////////////////////////////

    public void write(ByteBuffer buf)
    {
        // Unlike the other writes, this method has no closed check.
        if (buf == null)
            throw new NullPointerException();

        int remains = buf.remaining();
        if (remains == 0)
            return;

        // The check is made once: after extendBuffer the buffer holds at least remains more bytes,
        // so the bulk put cannot overflow.
        if (fBuffer.remaining() < remains)
            extendBuffer(remains);

        // Consumes the source: its position advances to its limit.
        fBuffer.put(buf);
    }

    /**
     * Make this stream be reusable to another operation by discarding all
     * previous buffer contents.
     */
    public void reset()
    {
        reset(DEFAULT_CAPACITY);
    }

    /**
     * Make this stream be reusable to another operation by discarding all
     * previous buffer contents and taking the new given capacity.
     */
    public void reset(int capacity)
    {
        fClosed = false;
        fHighWater = 0;
        // Always allocates a fresh buffer. Data held by an earlier toByteBuffer result is left
        // untouched.
        fBuffer = grab(capacity);
    }

    /**
     * Closes the stream. Once a stream is closed, calling any of the
     * <code>write</code> methods will cause an <code>IOException</code>
     * to be thrown. Also, a closed stream cannot perform output
     * operations until it is reset.
     *
     * @throws IOException  Never thrown.
     */
    @Override
    public void close()
        throws IOException
    {
        fClosed = true;
        // The buffer reference is dropped, so every accessor must check fClosed before touching
        // fBuffer.
        fBuffer = null;
    }

    /**
     * Returns an instance of <code>ByteBuffer</code> filled with written data.
     * The contained ByteBuffer is flipped before being returned. The
     * <code>ByteBufferOutputStream</code> is closed after running this method.
     *
     * @throws IllegalStateException If the stream is closed.
     */
    public final ByteBuffer toByteBuffer()
    {
        if (fClosed)
            throw new IllegalStateException("Stream is closed.");

        // flip sets the limit to the bytes written and the position to 0, so the result is ready
        // to read. The limit is then raised to the furthest byte written, so moving the position
        // back through setPosition cuts nothing off.
        fBuffer.flip();
        fBuffer.limit(Math.max(fHighWater, fBuffer.limit()));
        ByteBuffer result = fBuffer;
        // Ownership of the buffer passes to the caller. The stream is closed so it can no longer
        // write into the returned buffer.
        fClosed = true;
        fBuffer = null;
        return result;
    }

    /**
     * ToString method prints the current buffer and closed state.
     */
    @Override
    public String toString()
    {
        return "ByteBufferOutputStream[buffer=" + fBuffer + ",closed=" + fClosed + "]";
    }

    /**
     * Obtains the current position in the buffer.
     *
     * @throws IllegalStateException If the stream is closed.
     */
    @Override
    public int getPosition()
    {
        if (fClosed)
            throw new IllegalStateException("Stream is closed.");

        return fBuffer.position();
    }

    /**
     * Sets the current position in the buffer.
     *
     * @param pos  The position to set to.
     *
     * @throws IllegalStateException If the stream is closed.
     * @throws IndexOutOfBoundsException If pos is negative or greater than the capacity of the buffer.
     */
    @Override
    public void setPosition(int pos)
    {
        if (fClosed)
            throw new IllegalStateException("Stream is closed.");

        // Bounded by capacity rather than limit. While writing, the limit equals the capacity.
        if (pos < 0 || pos > fBuffer.capacity())
            throw new IndexOutOfBoundsException();

        fHighWater = Math.max(fHighWater, fBuffer.position());
        fBuffer.position(pos);
    }

    //////////////////////////////////////////////////////////////////////////
    //                                                         Private API  //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Replaces the buffer with a larger one that has room for at least
     * <code>hint</code> more bytes after the current position.
     */
    private void extendBuffer(int hint)
    {
        // Doubles the capacity or fits position+hint, whichever is larger. For example, capacity
        // 1024, position 1000 and hint 100 gives 2048. A shift overflow turns negative and is
        // outvoted by max.
        ByteBuffer newBuf = grab(Math.max(fBuffer.capacity() << 1, fBuffer.position() + hint));
        // flip limits the copy to the bytes written so far, so newBuf ends positioned right after
        // them.
        fBuffer.flip();
        newBuf.put(fBuffer);
        fBuffer = newBuf;
    }

    @Override
    public void flush() throws IOException
    {
        // nop
    }
}
