/*
 * Exposes the accessor's bytes as a forward-only InputStream. Each read or skip passes this
 * stream's own position to the accessor and then advances it by the count returned. Reads at the
 * offset the message has already reached go straight to the message; any other offset makes the
 * accessor copy the whole message once and serve from that copy.
 */
package com.ixravio.system.enterprise.messaging.jms;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides (an inefficient one) {@link InputStream} access to the bytes
 * in a backing {@code BytesMessage}.
 */
final class InputStreamAdaptor extends InputStream
{
    private final BytesMessageRandomAccessor accessor;

    /**
     * Buffer used by the single byte {@link #read()}.
     */
    private final byte[] singleByteBuffer = new byte[1];

    /**
     * The current position in the message.
     */
    private int position;

    InputStreamAdaptor(BytesMessageRandomAccessor accessor)
    {
        super();
        this.accessor = accessor;
    }

    @Override
    public int available() throws IOException
    {
        return 0;
    }

    @Override
    public void close() throws IOException
    {
        // Does nothing, so the shared accessor stays usable by other streams after this one is
        // closed.
        return;
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public int read() throws IOException
    {
        if (read1(singleByteBuffer, 1) < 1)
            return -1;
        return (singleByteBuffer[0] & 0xFF);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // With a zero offset the accessor itself checks null and len against b.length, so no local
        // checks are needed.
        if (off == 0)
            return read1(b, len);

        if (b == null)
            throw new NullPointerException();
        if ((off < 0) || (len < 0) || (off+len > b.length))
            throw new IndexOutOfBoundsException(
                    "b.length=" + b.length + "; off=" + off + "; len=" + len);
        else if (len == 0)
            return 0;

        // The accessor always fills dest from index 0, so a non-zero offset needs a temporary
        // buffer that is copied into place afterwards.
        byte[] tmp = new byte[len];
        int res = read1(tmp, len);
        if (res > 0)
            System.arraycopy(tmp, 0, b, off, res);
        return res;
    }

    @Override
    public int read(byte[] b) throws IOException
    {
        return read1(b, b.length);
    }

    private int read1(byte[] b, int len) throws IOException
    {
        int res = accessor.read(position, b, len);
        if (res > 0)
        {
            position += res;
            // Adding res to an int past Integer.MAX_VALUE wraps to a negative value; position is
            // pinned at the maximum before failing.
            if (position < 0)
            {
                position = Integer.MAX_VALUE;
                throw new IOException(
                        "Position overflow - message was longer than "
                        + Integer.MAX_VALUE);
            }
        }
        return res;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        IOException ioe = new IOException();
        ioe.initCause(new UnsupportedOperationException());
        throw ioe;
    }

    @Override
    public long skip(long n) throws IOException
    {
        long cnt = accessor.skip(position, n);
        if (cnt > 0)
        {
            long newPos = position + cnt;
            // Summed as a long, so an overflow shows up as a value above Integer.MAX_VALUE instead
            // of wrapping before the check.
            if (newPos > Integer.MAX_VALUE)
            {
                position = Integer.MAX_VALUE;
                throw new IOException(
                        "Position overflow - message was longer than "
                        + Integer.MAX_VALUE);
            }
            position = (int) newPos;
        }
        return cnt;
    }
}
