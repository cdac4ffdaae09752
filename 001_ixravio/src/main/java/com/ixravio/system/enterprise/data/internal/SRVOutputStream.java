package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.RandomAccessOutputStream;

import java.io.IOException;

/**
 * A SRVOutputStream wraps an {@link java.io.OutputStream} and contains functions
 * specific to connecting up to the native SRV server. This class does not do
 * any buffering.
 */
class SRVOutputStream extends NativeTypeOutputStream {

    /**
     * A reference to the random-access stream is kept so the positioned writes can seek. The
     * superclass only writes.
     */
    private final RandomAccessOutputStream stream;

    /**
     * Constructs a new SRVOutputStream.
     * 
     * @param stream 
     *   the stream to wrap
     */
    SRVOutputStream(RandomAccessOutputStream stream) {
        super(stream);   
        // The check follows super() because Java requires the constructor call to come first.
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        this.stream = stream;
    }

    /**
     * Writes a Float number as a string.
     *
     * @param value
     *   the float value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeFloatAsString(float value) throws IOException {
        // The text form is written with US-ASCII and a zero terminator, the form that
        // SRVInputStream.readFloatAsString reads back.
        writeStringTerminated(FloatConstants.toString(value), "US-ASCII");
    }
   
    /**
     * Writes a Double number as a string.
     *
     * @param value
     *   the double value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeDoubleAsString(double value) throws IOException {
        writeStringTerminated(FloatConstants.toString(value), "US-ASCII");
    }

    /**
     * Writes a byte value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the byte value
     *
     * @throws IOException
     *   thrown if an I/O occurs
     */
    public void writeByteAt(int pos, byte value) throws IOException {
        // Every "At" method saves the current position, writes at pos and restores the position in
        // finally, so the write cursor is unchanged even if the write fails.
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeByte(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes an unsigned byte value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the unsigned byte value
     *
     * @throws IOException
     *   thrown if an I/O occurs
     */
    public void writeUByteAt(int pos, short value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeUByte(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a character value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the byte value
     *
     * @throws IOException
     *   thrown if an I/O occurs
     */
    public void writeCharAt(int pos, byte value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeChar(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes an unsigned character value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the unsigned character value
     *
     * @throws IOException
     *   thrown if an I/O occurs
     */
    public void writeUCharAt(int pos, char value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeUChar(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a short value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the short value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeShortAt(int pos, short value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeShort(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

   /**
     * Writes an unsigned short value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the unsigned short value as an integer
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeUShortAt(int pos, int value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeUShort(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a long value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the long value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeLongAt(int pos, int value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeLong(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes an unsigned long value.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the unsigned long value as a long
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeULongAt(int pos, long value) throws IOException {
        // SRV3Encoder uses this to fill in the struct offset slot after the fields are written.
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeULong(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a float number as a string.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the float value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeFloatAsStringAt(int pos, float value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeFloatAsString(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a float in IEEE floating point format.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the float value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeFloatAsIEEEAt(int pos, float value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeFloatAsIEEE(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a double number as a string.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the double value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeDoubleAsStringAt(int pos, double value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeDoubleAsString(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a double in IEEE floating point format.
     *
     * @param pos
     *   the position to write at
     * @param value
     *   the double value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeDoubleAsIEEEAt(int pos, double value) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeDoubleAsIEEE(value);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a string without any termination.
     *
     * @param pos 
     *   the position at which to write the string
     * @param value 
     *   the string to write
     * @param charsetName 
     *   the character set name of the string
     *
     * @return
     *   the number of bytes written
     *
     * @throws IOException 
     *   thrown if an I/O error occurs
     */
    public int writeStringAt(int pos, String value, String charsetName) throws IOException {
        // The byte count written is returned even though the position is restored afterwards.
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            return writeString(value, charsetName);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a string with inserted NULL termination.
     *
     * @param pos 
     *   the position at which to write the string
     * @param value 
     *   the string to write
     * @param charsetName 
     *   the character set name of the string
     *
     * @return
     *   the number of bytes written including any termination
     *
     * @throws IOException 
     *   thrown if an I/O error occurs
     */
    public int writeStringTerminatedAt(int pos, String value, String charsetName) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            return writeStringTerminated(value, charsetName);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes binary data as-is to the stream.
     *
     * @param pos 
     *   the position at which to write the buffer
     * @param buffer
     *   the binary data buffer
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeBinaryAt(int pos, byte[] buffer) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeBytes(buffer);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Writes a byte array with a termination byte at the given position.
     *
     * @param pos 
     *   the position at which to write the buffer
     * @param buffer
     *   the binary data buffer
     * @param term
     *   the termination byte
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public void writeTerminatedAt(int pos, byte[] buffer, byte term) throws IOException {
        int _pos = stream.getPosition();
        try {
            stream.setPosition(pos);
            writeTerminated(buffer, term);
        }
        finally {
            stream.setPosition(_pos);
        }
    }

    /**
     * Returns this current position of this stream.
     *
     * @return
     *   the stream position
     *
     * @throws IOException
     *   thrown because it may be a true I/O operation
     */
    public int getPosition() throws IOException {
        /* May throw IOException since it translates into an I/O operation for
         * some implementations!
         */
        return stream.getPosition();
    }

    /**
     * Sets the current position of this stream.
     *
     * @param pos
     *   the stream position
     *
     * @throws IOException
     *   thrown because it may be a true I/O operation
     */
    public void setPosition(int pos) throws IOException {
        /* May throw IOException since it translates into an I/O operation for
         * some implementations!
         */
        stream.setPosition(pos);
    }

}
