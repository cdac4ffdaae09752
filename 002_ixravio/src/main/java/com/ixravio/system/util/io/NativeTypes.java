package com.ixravio.system.util.io;

/**
 * Conversions between Java values and the big-endian native data types read by {@link NativeTypeInputStream} and
 * written by {@link NativeTypeOutputStream}.
 */
public final class NativeTypes {

	/**
	 * The name of the character set of native character data: UTF-8, so that one character may take several bytes.
	 */
	public static final String CHARACTER_SET = "UTF-8";

	private NativeTypes() {
	}

	/**
	 * Returns the signed byte value of a byte read as 0 to 255.
	 * 
	 * @param ch the byte read.
	 * @return byte value.
	 */
	public static byte toByte(int ch) {
		return (byte) ch;
	}

	/**
	 * Returns the unsigned byte value of a byte read as 0 to 255.
	 * 
	 * @param ch the byte read.
	 * @return unsigned byte value, 0 to 255.
	 */
	public static short toUByte(int ch) {
		return (short) (ch & 0xFF);
	}

	/**
	 * Returns the signed character value of a byte read as 0 to 255.
	 * 
	 * @param ch the byte read.
	 * @return character value.
	 */
	public static byte toChar(int ch) {
		return (byte) ch;
	}

	/**
	 * Returns the unsigned character value of a byte read as 0 to 255.
	 * 
	 * @param ch the byte read.
	 * @return Unicode character, 0 to 255.
	 */
	public static char toUChar(int ch) {
		return (char) (ch & 0xFF);
	}

	/**
	 * Returns the 16 bit value of two bytes, high byte first.
	 * 
	 * @param hi the high byte.
	 * @param lo the low byte.
	 * @return two byte value.
	 */
	public static short toShort(byte hi, byte lo) {
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	/**
	 * Returns the unsigned 16 bit value of two bytes, high byte first.
	 * 
	 * @param hi the high byte.
	 * @param lo the low byte.
	 * @return unsigned two byte value.
	 */
	public static int toUShort(byte hi, byte lo) {
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	/**
	 * Returns the 32 bit value of four bytes, most significant first. Only the low 8 bits of each argument are used.
	 * 
	 * @return four byte value.
	 */
	public static int toLong(int b1, int b2, int b3, int b4) {
		return ((b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF);
	}

	/**
	 * Returns the unsigned 32 bit value of four bytes, most significant first. Only the low 8 bits of each argument
	 * are used.
	 * 
	 * @return unsigned four byte value.
	 */
	public static long toULong(int b1, int b2, int b3, int b4) {
		return toLong(b1, b2, b3, b4) & 0xFFFFFFFFL;
	}

	/**
	 * Encodes the low 16 bits of a value into two bytes, high byte first.
	 * 
	 * @param value the value.
	 * @return two bytes.
	 */
	public static byte[] encodeUShort(int value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	/**
	 * Encodes the low 32 bits of a value into four bytes, most significant first.
	 * 
	 * @param value the value.
	 * @return four bytes.
	 */
	public static byte[] encodeULong(long value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

}
