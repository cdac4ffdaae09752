package com.ixravio.system.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream whose write position can be moved back, so that data already written can be patched.
 */
public abstract class RandomAccessOutputStream extends OutputStream {

	/**
	 * Returns the current write position.
	 * 
	 * @return the position.
	 */
	public abstract int getPosition() throws IOException;

	/**
	 * Moves the write position.
	 * 
	 * @param pos the new position, from 0 to the size of the data written.
	 */
	public abstract void setPosition(int pos) throws IOException;

	/**
	 * Writes one byte.
	 */
	public void write(final byte b) throws IOException {
		write((int) b);
	}

	/**
	 * Writes two bytes.
	 */
	public void write(final byte b1, final byte b2) throws IOException {
		write(new byte[] { b1, b2 });
	}

	/**
	 * Writes four bytes.
	 */
	public void write(final byte b1, final byte b2, final byte b3, final byte b4) throws IOException {
		write(new byte[] { b1, b2, b3, b4 });
	}

	/**
	 * Writes eight bytes.
	 */
	public void write(final byte b1, final byte b2, final byte b3, final byte b4, final byte b5, final byte b6,
			final byte b7, final byte b8) throws IOException {
		write(new byte[] { b1, b2, b3, b4, b5, b6, b7, b8 });
	}

}
