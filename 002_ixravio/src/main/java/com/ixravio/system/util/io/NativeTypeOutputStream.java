package com.ixravio.system.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes native data type values to an underlying output stream in big-endian byte ordering. This is the writing
 * half of {@link NativeTypeInputStream}. Nothing is buffered: every value goes straight to the underlying stream.
 */
public class NativeTypeOutputStream extends FilterOutputStream {

	/**
	 * Creates a native type output stream over the specified output stream.
	 * 
	 * @param stream underlying output stream.
	 */
	public NativeTypeOutputStream(final OutputStream stream) {
		super(stream);
	}

	/**
	 * Writes part of a byte array to the underlying stream in one call.
	 */
	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		out.write(b, off, len);
	}

	/**
	 * Writes a byte as its 8 bit binary value.
	 */
	public final void writeByte(final byte value) throws IOException {
		out.write(value);
	}

	/**
	 * Writes an unsigned byte (0 to 255) as its 8 bit binary value.
	 */
	public final void writeUByte(final short value) throws IOException {
		out.write(value);
	}

	/**
	 * Writes a character as its 8 bit binary value.
	 */
	public final void writeChar(final byte value) throws IOException {
		out.write(value);
	}

	/**
	 * Writes an unsigned character (0 to 255) as its 8 bit binary value.
	 */
	public final void writeUChar(final char value) throws IOException {
		out.write(value);
	}

	/**
	 * Writes a 16 bit value as two bytes.
	 */
	public final void writeShort(final short value) throws IOException {
		write(NativeTypes.encodeUShort(value));
	}

	/**
	 * Writes the low 16 bits of an unsigned value as two bytes.
	 */
	public final void writeUShort(final int value) throws IOException {
		write(NativeTypes.encodeUShort(value));
	}

	/**
	 * Writes a 32 bit value as four bytes.
	 */
	public final void writeLong(final int value) throws IOException {
		write(NativeTypes.encodeULong(value));
	}

	/**
	 * Writes the low 32 bits of an unsigned value as four bytes.
	 */
	public final void writeULong(final long value) throws IOException {
		write(NativeTypes.encodeULong(value));
	}

	/**
	 * Writes a float in its IEEE754 single-precision format as four bytes.
	 */
	public final void writeFloatAsIEEE(final float value) throws IOException {
		writeLong(Float.floatToIntBits(value));
	}

	/**
	 * Writes a double in its IEEE754 double-precision format as eight bytes.
	 */
	public final void writeDoubleAsIEEE(final double value) throws IOException {
		long bits = Double.doubleToLongBits(value);
		writeLong((int) (bits >>> 32));
		writeLong((int) bits);
	}

	/**
	 * Writes the bytes of a byte array as-is.
	 */
	public final void writeBytes(final byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Writes the bytes of a byte array followed by a terminating byte.
	 * 
	 * @param b the bytes.
	 * @param term the terminating byte.
	 */
	public final void writeTerminated(final byte[] b, final byte term) throws IOException {
		writeBytes(b);
		out.write(term);
	}

	/**
	 * Writes a string as character data without termination.
	 * 
	 * @param value the string.
	 * @param charsetName the name of the charset used to encode the string; {@link NativeTypes#CHARACTER_SET} when
	 *            null.
	 * @return the number of bytes written.
	 */
	public final int writeString(final String value, final String charsetName) throws IOException {
		byte[] b = value.getBytes(charsetName == null ? NativeTypes.CHARACTER_SET : charsetName);
		writeBytes(b);
		return b.length;
	}

	/**
	 * Writes a string as character data followed by a 0 byte.
	 * 
	 * @param value the string.
	 * @param charsetName the name of the charset used to encode the string; {@link NativeTypes#CHARACTER_SET} when
	 *            null.
	 * @return the number of bytes written, the terminator included.
	 */
	public final int writeStringTerminated(final String value, final String charsetName) throws IOException {
		int written = writeString(value, charsetName);
		out.write(0);
		return written + 1;
	}

}
