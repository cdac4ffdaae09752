package com.ixravio.system.util.nio;

import java.nio.ByteBuffer;

/**
 * Heap implementation of {@link ByteBufferOutputStream}.
 * Converting the data into a {@link ByteBuffer} can be done
 * in the same heap.
 *
 */
public class NonDirectByteBufferOutputStream
    extends ByteBufferOutputStream
{
    /**
     * Uses the default capacity from the superclass.
     */
    public NonDirectByteBufferOutputStream()
    {
    }

    /**
     * Constructs an instance of this stream with the given capacity.
     *
     * @param capacity  The initial capacity of the buffer.
     */
    public NonDirectByteBufferOutputStream(int capacity)
    {
        // The superclass constructor calls grab before this subclass is initialized.
        super(capacity);
    }

    @Override
    protected ByteBuffer grab(int capacity)
    {
        // Heap-backed, so the result has an accessible array.
        ByteBuffer newBuf = ByteBuffer.allocate(capacity);
        // A fresh buffer is already cleared, so this call has no effect.
        newBuf.clear();
        return newBuf;
    }
}
