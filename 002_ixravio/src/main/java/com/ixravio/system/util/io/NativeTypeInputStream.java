package com.ixravio.system.util.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data into native data type values from an underlying input stream.
 */
public class NativeTypeInputStream extends FilterInputStream {

	private final boolean isBigEndian;

	/**
	 * Creates a native type input stream with the specified input stream and uses big-endian byte ordering.
	 * 
	 * @param stream underlying input stream.
	 */
	public NativeTypeInputStream(final InputStream stream) {
		this(stream, true);
	}

	/**
	 * Creates a native type input stream with the specified input stream and byte ordering.
	 * 
	 * @param stream underlying input stream.
	 * @param isBigEndian byte ordering of stream.
	 */
	public NativeTypeInputStream(InputStream stream, boolean isBigEndian) {
		super(stream);
		this.isBigEndian = isBigEndian;
	}

	/**
	 * Reads one byte from its 1-8 bit binary value and returns its 8 bit binary value.
	 * 
	 * @return byte value.
	 */
	public final byte readByte() throws IOException {
		int ch = in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		return NativeTypes.toByte(ch);
	}

	/**
	 * Reads one unsigned byte from its 1-8 bit binary value and returns its 8 bit binary value.
	 * 
	 * @return byte value.
	 */
	public final short readUByte() throws IOException {
		int ch = in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		return NativeTypes.toUByte(ch);
	}

	/**
	 * Reads a character from its 1-8(UTF8) bit binary value and returns its 8 bit binary value.
	 * 
	 * @return byte value.
	 */
	public final byte readChar() throws IOException {
		int ch = in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		return NativeTypes.toChar(ch);
	}

	/**
	 * Reads a character from its 1-8(UTF8) bit binary value and returns its 16 bit binary value.
	 * 
	 * @return Unicode character.
	 */
	public final char readUChar() throws IOException {
		int ch = in.read();
		if (ch < 0) {
			throw new EOFException();
		}

		return NativeTypes.toUChar(ch);
	}

	/**
	 * Reads two bytes from its binary value and returns its 16 bit binary value.
	 * 
	 * @return two byte value.
	 */
	public final short readShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();

