package com.ixravio.system.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Gives random access to a plain output stream. The data is held in memory, where it can be patched, until
 * {@link #flush()} writes it to the target stream. {@link #close()} flushes but leaves the target open: its caller
 * still owns it.
 */
public class RandomAccessOutputAdapter extends RandomAccessOutputStream {

	private final OutputStream target;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * Creates an adapter for the specified output stream.
	 * 
	 * @param target the stream that receives the data on flush.
	 */
	public RandomAccessOutputAdapter(final OutputStream target) {
		this.target = target;
	}

	@Override
	public void write(final int b) throws IOException {
		buffer.write(b);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		buffer.write(b, off, len);
	}

	@Override
	public int getPosition() {
		return buffer.getPosition();
	}

	@Override
	public void setPosition(final int pos) {
		buffer.setPosition(pos);
	}

	/**
	 * Writes the data held so far to the target stream and flushes it.
	 */
	@Override
	public void flush() throws IOException {
		buffer.writeTo(target);
		buffer.reset();
		target.flush();
	}

	/**
	 * Flushes this adapter; the target stream stays open.
	 */
	@Override
	public void close() throws IOException {
		flush();
	}

}
