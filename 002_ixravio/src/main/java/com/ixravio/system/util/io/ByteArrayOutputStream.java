package com.ixravio.system.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements a output stream in which the data is written into a byte array. The buffer automatically grows
 * as data is written to it.
 * <p/>
 * The data can be retrieved using toByteArray()
 */
public class ByteArrayOutputStream extends RandomAccessOutputStream {
	/* Implementation Notes:
	 * 1. This output stream maintains an internal list of Buffer objects. These buffer objects
	 *    are obtained from the Buffers class. When the output stream is closed or reset, the buffers
	 *    are released back to the Buffers class.
	 * 
	 */

	/**
	 * constant: 1024
	 */
	private static final int DEFAULT_CAPACITY = 1024;

	/**
	 * list of active buffers. as this buffer grows, more buffers are appended to list.
	 */
	private final List<Buffer> fActiveBuffers = new ArrayList<Buffer>();
	/**
	 * points to the current buffer used to write data to the output stream.
	 */
	private Buffer fBuffer;
	/**
	 * current position in the output stream.
	 */
	private int fPos;
	/**
	 * the amount of bytes filled in the all the buffers except the last buffer.
	 */
	private int fFilledBufferSize;
	/**
	 * index of current buffer in the buffers list.
	 */
	private int fBufferPos;
	/**
	 * the total capacity of all buffers in the {@link #fActiveBuffers buffers} list.
	 */
	private int fTotalCapacity;
	/**
	 * indicates if output stream is closed or open.
	 */
	private boolean fClosed;

	/**
	 * Constructs a new output stream that uses an internal buffer of the default capacity to store data.
	 */
	public ByteArrayOutputStream() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Constructs a new output stream that uses an internal buffer of specified capacity to store data.
	 * 
	 * @param capacity the initial buffer capacity.
	 */
	public ByteArrayOutputStream(final int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Capacity can not be negative: " + capacity);
		}

