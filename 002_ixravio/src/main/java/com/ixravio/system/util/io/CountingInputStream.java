package com.ixravio.system.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read and skipped from the underlying stream. {@link #mark(int)} saves the
 * count and {@link #reset()} restores it, so bytes read again after a reset are counted once.
 */
public class CountingInputStream extends FilterInputStream {

	private long count;

	private long markedCount;

	/**
	 * Creates a counting input stream over the specified input stream.
	 * 
	 * @param stream underlying input stream.
	 */
	public CountingInputStream(final InputStream stream) {
		super(stream);
	}

	@Override
	public int read() throws IOException {
		int ch = in.read();
		if (ch >= 0) {
			count++;
		}
		return ch;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		int read = in.read(b, off, len);
		if (read > 0) {
			count += read;
		}
		return read;
	}

	@Override
	public long skip(final long n) throws IOException {
		long skipped = in.skip(n);
		count += skipped;
		return skipped;
	}

	@Override
	public synchronized void mark(final int readlimit) {
		in.mark(readlimit);
		markedCount = count;
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		count = markedCount;
	}

	/**
	 * Returns the number of bytes read and skipped.
	 * 
	 * @return the count.
	 */
	public int getCount() {
		return (int) count;
	}

	/**
	 * Sets the count back to 0.
	 * 
	 * @return the count before the reset.
	 */
	public int resetCount() {
		int previous = (int) count;
		markedCount -= count;
		count = 0;
		return previous;
	}

}
