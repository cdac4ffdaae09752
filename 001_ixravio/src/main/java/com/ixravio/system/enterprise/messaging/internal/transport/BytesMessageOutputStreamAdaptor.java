package com.ixravio.system.enterprise.messaging.internal.transport;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 * Allows byte arrays written to this stream to populate the payload of a {@code JMS BytesMessage}. The resulting JMS
 * message will have a payload equal to the entire contents of the data actually written to this stream. It is suggested
 * that the application subclass a {@link java.io.BufferedOutputStream} to wrap an instance of this class whenever
 * possible in order to minimize the number of calls to the underlying JMS message {@code writeBytes} method. A wrapping
 * {@link BufferedOutputStream} will need to have its {@code flush} method called to ensure all pending data is written.
 */
class BytesMessageOutputStreamAdaptor extends OutputStream {

    /**
     * The parent JMS message that this stream populates.
     */
    private BytesMessage message;

    /**
     * Constructs a {@code BytesMessageOutputStreamAdaptor} to put written data into the specified JMS message.
     * @param message The JMS messages this stream writes data to
     */
    public BytesMessageOutputStreamAdaptor(BytesMessage message) {
        // Failing here, rather than on the first write, ties the error to the caller that passed
        // no message.
        if (message == null) {
            throw new NullPointerException("The BytesMessage parameter is null.");
        }
        this.message = message;
    }

    // javadoc inherited
    @Override
    public void close() {
        // no-op
    }

    // javadoc inherited
    @Override
    public void flush() {
        // no-op
    }

    // javadoc inherited
    @Override
    public void write(int b) throws IOException {
        try {
            // Only the low eight bits of b are kept, as the OutputStream contract requires.
            message.writeByte((byte) b);
        } catch (JMSException e) {
            // JMSException is not an IOException, so it is wrapped as the cause to fit the stream
            // signature; initCause returns Throwable, hence the cast.
            throw (IOException) new IOException().initCause(e);
        }
    }

    // javadoc inherited
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // Unlike OutputStream's default, off and len go straight to the JMS message, so range
            // checking depends on the message implementation.
            message.writeBytes(b, off, len);
        } catch (JMSException e) {
            throw (IOException) new IOException().initCause(e);
        }
    }

    // javadoc inherited
    @Override
    public void write(byte[] b) throws IOException {
        try {
            // Writes the whole array in one call, not one byte at a time through write(int).
            message.writeBytes(b);
        } catch (JMSException e) {
            throw (IOException) new IOException().initCause(e);
        }
    }

    /**
     * Returns a {@code String} representation of this object for debugging purposes.
     * @return A {@code String} representation of this object for debugging purposes.
     */
    public String toString() {
        // Prints the JMS message itself, so this output is only as readable as that message's own
        // toString.
        StringBuffer buffer = new StringBuffer();
        buffer.append("BytesMessageOutputStreamAdaptor[");
        buffer.append("message=");
        buffer.append(message);
        buffer.append("]");
        return buffer.toString();
    }
}
