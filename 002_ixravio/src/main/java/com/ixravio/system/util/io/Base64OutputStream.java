package com.ixravio.system.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is an OutputStream implementation that
 * encodes a byte array into a Base64 stream.
 * 
 */
public class Base64OutputStream extends FilterOutputStream 
{
    /**
     * Constant for the number of characters produced per encoded group.
     */
    private static final int OUTPUT_SIZE = 4;
    
    /**
     * Constant for the size of the internal buffer of
     * bytes waiting to be encoded.
     */
    private static final int BUFFER_SIZE = 3;
    
    /**
     * Constant for the number of chars in a chunk.
     */
    private static final int CHARS_PER_LINE = 76;
    
    /**
     * Constant for <code>CRLF</code>.
     */
    private static final byte[] CRLF = {(byte)'\r', (byte)'\n'};
    
    /**
     * Constant for the encoding alphabet.
     */
    private static final int[]  ENCODER = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
        'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
        'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
        't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1',
        '2', '3', '4', '5', '6', '7', '8', '9', '+',
        '/', 
    };
        
    /**
     * Boolean indicating whether to chunk the resulting encoded
     * string.
     */
    private final boolean chunked;
    
    /**
     * The local buffer that stores a temporary array of chars.
     */ 
    private final byte[] buffer;
    
    /**
     * The result of the converted data in <code>buffer</code>
     */
    private final byte[] output;
    
    /**
     * Position indicator for <code>buffer</code>
     */
    private int pos;
    
    /**
     * A count of how many characters have been
     * written to output.
     */
    private int chars;
    
    /** Class constructor.
     * @param out  An OutputStream to write through.
     */
    public Base64OutputStream(OutputStream out)
    {
        this(out,false);
    }

    /**
     * Class constructor.
     * @param out  An OutputStream to write through.
     * @param chunked  Whether to break the encoded output into lines.
     */
    public Base64OutputStream(OutputStream out, boolean chunked)
    {
        super(out);
        if(out==null)
        {
            throw new NullPointerException("out");
        }
        this.chunked = chunked;
        this.buffer = new byte[BUFFER_SIZE];
        this.output = new byte[OUTPUT_SIZE];
        pos = 0;
        chars = 0;
    }
    
    /**
     * {@inheritDoc}
     */
    public void write(byte[] value, int offset, int length) throws IOException 
    {
        if(value==null)
        {
            throw new NullPointerException("value");
        }
        else if(offset<0)
        {
            throw new IndexOutOfBoundsException("offset(" + offset + "): less than zero");
        }
        else if(length<0)
        {
            throw new IndexOutOfBoundsException("length(" + length + "): less than zero");
        }
        else if(offset + length > value.length)
        {
            throw new IndexOutOfBoundsException("offset+length(" + (offset + length) + "): exceeds buffer length");
        }

        while(length-->0) 
        {
            write(value[offset++]);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void write(int value) throws IOException 
    {
        // Bytes are collected in groups of 3. Each full group is encoded right away, so output is
        // produced as data arrives.
        buffer[pos++] = (byte) value;
        
        if (pos == BUFFER_SIZE) 
        {
            encode();

            // 76 is a multiple of 4, so chars reaches 76 exactly at a group boundary and never
            // skips past it.
            if (chunked && chars == CHARS_PER_LINE) 
            {
                out.write(CRLF);
                chars = 0;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void flush() throws IOException 
    {
        // flush encodes any partial group with padding. Bytes written after that start a new
        // group, so flushing mid-stream puts padding in the middle of the output.
        if (pos > 0) 
        {
            encode();
        }
        
        if (chunked) 
        {
            // In chunked mode every flush writes a CRLF, even when nothing has been written since
            // the last line break.
            out.write(CRLF);
            chars = 0;
        }
        out.flush();
    }

    /**
     * Encodes data stored in <code> buffer </code> 
     * into Base64 alphabet.
     * 
     * @throws IOException
     */
    private void encode() throws IOException 
    {
        if (pos == 0) 
        {
            return;
        }
        
        // Unused slots are zeroed so leftover bytes from the previous group do not leak into the
        // encoded bits of a partial group.
        if (pos < BUFFER_SIZE) 
        {
            buffer[2] = 0;
            if (pos < BUFFER_SIZE-1) 
            {
                buffer[1] = 0;
            }
        }
        
        // encode first six bits from the first byte
        output[0] = (byte) ENCODER[(buffer[0] >>> 2) & 0x3f];
        
        // encode using the two last bits from the first byte, and the first four bits from next byte
        output[1] = (byte) ENCODER[(buffer[0] << 4) & 0x30 | (buffer[1] >>> 4) & 0xf];
        
        // encode using the four last bits from second byte, and the first two bits from third byte
        output[2] = (byte) ENCODER[(buffer[1] << 2) & 0x3c | (buffer[2] >>> 6) & 0x3];
        
        // encode using the last six bits from third byte
        output[3] = (byte) ENCODER[buffer[2] & 0x3f];

        // if the buffer was not full, pad the missing characters
        if (pos < BUFFER_SIZE) 
        {
            // replace with the equal signs
            output[3] = '=';
            // One missing byte gives one '=', and two missing bytes give "==". The characters that
            // come only from the zeroed slots are replaced.
            if (pos < BUFFER_SIZE-1) 
            {
                output[2] = '=';
            }
        }
        out.write(output);
    
        pos = 0;
        
        if(chunked)
        {
            chars += OUTPUT_SIZE;
        }
    }
}
