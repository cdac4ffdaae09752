/*
 * Writes every native type through NativeTypeOutputStream, patches an offset field by seeking
 * back, and reads it all back with NativeTypeInputStream. Fields are big-endian and ULong takes
 * four bytes, as the header check shows. Further tests cover seeking in the package's own growable
 * ByteArrayOutputStream, CountingInputStream counting bytes once across the mark and reset used
 * for terminated strings, and a ByteChannelTransceiver sending a length-prefixed payload through a
 * pipe.
 */
package com.ixravio.system.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Pipe;

import org.junit.Test;

import com.ixravio.system.util.nio.ByteChannelTransceiver;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;
import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

/**
 * The native-type streams, the counting stream and the byte channel transceiver.
 */
public class NativeTypeStreamsTest {

	@Test
	public void writtenReadBackWithPatchedOffset() throws IOException {
		java.io.ByteArrayOutputStream target = new java.io.ByteArrayOutputStream();
		// The adapter holds everything written until close, which is what allows seeking back. The
		// target stays empty until then.
		RandomAccessOutputAdapter adapter = new RandomAccessOutputAdapter(target);
		NativeTypeOutputStream out = new NativeTypeOutputStream(adapter);

		out.writeUShort(0xABCD);
		// The position of the placeholder is saved so the real end offset can be written there
		// later.
		int offsetPos = adapter.getPosition();
		out.writeULong(0);
		out.writeUByte((short) 200);
		out.writeLong(-2);
		out.writeShort((short) -3);
		out.writeULong(0xFFFFFFFEL);
		out.writeFloatAsIEEE(1.5f);
		out.writeDoubleAsIEEE(-2.25);
		// Returns 7: five characters, two bytes for é, plus the terminator byte.
		assertEquals(7, out.writeStringTerminated("h\u00e9llo", null));
		out.writeTerminated(new byte[] { 1, 2 }, (byte) 9);
		// end is 43 bytes: 2 + 4 + 1 + 8 + 2 + 4 + 4 + 8 + 7 for the string + 3 for the two bytes
		// and terminator.
		int end = adapter.getPosition();
		adapter.setPosition(offsetPos);
		out.writeULong(end);
		// Restoring the position to the end before close keeps the full length in the output.
		adapter.setPosition(end);
		assertEquals(0, target.size());
		adapter.close();

		byte[] bytes = target.toByteArray();
		assertEquals(end, bytes.length);
		// 0xABCD as AB CD, then the 32-bit offset big-endian. Since 43 fits in one byte, the upper
		// three bytes are 0.
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD, 0, 0, 0, (byte) end }, java.util.Arrays.copyOf(bytes, 6));

		NativeTypeInputStream in = new NativeTypeInputStream(new BufferedInputStream(new java.io.ByteArrayInputStream(bytes)));
		assertEquals(0xABCD, in.readUShort());
		assertEquals(end, in.readULong());
		assertEquals(200, in.readUByte());
		assertEquals(-2, in.readLong());
		assertEquals(-3, in.readShort());
		assertEquals(0xFFFFFFFEL, in.readULong());
		assertEquals(1.5f, in.readFloatAsIEEE(), 0f);
		assertEquals(-2.25, in.readDoubleAsIEEE(), 0d);
		assertEquals("h\u00e9llo", in.readStringTerminated(32, NativeTypes.CHARACTER_SET));
		byte[] terminated = new byte[8];
		// The count of 3 includes the terminator byte 9.
		assertEquals(3, in.readTerminated(terminated, 8, (byte) 9));
		// -1 shows every written byte was read back.
		assertEquals(-1, in.read());
	}

	@Test
	public void seekBackInByteArrayOutputStream() throws IOException {
		// This is the package's own ByteArrayOutputStream, with get/setPosition. The initial
		// capacity of 2 forces it to grow while 3000 bytes are written.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(2);
		NativeTypeOutputStream out = new NativeTypeOutputStream(buffer);
		out.writeULong(0);
		out.writeBytes(new byte[3000]);
		int end = buffer.getPosition();
		buffer.setPosition(0);
		out.writeULong(end);
		buffer.setPosition(end);
		out.writeUShort(7);
		NativeTypeInputStream in = new NativeTypeInputStream(new java.io.ByteArrayInputStream(buffer.toByteArray()));
		// 3004 is the 4-byte header plus 3000 zero bytes. The UShort written after restoring the
		// position follows them.
		assertEquals(3004, in.readULong());
		in.skipFully(3000);
		assertEquals(7, in.readUShort());
	}

	@Test
	public void countingStreamCountsOnceAcrossMarkAndReset() throws IOException {
		byte[] data = "abc\0defgh".getBytes("US-ASCII");
		CountingInputStream counter = new CountingInputStream(new BufferedInputStream(new java.io.ByteArrayInputStream(data)));
		NativeTypeInputStream in = new NativeTypeInputStream(counter);
		// Reads ahead past the terminator, then resets and skips back to just after it.
		assertEquals("abc", in.readStringTerminated(8, "US-ASCII"));
		// Four bytes, "abc" plus the terminator, are counted once even though the read looked
		// further ahead.
		assertEquals(4, counter.getCount());
		in.skipFully(2);
		// resetCount returns the running total of 4 + 2 and starts again from 0, so the next byte
		// counts as 1.
		assertEquals(6, counter.resetCount());
		assertEquals('f', in.readByte());
		assertEquals(1, counter.getCount());
	}

	@Test
	public void transceiverOverAPipe() throws IOException {
		final Pipe pipe = Pipe.open();
		ByteChannel channel = new ByteChannel() {
			public int read(ByteBuffer dst) throws IOException {
				return pipe.source().read(dst);
			}

			public int write(ByteBuffer src) throws IOException {
				return pipe.sink().write(src);
			}

			public boolean isOpen() {
				return pipe.source().isOpen();
			}

			public void close() throws IOException {
				pipe.sink().close();
				pipe.source().close();
			}
		};
		// The first buffer carries the length 5. prepare receives the previous buffer: seeing 5 at
		// index 0, it returns the payload. For the payload buffer, the int at index 0 is made from
		// "hell", not 5, so null ends the transmission.
		WritableByteChannelTransmitter.Delegate transmitter = new WritableByteChannelTransmitter.Delegate() {
			public ByteBuffer initial() {
				return ByteBuffer.allocate(4).putInt(5);
			}

			public ByteBuffer prepare(ByteBuffer buffer) {
				return buffer.getInt(0) == 5 ? ByteBuffer.allocate(5).put("hello".getBytes()) : null;
			}
		};
		// Reads a 4-byte header, then allocates a buffer of exactly the announced length. Storing
		// the text and returning null ends reception, and translate supplies the value returned by
		// transceive.
		ReadableByteChannelReceiver.Delegate receiver = new ReadableByteChannelReceiver.Delegate() {
			private String text;

			public ByteBuffer initial() {
				return ByteBuffer.allocate(4);
			}

			public ByteBuffer process(ByteBuffer filled) {
				if (text == null && filled.capacity() == 4) {
					text = "";
					return ByteBuffer.allocate(filled.getInt());
				}
				text = new String(filled.array(), 0, filled.limit());
				return null;
			}

			public Object translate() {
				return text;
			}
		};
		assertEquals("hello", new ByteChannelTransceiver(channel, transmitter, receiver).transceive());
		channel.close();
	}
}
