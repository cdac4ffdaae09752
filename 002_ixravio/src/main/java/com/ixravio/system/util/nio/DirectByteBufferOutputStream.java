/*
 * Backs ByteBufferOutputStream with direct buffers from allocateDirect; grab runs for the first
 * buffer, each extension and each reset.
 */
package com.ixravio.system.util.nio;

import java.nio.ByteBuffer;

/**
 * Out-of-heap implementation of {@link ByteBufferOutputStream}.
 */
public class DirectByteBufferOutputStream
    extends ByteBufferOutputStream
{
    public DirectByteBufferOutputStream()
    {
    }

    public DirectByteBufferOutputStream(int capacity)
    {
        super(capacity);
    }

    @Override
    protected ByteBuffer grab(int capacity)
    {
        ByteBuffer newBuf = ByteBuffer.allocateDirect(capacity);
        // A new buffer already has position zero and a full limit, so clear changes nothing.
        newBuf.clear();
        return newBuf;
    }
}
