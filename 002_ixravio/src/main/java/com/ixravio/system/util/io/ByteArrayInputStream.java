package com.ixravio.system.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is an input stream for byte arrays. This class sets the end of the stream when it reaches the maximum 
 * size.
 */
public class ByteArrayInputStream extends InputStream
{ 
    /**
     * fSize and fEndPosition both hold the exclusive end index in fBuffer, not a byte count.
     * fPosition runs from fStartPosition up to that end.
     */
    private int fPosition;
    private int fBookmark;
    private final int fSize;
    private final byte[] fBuffer;
    private final int fStartPosition;
    private final int fEndPosition;

    /**
     * Construct a ByteArrayInputStream that reads the whole given array.
     *
     * @param  buffer      The buffer of data to read from
     * @exception NullPointerException if buffer is null
     */
    public ByteArrayInputStream(byte buffer[]) 
    {
        // Passing a null buffer fails here on buffer.length, before the explicit null check runs.
        this(buffer, 0, buffer.length);
    }

    /**
     * Construct a ByteArrayInputStream from the given array of bytes.
     *
     * @param  buffer      The buffer of data to read from
     * @param  offset      The offset within the buffer to start reading from
     * @param  length      The maximum number of bytes to be read.
     * @exception NullPointerException if buffer is null
     */
    public ByteArrayInputStream(byte[] buffer, int offset, int length) 
    { 
        if (buffer == null)
        {
            throw new NullPointerException("The buffer parameter is null.");
        }
        else if ((offset < 0) || (offset > buffer.length) || (length < 0) || ((offset + length) > buffer.length)) 
        {
            throw new IndexOutOfBoundsException();
        }

        fBuffer = buffer;
        fPosition = offset;
        fBookmark = offset;
        fStartPosition = offset;
        // fSize is the end index (exclusive) within the buffer
        fSize = Math.min(offset + length, buffer.length);
        fEndPosition = fSize;
    } 

    /***
     * Returns the number of bytes remaining in this stream.
     *
     * @return int     the number of bytes that can still be read
     */
    public int available() throws IOException 
    {
        // This gives the bytes left between the current position and the end index, not the array
        // length.
        return(fSize - fPosition);
    }

    /**
     * Close the stream. This has no effect, as it is a ByteArrayInputStream.
     */
    public void close() throws IOException  {}

    /** 
     * Returns whether this class supports <code>mark()</code>. It does.
     */
    public boolean markSupported() 
    { 
        return true; 
    }

    /** 
     * Set the current bookmark at the current location in the stream
     */
    public synchronized void mark(int readlimit)
    {
        // readlimit is ignored, because the whole array stays reachable and a mark never expires.
        fBookmark = fPosition;
    }

    /**
     * This method returns the current character, as an integer, if one is available.
     * If not, it returns a -1.
     *
     * @return int     The (next) character
     */
    public int read() throws IOException 
    { 
        // & 0xFF returns bytes as 0-255, so a data byte is never confused with the -1 end marker.
        return(fPosition < fSize ? ((int) fBuffer[fPosition++]) & 0xFF : -1); 
    }

    /** 
     * Reads up to len bytes into the array, starting at offset off.
     * 
     * This may not get the whole len bytes in one read. Returns how many were read, or -1 at the end of the stream.
     * 
     * @param     len          The number of bytes to read
     * @return int             The number of bytes read, or -1.
     */
    public int read(byte[] b, int off, int len) throws IOException 
    {
        if (b == null) 
        {
            throw new NullPointerException();
        }

        int bufSize = b.length;
        // The off + len < 0 check catches int overflow that the > bufSize check would miss.
        if (off < 0 || off > bufSize || len < 0 || off + len > bufSize || off + len < 0)
        {
            throw new IndexOutOfBoundsException();
        }

        if (fPosition >= fSize)
        {
            return -1;
        }

        if (fPosition + len > fSize)
        {
            len = fSize - fPosition;
        }

        // A zero len returns 0 rather than -1 while data is still left, as InputStream requires.
        if (len <= 0)
        {
            return 0;
        }

        System.arraycopy(fBuffer, fPosition, b, off, len);
        fPosition += len;
        return len;
    }

    /** 
     * Resets the current location to be the last mark(), or the start offset if mark() has not been called.
     */
    public synchronized void reset() throws IOException 
    {
        // Before any mark(), fBookmark holds the start offset, so reset() rewinds to the beginning
        // of the range.
        fPosition = fBookmark;
    }

    /**
     * Skips up to n bytes by advancing the current position.
     */
    public long skip(long n) throws IOException 
    {
        // Example: with 5 bytes left, skip(10) advances 5 and returns 5. A negative n returns 0
        // and does not move the position.
        if (fPosition + n > fSize) 
        { 
            n = fSize - fPosition; 
        }
        
        if (n < 0) 
        { 
            return 0; 
        }
        
        fPosition += n;
        return n;
    }

    /**
     * returns the current position inside the buffer
     * 
     * @return Returns the position of the stream pointer.
     */
    public int getPosition() 
    {
        return this.fPosition;
    }

    /**
     * moves the current position inside the bufferarray
     * 
     * @param pos The desired position of the stream pointer.
     */
    public void setPosition(int pos) 
    {
        // Positions are limited to the range given to the constructor. The end index is allowed,
        // and reading from it returns -1.
        if ((pos >= fStartPosition) && (pos <= fEndPosition)) 
        {
            fPosition = pos;
        }
        else 
        {
            throw new IndexOutOfBoundsException();
        }
    }
}
