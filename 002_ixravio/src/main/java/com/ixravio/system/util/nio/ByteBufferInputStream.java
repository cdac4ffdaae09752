package com.ixravio.system.util.nio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An input stream on top of a ByteBuffer.  This stream implementation is
 * based on <code>ByteArrayInputStream</code>.
 *
 * @see java.io.ByteArrayInputStream
 */
public class ByteBufferInputStream extends InputStream
{
    /**
     * All stream state lives in the buffer's own position, limit and mark, so reading from this
     * buffer elsewhere moves this stream as well.
     */
    private final ByteBuffer fBuffer;

    /**
     * Creates a new <code>ByteBufferInputStream</code> instance
     * from a <code>ByteBuffer</code>.
     *
     * @param buffer  The input buffer data.
     */
    public ByteBufferInputStream(ByteBuffer buffer)
    {
        fBuffer = buffer;
    }

    /////////////////////////////////////////////////////////////////////////
    //                                                         InputStream //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Returns the number of bytes available for reading, which is
     * the number of bytes remaining in the buffer.
     *
     * @return The number of bytes available.
     */
    @Override
    public int available()
        throws IOException
    {
        // remaining() is limit minus position, so this is exact rather than an estimate.
        return fBuffer.remaining();
    }

    /**
     * Closes the stream, which has no effect.
     */
    @Override
    public void close()
        throws IOException
    {}

    /**
     * Returns true, which indicates this stream implementation supports
     * marking.
     *
     * @return This method will return true.
     */
    @Override
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Marks the current stream buffer position however the <code>readlimit</code>
     * argument is ignored.
     *
     * @param readlimit  Not used.
     */
    @Override
    public synchronized void mark(int readlimit)
    {
        // Delegates to the buffer's mark, which is discarded if the position is later set below
        // it.
        fBuffer.mark();
    }

    /**
     * Reads the next byte of data from the underlying stream or
     * returns -1 if the end of the stream has been reached.
     *
     * @return The next byte read from the stream.
     */
    @Override
    public int read()
        throws IOException
    {
        // Buffer read from relative position, treat as an unsigned byte
        return fBuffer.hasRemaining() ? (0xFF & fBuffer.get()) : -1;
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream
     * into an array of bytes.
     *
     * @param b    Byte array to fill with data.
     * @param off  Offset in the array at which the data is stored.
     * @param len  Maximum number of bytes to read.
     */
    @Override
    public int read(byte[] b, int off, int len)
        throws IOException
    {
        if (b == null)
            throw new NullPointerException();
        int bufSize = b.length;
        // The off+len<0 check catches int overflow of the sum.
        if (off < 0 || off > bufSize || len < 0 ||
            off + len > bufSize || off + len < 0)
            throw new IndexOutOfBoundsException();

        // End of data gives -1 even when len is 0. With data left, a zero len returns 0 below.
        if (!fBuffer.hasRemaining())
            return -1;

        int pos = fBuffer.position();
        int limit = fBuffer.limit();
        // Clamps the read to what is left. For example, position 8, limit 10 and len 5 reads 2
        // bytes.
        if (pos + len > limit)
            len = (limit - pos);
        if (len <= 0)
            return 0;

        fBuffer.get(b, off, len);
        return len;
    }

    /**
     * Resets the input stream buffer back to the position that
     * was marked.
     */
    @Override
    public synchronized void reset()
        throws IOException
    {
        // Throws InvalidMarkException if no mark has been set.
        fBuffer.reset();
    }

    /**
     * Skips the specified number of bytes from the input stream.
     * Returns the number of bytes actually skipped.  This method
     * will never skip more bytes then available from the buffer,
     * assumed to be bytes remaining to be consumed.
     *
     * @param n  Attempt to skip this many bytes, the actual number of
     * bytes skipped may be less.
     *
     * @return The actual number of bytes skipped.
     */
    @Override
    public long skip(long n)
        throws IOException
    {
        int pos = fBuffer.position();
        int limit = fBuffer.limit();
        // The comparison is done in long, so a huge n cannot overflow before clamping. A negative
        // n returns 0.
        if (pos + n > limit)
            n = (limit - pos);
        if (n <= 0)
            return 0;

        // The cast is safe because n has already been clamped to at most limit-pos.
        pos = (int)(pos + n);
        fBuffer.position(pos);

        return n;
    }

    //////////////////////////////////////////////////////////////////////////
    //                                                          Common API  //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Obtains the current position, or index, in the buffer.
     *
     * @return  The buffer's current position in this stream.
     */
    public int getPosition()
    {
        return fBuffer.position();
    }

    /**
     * Sets the current position, or index, in the buffer.
     *
     * @param pos  The new position value; must be non-negative and a value <=
     * the buffer's limit.
     *
     * @throws IndexOutOfBoundsException  If the preconditions on <i>pos</i>
     * do not hold.
     */
    public void setPosition(int pos)
    {
        // Buffer.position reports a bad position with IllegalArgumentException. It is translated
        // so callers see the IndexOutOfBoundsException this class documents.
        try
        {
            fBuffer.position(pos);
        }
        catch (IllegalArgumentException iae)
        {
            //Need to catch the IAE and throw an IOobe per our common spec.
            throw new IndexOutOfBoundsException();
        }
    }
}