		_initStream(capacity);
		fClosed = false;
	}

	/**
	 * Returns the current size of the data held in this byte array.
	 * 
	 * @return the current size of the data held in the output stream.
	 */
	public int size() {
		if (fClosed)
			return 0;
		// An open stream always holds at least one buffer, because _initStream allocates one and
		// reset calls _initStream again.
		final Buffer buffer = fActiveBuffers.get(fActiveBuffers.size() - 1);
		// Only the last buffer can be partly filled. Every earlier buffer counts fully through
		// fFilledBufferSize.
		return fFilledBufferSize + buffer.filled();
	}

	/**
	 * Writes data to the this byte array.
	 * 
	 * @throws IOException if the stream is closed.
	 */
	@Override
	public void write(final int b) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");

		int remains = fBuffer.remains(fPos);
		if (remains < 1) {
			if (fBufferPos == fActiveBuffers.size() - 1) {
				_extendBuffer(DEFAULT_CAPACITY, fPos);
			}
			else {
				_nextBuffer();
			}
		}
		fBuffer.writeAt(fPos, b);
		fPos++;
	}

	/**
	 * Writes part of the byte array to the output stream.
	 * 
	 * @throws IOException if the stream is closed.
	 */
	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");
		if (b == null) {
			throw new NullPointerException("'b' is null.");
		}
		final int size = b.length;
		// The (off + len) < 0 test catches int overflow when off + len wraps past
		// Integer.MAX_VALUE.
		if ((off < 0) || (off > size) || (len < 0) || ((off + len) > size) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}

		if (len > 0) {
			int remains = len;
			while (remains > 0) {
				// The chunk is capped by the space left in the current buffer. A write that spans
				// buffers is split, and the loop moves on to the next or a newly allocated buffer
				// until every byte is placed.
				final int chunk = Math.min(remains, fBuffer.remains(fPos));
				// The source offset comes from how many bytes are still left. With off=10, len=100
				// and 40 already written, copying resumes at index 50.
				fBuffer.writeAt(fPos, b, off + len - remains, chunk);
				fPos += chunk;
				remains -= chunk;
				if (remains > 0) {
					// A new buffer is allocated only at the last buffer. After setPosition moved
					// back, writes reuse the later buffers that already exist.
					if (fBufferPos == fActiveBuffers.size() - 1) {
						_extendBuffer(remains, fPos);
					}
					else {
						_nextBuffer();
					}
				}
			}
		}
	}

	/**
	 * Writes one byte to the output stream.
	 */
	@Override
	public void write(final byte b) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");

		final int remains = fBuffer.remains(fPos);
		if (remains < 1) {
			if (fBufferPos == fActiveBuffers.size() - 1) {
				_extendBuffer(DEFAULT_CAPACITY, fPos);
			}
			else {
				_nextBuffer();
			}
		}
		fBuffer.writeAt(fPos, b);
		fPos++;
	}

	/**
	 * Writes two bytes to the output stream.
	 */
	@Override
	public void write(final byte b1, final byte b2) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");

		final int remains = fBuffer.remains(fPos);
		// When the bytes would straddle a buffer boundary, the write goes through the array path,
		// which splits it across buffers. Otherwise the bytes go directly into the current buffer.
		if (remains < 2) {
			final byte[] buf = { b1, b2 };
			write(buf);
		}
		else {
			fBuffer.writeAt(fPos, b1, b2);
			fPos += 2;
		}
	}

	/**
	 * Writes four bytes to the output stream.
	 */
	@Override
	public void write(final byte b1, final byte b2, final byte b3, final byte b4) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");

		final int remains = fBuffer.remains(fPos);
		if (remains < 4) {
			final byte[] buf = { b1, b2, b3, b4 };
			write(buf);
		}
		else {
			fBuffer.writeAt(fPos, b1, b2, b3, b4);
			fPos += 4;
		}
	}

	/**
	 * Writes eight bytes to the output stream.
	 */
	@Override
	public void write(final byte b1, final byte b2, final byte b3, final byte b4, final byte b5, final byte b6,
			final byte b7, final byte b8) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");

		final int remains = fBuffer.remains(fPos);
		if (remains < 8) {
			final byte[] buf = { b1, b2, b3, b4, b5, b6, b7, b8 };
			write(buf);
		}
		else {
			fBuffer.writeAt(fPos, b1, b2, b3, b4, b5, b6, b7, b8);
			fPos += 8;
		}
	}

	/**
	 * Resets the buffer of this output stream to a empty clean slate.
	 */
	public void reset() {
		final int size = fActiveBuffers.size();
		for (int ndx = 0; ndx < size; ndx++) {
			Buffer buffer = fActiveBuffers.get(ndx);
			Buffers.release(buffer);
		}
		fActiveBuffers.clear();
		fBufferPos = 0;
		fPos = 0;
		// The capacity total is cleared so the new first buffer's growth starts again from the
		// default capacity.
		fTotalCapacity = 0;
		fClosed = false;
		// fFilledBufferSize is zeroed inside _initStream, not here.
		_initStream(DEFAULT_CAPACITY);
	}

	/**
	 * Writes the contents of this output stream to the specified output stream.
	 * 
	 * @param stream the output stream to which to write the contents of this output stream
	 * @throws IOException if an I/O occurs.
	 */
	public void writeTo(final OutputStream stream) throws IOException {
		if (fClosed)
			throw new IOException("Stream is closed.");

		final int nbrBuffers = fActiveBuffers.size();
		for (int ndx = 0; ndx < nbrBuffers; ndx++) {
			Buffer buffer = fActiveBuffers.get(ndx);
			buffer.writeTo(stream);
		}
	}

	/**
	 * Closes this output stream and releases any system resources associated with the stream.
	 */
	@Override
	public void close() throws IOException {
		final int size = fActiveBuffers.size();
		for (int ndx = 0; ndx < size; ndx++) {
			Buffer buffer = fActiveBuffers.get(ndx);
			Buffers.release(buffer);
		}
		fActiveBuffers.clear();
		fBufferPos = 0;
		fPos = 0;
		// After close, size() returns 0, toByteArray returns an empty array, setPosition does
		// nothing, and writes throw IOException.
		fClosed = true;
	}

	/**
	 * Creates a byte array whose contents are copied from this buffer.
	 * 
	 * @return byte array whose contents are copied from this buffer.
	 */
	public byte[] toByteArray() {
		if (fClosed)
			return new byte[] {};

		final byte[] result = new byte[size()];
		int pos = 0;
		final int numOfBufs = fActiveBuffers.size();
		for (int ndx = 0; ndx < numOfBufs; ndx++) {
			Buffer buffer = fActiveBuffers.get(ndx);
			// Buffers are copied in list order, each one's filled bytes right after the last. This
			// assumes buffers cover consecutive stream ranges.
			pos += buffer.copyTo(result, pos);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[");
		for (Iterator<?> it = fActiveBuffers.iterator(); it.hasNext();) {
			result.append(it.next());
		}
		result.append("]");

		return result.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPosition() {
		return fPos;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPosition(final int pos) {
		if (fClosed)
			return;
		// Only positions from 0 to size() inclusive are allowed, so the stream cannot seek past
		// its written data.
		final int size = size();
		if ((pos < 0) || (pos > size)) {
			throw new IndexOutOfBoundsException("Position out of range: " + pos);
		}
		fPos = pos;
		// When the position equals the size, the last buffer becomes current. contains() would
		// fail for a full last buffer, and writing there triggers extension.
		if (pos == size) {
			_setCurrentBuffer(fActiveBuffers.size() - 1);
			return;
		}
		// The search runs from the last buffer backward. The first buffer whose range holds pos
		// becomes current.
		for (int ndx = fActiveBuffers.size() - 1; ndx >= 0; ndx--) {
			Buffer buffer = fActiveBuffers.get(ndx);
			if (buffer.contains(pos)) {
				_setCurrentBuffer(ndx);
				break;
			}
		}
	}

	/**
	 * Sets the {@link #fBuffer current buffer} to the next buffer in the buffers list.
	 */
	private void _nextBuffer() {
		_setCurrentBuffer(fBufferPos + 1);
	}

	/**
	 * Sets the current buffer to the new buffer at the given index.
	 * 
	 * @param index the index of the new buffer for {@link #fBuffer current buffer}
	 */
	private void _setCurrentBuffer(final int index) {
		fBuffer = fActiveBuffers.get(index);
		fBufferPos = index;
	}

	/**
	 * Allocates a new buffer that will contain elements of the output stream starting at the beginning position.
	 * 
	 * @param suggestedCapacity the suggested capacity of the new buffer
	 * @param beginPos the beginning position of the buffer in the output stream
	 */
	private void _allocateBuffer(final int suggestedCapacity, final int beginPos) {
		// Each new buffer is at least twice the capacity of all earlier buffers together, so
		// growth is geometric. Starting at 1024, a 1-byte overflow adds 2048 (total 3072), and the
		// next overflow adds 6144 (total 9216). The new total is then passed to grab, so the fresh
		// buffer's size equals the running total, not just the increment.
		fTotalCapacity += Math.max(fTotalCapacity << 1, suggestedCapacity);
		fBuffer = Buffers.grab(fTotalCapacity);
		fBuffer.assign(beginPos);
		fActiveBuffers.add(fBuffer);
	}

	/**
	 * Initializes the stream to the starting state. The output buffer will holder at least 'capacity' bytes of data
	 */
	private void _initStream(final int capacity) {
		fFilledBufferSize = 0;
		fBufferPos = 0;
		fPos = 0;
		_allocateBuffer(capacity, 0);

	}

	/**
	 * The next buffer in the buffers list will be {@link #_allocateBuffer allocated} with the specified size and
	 * beginning position.
	 * 
	 * @param suggestedCapacity the suggested capacity of the new buffer
	 * @param beginPos the beginning position of the buffer in the output stream
	 */
	private void _extendBuffer(final int suggestedCapacity, final int beginPos) {
		// fFilledBufferSize adds the whole capacity of the buffer being left, because writes only
		// move on once that buffer is full.
		fFilledBufferSize += fBuffer.capacity();
		fBufferPos++;
		_allocateBuffer(suggestedCapacity, beginPos);
	}

	/**
	 * Allocates and releases Buffer objects.
	 */
	private static final class Buffers {

		/**
		 * Returns a new Buffer object with the specified capacity.
		 * 
		 * @param capacity the capacity of the returned buffer
		 * @return the buffer.
		 */
		static Buffer grab(final int capacity) {
			return new Buffer(capacity);
		}

		/**
		 * Releases the specified buffer, resetting its state.
		 * 
		 * @param buffer the buffer object to release
		 */
		static void release(final Buffer buffer) {
			buffer.reset();
		}
	}

	/**
	 * This class implements a byte buffer whose size has a fixed-length. Data is written into the buffer by specifying
	 * an element position to write into. Any writes to the an element index outside the range of the buffer will
	 * produce unpredictable results.
	 */
	private static final class Buffer {
		/** the actual buffer. */
		private final byte[] fBuffer;
		/** the capacity of the buffer. */
		private final int fCapacity;
		/** the beginning position of this buffer in a output stream */
		private int fBeginPos;
		/** the ending position of this buffer in a output stream */
		private int fEndPos;
		/** the amount of bytes filled in this buffer */
		private int fFilled;

		/**
		 * Constructs a buffer with the specified size.
		 * 
		 * @param capacity the initial capacity for this buffer.
		 */
		Buffer(final int capacity) {
			fBuffer = new byte[capacity];
			fCapacity = fBuffer.length;
			fBeginPos = 0;
			fEndPos = fCapacity;
			fFilled = 0;
		}

		/**
		 * Assigns this buffer to an output stream that begins at the specified <code>beginPos</code>
		 * 
		 * @param beginPos the beginning position for this buffer.
		 */
		void assign(final int beginPos) {
			fBeginPos = beginPos;
			// fEndPos is exclusive. A buffer at 1024 with capacity 2048 covers 1024 through 3071.
			fEndPos = fBeginPos + fCapacity;
		}

		/**
		 * Checks if the specified position is <code>pos</code> is within the range covered in this buffer.
		 * 
		 * @param pos the position to check.
		 * @return true if position is in range, false otherwise
		 */
		boolean contains(final int pos) {
			if ((pos < fBeginPos) || (pos >= fEndPos)) {
				return false;
			}
			return true;
		}

		/**
		 * Returns the number of elements remaining from the position <code>pos</code> that can be filled.
		 * 
		 * @param pos the position to check.
		 * @return number of remaining elements
		 */
		int remains(final int pos) {
			// This assumes pos is at or beyond fBeginPos. The result can be zero or negative once
			// pos reaches fEndPos.
			return fEndPos - pos;
		}

		/**
		 * Returns the buffer's capacity.
		 * 
		 * @return the buffer's capacity
		 */
		int capacity() {
			return fCapacity;
		}

		/**
		 * Returns the number of elements filled in this buffer.
		 * 
		 * @return number of filled elements
		 */
		int filled() {
			return fFilled;
		}

		/**
		 * Writes a portion of a byte array to the buffer the buffer starting in a element in position <code>pos</code>.
		 * 
		 * @param pos the starting position to write into
		 * @param b the byte array
		 * @param off the offset into the byte array
		 * @param len the length of bytes
		 */
		void writeAt(final int pos, final byte[] b, final int off, final int len) {
			assert b != null;
			assert off >= 0;
			assert (len >= 0) && (len <= remains(pos));
			final int relativePos = pos - fBeginPos;
			if (len > 0) {
				System.arraycopy(b, off, fBuffer, relativePos, len);
				// fFilled is a high-water mark. Overwriting earlier bytes after a seek does not
				// shrink it.
				if ((relativePos + len) > fFilled) {
					fFilled = relativePos + len;
				}
			}
		}

		/**
		 * Writes one byte to the buffer starting in a element in position <code>pos</code>.
		 * 
		 * @param pos the starting position to write into
		 * @param b the byte to write
		 */
		void writeAt(final int pos, final int b) {
			int relativePos = pos - fBeginPos;
			fBuffer[relativePos++] = (byte) b;
			if (relativePos > fFilled) {
				fFilled = relativePos;
			}
		}

		/**
		 * Writes one byte to the buffer starting in a element in position <code>pos</code>.
		 * 
		 * @param pos the starting position to write into
		 * @param b the byte to write
		 */
		void writeAt(final int pos, final byte b) {
			int relativePos = pos - fBeginPos;
			fBuffer[relativePos++] = b;
			if (relativePos > fFilled) {
				fFilled = relativePos;
			}
		}

		/**
		 * Writes two bytes to the buffer starting in a element in position <code>pos</code>.
		 * 
		 * @param pos the starting position to write into
		 * @param b1 the first byte to write
		 * @param b2 the second byte to write
		 */
		void writeAt(final int pos, final byte b1, final byte b2) {
			int relativePos = pos - fBeginPos;
			fBuffer[relativePos++] = b1;
			fBuffer[relativePos++] = b2;
			if (relativePos > fFilled) {
				fFilled = relativePos;
			}
		}

		/**
		 * Writes four bytes to the buffer starting in a element in position <code>pos</code>.
		 * 
		 * @param pos the starting position to write into
		 * @param b1 the first byte to write
		 * @param b2 the second byte to write
		 * @param b3 the third byte to write
		 * @param b4 the fourth byte to write
		 */
		void writeAt(final int pos, final byte b1, final byte b2, final byte b3, final byte b4) {
			int relativePos = pos - fBeginPos;
			fBuffer[relativePos++] = b1;
			fBuffer[relativePos++] = b2;
			fBuffer[relativePos++] = b3;
			fBuffer[relativePos++] = b4;
			if (relativePos > fFilled) {
				fFilled = relativePos;
			}
		}

		/**
		 * Writes eight bytes to the buffer starting in a element in position <code>pos</code>.
		 * 
		 * @param pos the starting position to write into
		 * @param b1 the first byte to write
		 * @param b2 the second byte to write
		 * @param b3 the third byte to write
		 * @param b4 the fourth byte to write
		 * @param b5 the fifth byte to write
		 * @param b6 the sixth byte to write
		 * @param b7 the seventh byte to write
		 * @param b8 the eighth byte to write
		 */
		void writeAt(final int pos, final byte b1, final byte b2, final byte b3, final byte b4, final byte b5,
				final byte b6, final byte b7, final byte b8) {
			int relativePos = pos - fBeginPos;
			fBuffer[relativePos++] = b1;
			fBuffer[relativePos++] = b2;
			fBuffer[relativePos++] = b3;
			fBuffer[relativePos++] = b4;
			fBuffer[relativePos++] = b5;
			fBuffer[relativePos++] = b6;
			fBuffer[relativePos++] = b7;
			fBuffer[relativePos++] = b8;
			if (relativePos > fFilled) {
				fFilled = relativePos;
			}
		}

		/**
		 * Writes contents of this buffer to the specified output stream.
		 * 
		 * @param stream the output stream to which contents are copied to
		 * @throws IOException if an I/O occurs.
		 */
		void writeTo(final OutputStream stream) throws IOException {
			stream.write(fBuffer, 0, fFilled);
		}

		/**
		 * Copies contents of this buffer to the specified byte array starting at the specified position.
		 * 
		 * @param b the byte arrary
		 * @param pos the starting position in byte array.
		 * @return the number of bytes copied.
		 */
		int copyTo(final byte[] b, final int pos) {
			System.arraycopy(fBuffer, 0, b, pos, fFilled);
			return fFilled;
		}

		/**
		 * Resets the beginning position and data used in the buffer.
		 */
		void reset() {
			fBeginPos = 0;
			fFilled = 0;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("<");
			final int size = fBuffer.length;
			for (int ndx = 0; ndx < size; ndx++) {
				if (ndx > 0)
					result.append(",");
				result.append(fBuffer[ndx] & 0xff);
			}
			result.append(">");

			return result.toString();
		}
	}

}
