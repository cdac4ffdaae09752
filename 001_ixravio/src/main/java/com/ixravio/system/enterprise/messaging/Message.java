package com.ixravio.system.enterprise.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message is a messaging record with a payload consisting of bytes.
 */
public abstract class Message {

    /* Static Fields. */

    /**
     * Message Type Minimum.
     */
    public static final long MESSAGE_TYPE_MIN = 0;

    /**
     * Message Type Maximum.
     */
    public static final long MESSAGE_TYPE_MAX = 2147418111L;

    /* Instance Fields. */

    /**
     * Message Type.
     * <p>
     * This is a number mapping to the structure of the data contained in
     * the payload.
     */
    private final long messageType;

    /**
     * Transport Connection Object.
     * <p>
     * This is associated with the communication channel used to transport this
     * object. The contents depend on the transport being used.
     * 
     */
    protected Object transportConnection;

    /* Constructors. */

    /**
     * Construct a Message.
     * 
     * @param type
     *            message type.
     * 
     * @exception IllegalArgumentException
     *                if type is out of range
     * 
     */
    protected Message(long type) {
        // Explicitly verify the range of the type.
        if (type < MESSAGE_TYPE_MIN || type > MESSAGE_TYPE_MAX) {
            // Both bounds are inclusive; -1 or 2147418112 is rejected, and the message is the
            // rejected value.
            throw new IllegalArgumentException(String.valueOf(type));
        }

        // OK to initialize.
        this.messageType = type;
    }

    /* Methods. */

    // Abstract Methods.

    /**
     * Write message payload to the output stream.
     * <p>
     * Methods for creating and interpreting a message payload are
     * beyond the scope of this class.
     * 
     * @param out
     *            Output Stream
     * @exception IOException
     *                when an I/O error occurs with the stream.
     */
    public abstract void writePayload(OutputStream out)
            throws IOException;

    /**
     * Obtain input stream from which the message payload can be read.
     * 
     * @return the input stream for the message payload.
     * @exception IOException
     *                when an I/O error occurs with the stream.
     * 
     */
    public abstract InputStream getPayloadAsStream()
            throws IOException;

    // Concrete Methods.

    /**
     * Obtain message type
     * 
     * @return message type.
     */
    public final long getMessageType() {
        return this.messageType;
    }

    /**
     * Obtain transport connection object
     * 
     * @return connection object
     * 
     */
    public Object getConnection() {
        // This may be null until a transport sets the field.
        return transportConnection;
    }
}