		// read() returns -1 at end of stream, so OR-ing the values is negative if any read hit the
		// end.
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}

		// With little-endian order the first byte read is the low byte, so the arguments are
		// swapped before combining.
		if (!isBigEndian) {
			return NativeTypes.toShort((byte) ch2, (byte) ch1);
		}
		else {
			return NativeTypes.toShort((byte) ch1, (byte) ch2);
		}
	}

	/**
	 * Reads two bytes as an unsigned value and returns it as a 32 bit value.
	 * 
	 * @return unsigned two byte value.
	 */
	public final int readUShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();

		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		if (!isBigEndian) {
			return NativeTypes.toUShort((byte) ch2, (byte) ch1);
		}
		else {
			return NativeTypes.toUShort((byte) ch1, (byte) ch2);
		}
	}

	/**
	 * Reads a four bytes from its binary value and returns its 32 bit binary value
	 * 
	 * @return four byte value.
	 */
	public final int readLong() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();

		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		if (!isBigEndian) {
			return NativeTypes.toLong(ch4, ch3, ch2, ch1);
		}
		else {
			return NativeTypes.toLong(ch1, ch2, ch3, ch4);
		}
	}

	/**
	 * Reads four bytes as an unsigned value and returns it as a 64 bit value.
	 * <p/>
	 * <b>Note:</b> Since no 32 bit unsigned integer data type exists in Java, this function returns the unsigned value
	 * as a long.
	 * 
	 * @return unsigned four byte value.
	 */
	public final long readULong() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();

		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}

		if (!isBigEndian) {
			return NativeTypes.toULong(ch4, ch3, ch2, ch1);
		}
		else {
			return NativeTypes.toULong(ch1, ch2, ch3, ch4);
		}
	}

	/**
	 * Reads four bytes from its IEEE754 single-precision float format and returns a 32 bit float value.
	 * 
	 * @return a single precision floating point value.
	 */
	public final float readFloatAsIEEE() throws IOException {
		// The four bytes are read as unsigned, then cast to int to recover the raw bit pattern for
		// the float.
		return Float.intBitsToFloat((int) readULong());
	}

	/**
	 * Reads eight bytes from its IEEE754 double-precision float format and returns a 64 bit double value.
	 * 
	 * @return a double precision floating point value.
	 */
	public final double readDoubleAsIEEE() throws IOException {
		long ch1 = readULong();
		long ch2 = readULong();
		long ieeeBits;
		if (!isBigEndian) {
			// Each half is an unsigned 32-bit value, so OR-ing them cannot carry sign bits into
			// the upper word. In little-endian order the first word read is the low half.
			ieeeBits = (ch2 << 32) | (ch1 << 0);
		}
		else {
			ieeeBits = (ch1 << 32) | (ch2 << 0);
		}
		return Double.longBitsToDouble(ieeeBits);
	}

	/**
	 * Reads a maximum of <em>size</em> bytes from the input stream and places it in buffer.
	 * <p/>
	 * This function reads until <em>size</em> bytes (at most <em>b.length</em>) are read or the end of the stream is
	 * reached.
	 * 
	 * @param b the byte buffer that receives bytes read
	 * @param size the size of the buffer.
	 * @return the total number of bytes read.
	 */
	public final int readBytes(final byte[] b, final int size) throws IOException {
		if (b == null) {
			throw new NullPointerException("Buffer is null");
		}
		if (size == 0) {
			return 0;
		}
		if (size < 0) {
			throw new IndexOutOfBoundsException();
		}
		// The read never goes past the array's length, even if size is larger.
		final int _size = Math.min(size, b.length);
		int actual = 0;
		do {
			// A single read may return fewer bytes, so reads repeat until _size bytes arrive or
			// the stream ends. A short count means the end was reached.
			int read = in.read(b, actual, _size - actual);
			if (read == -1) {
				return actual;
			}
			actual += read;
		}
		while (actual < _size);

		return actual;
	}

	/**
	 * Reads a maximum of <em>b.length</em> bytes from the input stream and places it in buffer.
	 * <p/>
	 * This function reads until the buffer is filled or the end of the stream is reached.
	 * 
	 * @param b the byte array that receives bytes read
	 * @return the total number of bytes read.
	 */
	public final int readBytes(final byte[] b) throws IOException {
		if (b == null) {
			throw new NullPointerException("Buffer is null");
		}
		return readBytes(b, b.length);
	}

	/**
	 * Reads a string from fixed-length character data.
	 * 
	 * @param size the number of bytes to read
	 * @param charsetName the name of charset used to decode bytes.
	 * @return string decoded with charset name.
	 */
	public final String readString(final int size, final String charsetName) throws IOException {
		String _charsetName;

		if (charsetName == null) {
			_charsetName = NativeTypes.CHARACTER_SET;
		}
		else {
			_charsetName = charsetName;
		}

		if (size <= 0) {
			return "";
		}

		byte[] b = new byte[size];
		int actual = readBytes(b, b.length);
		if (actual != size) {
			throw new EOFException();
		}
		// The charset name defaults to NativeTypes.CHARACTER_SET when null.
		return new String(b, 0, size, _charsetName);
	}

	/**
	 * Reads a string from fixed-length terminated character data.
	 * 
	 * @param size the number of bytes to read.
	 * @param charsetName Character set name used to decode bytes.
	 * @return string decoded with character set name.
	 */
	public final String readStringTerminated(final int size, final String charsetName) throws IOException {
		String _charsetName;

		if (charsetName == null) {
			_charsetName = NativeTypes.CHARACTER_SET;
		}
		else {
			_charsetName = charsetName;
		}

		if (size <= 0) {
			return "";
		}
		byte[] b = new byte[size];
		int actual = readTerminated(b, b.length, (byte) 0);
		// drop the terminating 0 byte, if present
		if (b[actual - 1] == 0) {
			actual--;
		}
		return new String(b, 0, actual, _charsetName);
	}

	/**
	 * Reads a maximum of <em>size</em> bytes from the input stream and places it in buffer. This reading of bytes is
	 * terminated when <em>term</em> byte value is encountered in the stream.
	 * 
	 * @param b the byte buffer.
	 * @param size the size of the buffer.
	 * @param term the terminating byte character.
	 * @return return total number of bytes read to fill or most part of the buffer.
	 */
	public int readTerminated(final byte[] b, final int size, final byte term) throws IOException {
		if (b == null) {
			throw new NullPointerException("Buffer is null");
		}
		final int _size = Math.min(b.length, size);
		int bytesRead;
		// With mark support, a whole block is read, then the stream is reset and skipped to just
		// past the terminator. That leaves the stream positioned right after it.
		if (markSupported()) {
			mark(_size);

			bytesRead = readBytes(b, _size);
			int ndx;
			for (ndx = 0; ndx < bytesRead; ndx++) {
				if (b[ndx] == term)
					break;
			}
			if (ndx < bytesRead) {
				reset();
				// This consumes the terminator too, so the returned count includes it.
				skipFully(ndx + 1);
				return ndx + 1;
			}
			else if (bytesRead < _size) {
				// End of stream before filling the buffer with no terminator is treated as an
				// error.
				throw new EOFException();
			}
			assert bytesRead == _size;
		}
		else {
			// read byte at a time. mark not supported
			for (int i = 0; i < _size; i++) {
				int readByte = in.read();
				if (readByte < 0) {
					throw new EOFException();
				}
				byte readByteAsbyte = (byte) readByte;
				b[i] = readByteAsbyte;
				if (readByteAsbyte == term) {
					return i + 1;
				}
			}
		}

		// This is reached only when _size bytes were read without finding the terminator.
		return _size;
	}

	/**
	 * Skip will be called repeatedly until the total number of bytes are skipped. This is similar to java.io.DataInput
	 * readFully() function.
	 * 
	 * @throws IOException if input stream throws an IOException at any point or end of stream is reached before
	 * specified number of bytes is skipped.
	 */
	public void skipFully(long bytesToSkip) throws IOException {
		long skipped;
		long remaining = bytesToSkip;
		while (remaining != 0) {
			skipped = skip(remaining);
			// A skip of zero is treated as end of stream, which stops the loop from spinning
			// forever.
			if (skipped == 0) {
				throw new EOFException();
			}
			remaining -= skipped;
		}
	}

}
