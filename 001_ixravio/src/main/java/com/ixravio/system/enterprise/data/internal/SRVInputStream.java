package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.util.io.CountingInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A SRVInputStream wraps an {@link java.io.InputStream} and contains functions
 * specific to connecting up to the native SRV server. This class does not do
 * any buffering.
 */
class SRVInputStream extends FilterInputStream {

    private final CountingInputStream stream;

    /**
     * Constructs a new SRVInputStream.
     * 
     * @param stream 
     *   the stream to wrap
     */
    SRVInputStream(InputStream stream) {
        // The null check runs after super() because a constructor call must come first. It still
        // rejects null before the object is used.
        super(new CountingInputStream(stream));
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        // The wrapper is kept with its CountingInputStream type so that getCount and resetCount
        // reach the counter.
        this.stream = (CountingInputStream)in;
    }

    /**
     * Reads a Float number as a string.
     *
     * @return
     *   the float value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public float readFloatAsString() throws IOException {
        /*
         * NOTE: Although float precision is about 6 digits, parsing decimal
         * values can become inaccurate well before that. Also, the text version
         * could have been formatted for double precision.
         */
        byte[] b = new byte[31];
        // At most 31 bytes are read. A number text without a terminator within that length is
        // parsed as it is.
        int actual = readTerminated(b, 31, (byte)0);
        /* Shave off any null character */
        if (b[actual - 1] == 0) {
            actual -= 1;
        }
        String s = new String(b, 0, actual, "US-ASCII");
        return Float.parseFloat(s);
    }

    /**
     * Reads a Double number as a string.
     *
     * @return
     *   the double value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public double readDoubleAsString() throws IOException {
        /*
         * NOTE: Although double precision is about 15-17 digits, parsing decimal
         * values can become inaccurate well before that.
         */
        byte[] b = new byte[31];
        int actual = readTerminated(b, 31, (byte)0);
        /* Shave off any null character */
        if (b[actual - 1] == 0) {
            actual -= 1;
        }
        String s = new String(b, 0, actual, "US-ASCII");
        return Double.parseDouble(s);
    }

    /**
     * Returns the current number of bytes read from this stream.
     *
     * @return
     *   the number of bytes read
     */
    public int getCount() {
        return stream.getCount();
    }

    /**
     * Resets the count of the number of bytes read from this stream. This
     * method also returns the byte count before the reset.
     *
     * @return
     *   the number of bytes read before this call
     */
    public int resetCount() {
        return stream.resetCount();
    }

    /**
     * Reads a byte value.
     *
     * @return
     *   the byte value
     *
     * @throws IOException
     *   thrown if an I/O occurs
     */
    public final byte readByte() throws IOException {
        int ch = in.read();
        if (ch < 0) {
            throw new EOFException();
        }
        // read() returns an int from 0 to 255, or -1 at the end of the stream, so the value is
        // checked before it is narrowed.
        return NativeTypes.toByte(ch);
    }

    /**
     * Reads an unsigned byte value.
     *
     * @return
     *   the unsigned byte value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final short readUByte() throws IOException {
        int ch = in.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return NativeTypes.toUByte(ch);
    }

    /**
     * Reads character value.
     *
     * @return
     *   the character value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final byte readChar() throws IOException {
        int ch = in.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return NativeTypes.toChar(ch);
    }

    /**
     * Reads a unsigned character value.
     *
     * @return
     *   the unsigned character value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final char readUChar() throws IOException {
        int ch = in.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return NativeTypes.toUChar(ch);
    }

    /**
     * Reads a short value.
     *
     * @return
     *   the short value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final short readShort() throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        // OR-ing the two results is negative if either read hit the end of the stream, so one
        // check covers both bytes.
        if (((ch1 | ch2) < 0)) {
            throw new EOFException();
        }
        return NativeTypes.toShort((byte)ch1, (byte)ch2);
    }

    /**
     * Reads an unsigned word value.
     *
     * @return
     *   the unsigned word value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final int readUShort() throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        if (((ch1 | ch2) < 0)) {
            throw new EOFException();
        }
        return NativeTypes.toUShort((byte)ch1, (byte)ch2);
    }

    /**
     * Reads a long value.
     *
     * @return
     *   the long value.
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final int readLong() throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if (((ch1 | ch2 | ch3 | ch4) < 0)) {
            throw new EOFException();
        }
        return NativeTypes.toLong(ch1, ch2, ch3, ch4);
    }

    /**
     * Reads an unsigned long value.
     *
     * @return
     *   the unsigned long value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final long readULong() throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if (((ch1 | ch2 | ch3 | ch4) < 0)) {
            throw new EOFException();
        }
        return NativeTypes.toULong(ch1, ch2, ch3, ch4);
    }

    /**
     * Reads a float in IEEE floating point format.
     *
     * @return
     *   the float value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final float readFloatAsIEEE() throws IOException {
        // The 32 bits of the unsigned long are the raw float bits, so the narrowing cast keeps
        // them exactly.
        return Float.intBitsToFloat((int)readULong());
    }

    /**
     * Reads a double in IEEE floating point format.
     *
     * @return
     *   the double value
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final double readDoubleAsIEEE() throws IOException {
        // The high word is read first, so the double is expected as two 4 byte words, high then
        // low.
        long hi = readULong();
        long lo = readULong();
        // hi and lo come from readULong and are non-negative, so OR-ing the shifted high word with
        // lo adds no sign bits.
        long ieeeBits = hi << 32 | lo;
        return Double.longBitsToDouble(ieeeBits);
    }

    /**
     * Reads bytes into an array.
     * <p>
     * An attempt is made to fill the buffer completely; however, the actual number
     * of bytes read is returned. A zero-sized buffer will always result in no
     * bytes being read which is considered action in this method.
     *
     * @param b 
     *   the byte array to store data in
     * @param size 
     *   the number of bytes to try read
     *
     * @return
     *   the actual number of bytes read
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public final int readBytes(byte[] b, int size) throws IOException {
        if (b == null) {
            throw new NullPointerException("Buffer is null");
        }
        // Zero is checked before the sign, so a size of 0 returns at once even when b is empty.
        if (size == 0) {
            return 0;
        }
        if (size < 0) {
            throw new IndexOutOfBoundsException();
        }

        // The request is capped at the buffer length, so a size larger than b never overruns it.
        int _size = Math.min(size, b.length);
        int actual = 0;

        // A single read may return fewer bytes than asked, so the loop repeats until the capped
        // size is met or the stream ends. A short count is returned rather than thrown.
        do {
            int read = in.read(b, actual, _size - actual);

            /* EOF indicator if -1 returned. After that just exit loop immediately
             * with no retries.
             */
            if (read == -1) {
                break;
            }

            /* Update count of actual bytes read. */
            actual += read;
        }
        while (actual < _size);

        	return actual;
    	}

    	/**
     * Skips a certain number of bytes.
     *
     * @param bytesToSkip 
     *   the number of bytes to skip
     *
     * @throws IOException 
     *   thrown if an I/O error occurs
     *
     * @throws EOFException
     *   thrown if skip cannot occur because stream ended
     */
    	public void skipFully(long bytesToSkip) throws IOException {
		// This stops only when exactly the requested count has been skipped. A skip of 0 is taken
		// to mean the end of the stream.
		long b = bytesToSkip; // remaining bytes to skip
		while (b != 0) {
			long skipes = skip(b);
			if (skipes == 0) throw new EOFException();
			b -= skipes;
		}
    	}

    /**
     * Reads bytes into an array looking for a termination character.
     * Bytes are read until the array is filled to the requested size or
     * the termination byte is found.
     * The termination byte will be included in the result unless the
     * buffer is filled first.
     * <p>
     * An attempt is made to fill the buffer completely; however, the actual number
     * of bytes read is returned. A zero-sized buffer will always result in no
     * bytes being read which is considered action in this method.
     *
     * @param b 
     *   the byte array to store data in
     * @param size 
     *   the number of bytes to try read
     * @param term 
     *   the termination byte value
     *
     * @return
     *   the actual number of bytes read
     *
     * @throws IOException
     *   thrown if an I/O error occurs
     */
    public int readTerminated(byte[] b, int size, byte term) throws IOException {
        if (b == null) {
            throw new NullPointerException("Buffer is null");
        }

        int _size = Math.min(b.length, size);

        // With mark support a block is read ahead, then the stream is reset and moved to just past
        // the terminator, so bytes after it stay unread.
        if (in.markSupported()) {
            // The mark limit equals the most that can be read, so reset stays valid.
            mark(_size);
            int bytesRead = readBytes(b, _size);
            /* Try to locate the termination token */
            int ndx = 0;
            for (; ndx < bytesRead; ndx++) {
                if (b[ndx] == term) {
                    break;
                }
            }
            /* Either found the terminator, hit end of given length, or
             * end-of-stream.
             */
            if (ndx < bytesRead) {
                reset();
                // The terminator is consumed as well; for example a terminator at index 4 skips 5
                // bytes and returns 5.
                skipFully(ndx + 1);
                return ndx + 1;
            }
            else if (bytesRead < _size) {
                /* An EOF was reached so we blow up */
                throw new EOFException();
            }
            else { 
                assert bytesRead == _size;
                return _size;
            }
        }
        else {
            /* Without mark/reset, read one byte at a time so nothing past the
             * terminator is consumed.
             */
            int cnt = 0;
            int rd;
            while (cnt < _size) {
                rd = in.read();
                if (rd < 0) {
                    throw new EOFException();
                }
                byte oneByte = (byte)rd;
                b[cnt] = oneByte;
                cnt += 1;
                if (oneByte == term) {
                    return cnt;
                }
            }
            return _size;
        }
    }

    /**
     * Reads string of specified byte size.
     *
     * @param size 
     *   the size of the string
     * @param charsetName
     *   the name of the character set to use, or null for default
     *
     * @return
     *   the string read
     */
    public final String readString(int size, String charsetName) throws IOException {
        if (charsetName == null) {
            charsetName = NativeTypes.CHARACTER_SET;
        }
        // A size of zero or less returns an empty string without reading.
        if (size <= 0) {
            return "";
        }
        byte[] b = new byte[size];
        int actual = readBytes(b, size);
        // Unlike readBytes, a short read is an error here because a fixed length string must be
        // complete.
        if (actual != size) {
            throw new EOFException();
        }
        return new String(b, 0, size, charsetName);
    }

    /**
     * Reads string that is NULL terminated into a specified maximum number of bytes.
     *
     * @param size 
     *   the maximum size of the string (includes null terminator)
     * @param charsetName
     *   the name of the character set to use, or null for default
     *
     * @return
     *   the string read
     */
    public final String readStringTerminated(int size, String charsetName) throws IOException {
        if (charsetName == null) {
            charsetName = NativeTypes.CHARACTER_SET;
        }
        if (size <= 0) {
            return "";
        }
        byte[] b = new byte[size];
        // The size includes the terminator, so at most size - 1 characters come back when a
        // terminator is found.
        int actual = readTerminated(b, size, (byte)0);
        /* Shave off any null character */
        if (b[actual - 1] == 0) {
            actual -= 1;
        }
        return new String(b, 0, actual, charsetName);
    }
}
