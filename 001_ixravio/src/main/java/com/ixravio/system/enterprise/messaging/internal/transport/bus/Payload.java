package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.util.nio.ByteBufferInputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.commons.io.IOUtils;

/**
 * Represents the unit of data that transmits across a Bus channel. A {@link Payload} is a tuple that associates a message id with a message data payload.
 * 
 */
final class Payload {

  private final long messageId;
  private final ByteBuffer data;

  /**
   * Creates a new Payload
   * 
   * @param messageId
   *          the message id associated with the payload
   * @param data
   *          the binary data of this payload
   * @throws NullPointerException
   *           if the {@code data} argument is null
   */
  Payload(final long messageId, final ByteBuffer data) {
    if (data == null) {
      throw new NullPointerException();
    }

    this.messageId = messageId;
    // The buffer is duplicated so the caller's position and limit changes do not affect this
    // payload, although the content is still shared.
    this.data = data.duplicate();
  }

  /**
   * Creates a new Payload
   * 
   * @param message
   *          the message to encapsulate
   */
  Payload(final Message message) {
    messageId = message.getMessageType();
    NonDirectByteBufferOutputStream os = new NonDirectByteBufferOutputStream();

    try {
      message.writePayload(os);
      data = os.toByteBuffer();
      // Set to null on success so closeQuietly in the finally only closes the stream when writing
      // failed.
      os = null;

    } catch (IOException ioe) {
      // The IOException is wrapped unchecked so the constructor declares no checked exception.
      IllegalStateException ise = new IllegalStateException();
      ise.initCause(ioe);
      throw ise;

    } finally {
      IOUtils.closeQuietly(os);
    }
  }

  /**
   * Returns the id associated with this {@link Payload}
   * 
   * @return the id associated with this {@link Payload}
   */
  long getId() {
    return messageId;
  }

  /**
   * Returns a read-only ByteBuffer containing the message data. The ByteBuffer doesn't share the position and limit data associated with this {@link Payload}
   * instance so updating them in each instance will not be shared.
   * 
   * @return the byte buffer
   */
  ByteBuffer getData() {
    // Each call returns an independent read-only view, so readers cannot move this payload's
    // position or change its bytes.
    return data.asReadOnlyBuffer();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuffer buffer = new StringBuffer();

    buffer.append("EngsetPayload["); //$NON-NLS-1$
    buffer.append("fMessageId="); //$NON-NLS-1$
    buffer.append(messageId);
    buffer.append(",fData="); //$NON-NLS-1$
    buffer.append(data);
    buffer.append("]"); //$NON-NLS-1$

    return buffer.toString();
  }

  /**
   * Converts this Payload to a {@link Message}.
   * 
   * @return the message
   */
  public Message toMessage() {
    return new MessageAdaptor(messageId, data);
  }

  /**
   * Class adapting a ByteBuffer to a {@link Message}.
   * 
   * 
   */
  private static class MessageAdaptor extends Message {

    private final ByteBuffer message;

    /**
     * Creates a new MessageAdaptor
     * 
     * @param id
     *          the message id
     * @param data
     *          the message binary data
     */
    MessageAdaptor(final long id, final ByteBuffer data) {
      super(id);

      message = data.duplicate();
    }

    @Override
    public InputStream getPayloadAsStream() throws IOException {
      return new ByteBufferInputStream(message.asReadOnlyBuffer());
    }

    @Override
    public void writePayload(final OutputStream destination) throws IOException {
      if (message.hasArray()) {
        // Array-backed buffers are written in one call, starting at the array offset plus position
        // so only the remaining bytes are sent.
        destination.write(message.array(), message.arrayOffset() + message.position(), message.remaining());

      } else {
        // Otherwise the data is copied in chunks of at most 16384 bytes. For example 40000
        // remaining bytes are written as 16384, 16384 and 7232.
        final byte[] buf = new byte[16384];
        // The read-only view is read so this adaptor's own position is left unchanged and the
        // payload can be written again.
        final ByteBuffer src = message.asReadOnlyBuffer();
        int cnt;

        while (src.hasRemaining()) {
          cnt = src.remaining();

          if (cnt > buf.length) {
            cnt = buf.length;
          }

          src.get(buf, 0, cnt);
          destination.write(buf, 0, cnt);
        }
      }
    }
  }

}
