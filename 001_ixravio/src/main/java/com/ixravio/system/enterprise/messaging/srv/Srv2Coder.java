package com.ixravio.system.enterprise.messaging.srv;

import com.ixravio.system.enterprise.data.Decoder;
import com.ixravio.system.enterprise.data.DecoderFactory;
import com.ixravio.system.enterprise.data.Encoder;
import com.ixravio.system.enterprise.data.EncoderFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.EncodingException;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.CodingException;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.io.CountingInputStream;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.nio.ByteBufferInputStream;
import com.ixravio.system.util.nio.ByteBufferOutputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of SrvCoder for SRV 2.0 encoded documents.
 */
public final class Srv2Coder implements SrvCoder {

    /** SRV type identifier for SRV 2.0 messages */
    private static final int SRV_TYPE_2 = 0xFE;

    /** Total size of the SRV 2.0 header in bytes */
    private static final int HEADER_SIZE = 18;

    /** SRV 2.0 protocol version identifier for SRV 2.0 compliant data streams */
    private static final int SRV2_PROTOCOL_VERSION_0 = 0;
    
    /** The tracer */
    private static final Tracer tracer = TracerManager.getManager().getTracer(Srv2Coder.class);

    private final TimeZone timeZone;
    
    /**
     * Creates a new instance of this coder with the given time zone.
     * 
     * @param timeZone The time zone to set the position when longs, dates, times
     *        or datetimes are read or written. Value can be <code>null</code>
     *        in which case the coder will assume an UTC time zone.
     */
    public Srv2Coder(TimeZone timeZone) {
        if (timeZone == null) {
            this.timeZone = TimeZone.getTimeZone("UTC");
        } else {
            // The zone is cloned because TimeZone is mutable, so later changes by the caller do
            // not alter encoding or decoding.
            this.timeZone = (TimeZone) timeZone.clone();
        }
    }

    private static String getResourceKey(String partialKey) {
        return Srv2Coder.class.getName() + "." + partialKey;
    }

    /**
     * Decodes the specified raw message with an optional data type hint.
     * 
     * @param raw The raw message to decode. Must not be <code>null</code> and
     *        payload must be a SRV 2.0 message.
     * @param typeHint The type hint to be used to decode the data payload of
     *        the message. This parameter must be used in case the data payload
     *        of the message is present but the data type descriptor has been
     *        omitted. In all other cases, this parameter is optional. In
     *        general, it is preferred over structure alignment.
     * @return An instance of <tt>SrvMessage</tt>.
     * @throws CodingException If the specified raw message is invalid or is not
     *         a compliant SRV 2.0 message or if the coding form [SRV 2.0] does
     *         not match the specified coding form.
     */
    @Override
    public SrvMessage decode(Message raw, StructDeclaration typeHint)
            throws CodingException {
        InputStream messageStream = null;
        try {
            messageStream = raw.getPayloadAsStream();
            // Mark support is required by the downstream readers, so streams without it are
            // wrapped in a BufferedInputStream.
            if (!messageStream.markSupported()) {
                messageStream = new BufferedInputStream(messageStream);
            }
            CountingInputStream counter = new CountingInputStream(messageStream);
            NativeTypeInputStream nativeStream = new NativeTypeInputStream(
                    counter);
            int srvType = nativeStream.read();
            if (srvType != SRV_TYPE_2) {
                throw new SrvCodingException(getResourceKey("invalid.type"),
                        srvType);
            }

            int srv2ProtocolVersion = nativeStream.read();
            // Currently only version 0 is supported
            if (srv2ProtocolVersion != SRV2_PROTOCOL_VERSION_0) {
                throw new SrvCodingException(getResourceKey("invalid.version"),
                        srv2ProtocolVersion);
            }

            // The header holds four unsigned 4-byte positions after the two type bytes: 1 + 1 + 4
            // × 4 = 18 bytes, which is HEADER_SIZE.
            long typePos = nativeStream.readULong();

            // Read data position.
            long dataPos = nativeStream.readULong();

            // Read meta data type position.
            long metaTypePos = nativeStream.readULong();

            // Skip meta data position.
            nativeStream.readULong();

            // Positions in the header are absolute from the start of the payload, so the byte
            // count read so far serves as the current position.
            long startPos = counter.getCount();
            assert startPos == HEADER_SIZE;
            SecurityToken token;
            // The token lies between the header and the first declared section. If that section
            // starts right at byte 18, no token is present.
            if (typePos == startPos || metaTypePos == startPos) {
                // No security token present
                token = null;
            } else {
                // Read in the security token
                long tokenSize;
                // Token size is the gap before the first section. For example, typePos 50 gives 50
                // − 18 = 32 token bytes.
                if (typePos != 0) {
                    tokenSize = typePos - startPos;
                } else if (metaTypePos != 0) {
                    tokenSize = metaTypePos - startPos;
                } else {
                    // With neither section present, the token size is unknown, and the token runs
                    // to the end of the stream.
                    tokenSize = -1;
                }
                if (tokenSize > Integer.MAX_VALUE) {
                    // hopefully this is never reached
                    throw new CodingException("Security token too large: "
                            + tokenSize);
                }

                // Reading is capped at 1024-byte chunks, and the last chunk shrinks so that no
                // byte past the token is consumed.
                if (tokenSize > 0L) {
                    // size was available, just read up to that limit
                    byte[] buffer = new byte[(int) Math.min(tokenSize, 1024L)];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    long remaining = tokenSize;
                    while (remaining > 0L) {
                        if (remaining < buffer.length) {
                            buffer = new byte[(int) remaining];
                        }
                        int len = nativeStream.readBytes(buffer);
                        // A stream that ends before the declared token size is reached is reported
                        // as a truncated message.
                        if (len <= 0) {
                            throw new CodingException("Unexpected end of message");
                        }
                        output.write(buffer, 0, len);
                        remaining -= len;
                    }
                    // length is correct, use it
                    token = new DecodedToken(output.toByteArray());
                } else {
                    // no size available; read it all in and set it up
                    byte[] buffer = new byte[1024];

                    int count = nativeStream.readBytes(buffer);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    while (count > 0) {
                        output.write(buffer, 0, count);
                        count = nativeStream.readBytes(buffer);
                    }
                    byte[] securityTokenBytes = output.toByteArray();
                    token = new DecodedToken(securityTokenBytes);
                }
            }
            Decoder decoder = DecoderFactory.getFactory().createDecoder(
                    nativeStream, Encoding.SRV_2, this.timeZone);
            Instance data;
            if (typePos > 0L) {
                long currentPos = counter.getCount();
                // The data type must start exactly where the token ended; any gap or overlap means
                // the header and payload disagree.
                if (typePos != currentPos) {
                    throw new CodingException(
                            "Message data is not at the expected position: expected="
                                    + typePos + "; current=" + currentPos);
                }
                // With a non-empty hint, the embedded type declaration is skipped by dataPos −
                // typePos bytes, and the hint's layout is used instead.
                if ((typeHint != null) && (typeHint.getSize() != 0)) {
                    long toSkip = dataPos - typePos;
                    if (toSkip < 0L) {
                        throw new CodingException(
                                "Data position (" + dataPos
                                + ") must follow data type position ("
                                + typePos + ")");
                    }
                    nativeStream.skipFully(toSkip);
                    data = decoder.readInstanceOnly(typeHint);
                } else {
                    data = decoder.readInstance();
                    // A decoded type of size zero is reported as having no data.
                    if (data.getDeclaration().getSize() == 0) {
                        data = null;
                    }
                }
            } else if ((typeHint != null) && (typeHint.getSize() > 0)) {
            	
            	/*
            	 * If an expected type was given, but nothing was found in 
            	 * the message, we will create an instance of this type and use it as
            	 * the data.
            	 */
            	
            	tracer.trace("Expected a non-empty type but no data was found in the message. " +
            			"An Instance initialized with default values will be returned instead.\n" +
            			"Expected Type:\n{0}", typeHint);
            	// When the header declares no data but a non-empty hint was given, a default
            	// instance of the hint is returned rather than null.
            	data = typeHint.createInstance();
            } else {
                data = null;
            }
            Instance metaData;
            if (metaTypePos > 0L) {
                long currentPos = counter.getCount();
                // Metadata must directly follow the data section; the byte counter checks this.
                if (metaTypePos != currentPos) {
                    throw new CodingException(
                            "Message metadata is not at the expected position: expected="
                                    + metaTypePos + "; current=" + currentPos);
                }
                // read expecting a type and its data
                metaData = decoder.readInstance();
                if (metaData.getDeclaration().getSize() == 0) {
                    // treat empty type as no metadata
                    metaData = null;
                }
            } else {
                metaData = null;
            }

            // The stream is closed on success and then nulled, so the finally block does nothing
            // further on that path.
            messageStream.close();
            messageStream = null;

            return new SrvMessage(data, metaData, token, raw.getMessageType());
        } catch (EncodingException e) {
            throw new CodingException(e);
        } catch (IOException e) {
            throw new CodingException(e);
        } finally {
            IOUtils.closeQuietly(messageStream);
        }
    }

    /**
     * Encodes the specified SRV message.
     * 
     * @param message The SRV message to encode.
     * @return A new instance of <tt>Message</tt>.
     * @throws CodingException If the specified message could not be coded.
     */
    @Override
    public Message encode(SrvMessage message) throws CodingException {
        ByteBufferOutputStream headerStream = null;
        NativeTypeOutputStream headerNativeStream = null;
        ByteBufferOutputStream dataStream = null;
        try {
            headerStream = new NonDirectByteBufferOutputStream(HEADER_SIZE);
            headerNativeStream = new NativeTypeOutputStream(headerStream);
            // Write SRV 2.0 type identifier.
            headerNativeStream.write(SRV_TYPE_2);
            // Write SRV 2.0 protocol version identifier, currently 0.
            headerNativeStream.write(SRV2_PROTOCOL_VERSION_0);

            dataStream = new NonDirectByteBufferOutputStream();
            Encoder encoder = EncoderFactory.getFactory().createEncoder(
                    dataStream, Encoding.SRV_2, this.timeZone);
            Instance data = message.getData();
            Instance metaData = message.getMetaData();
            SecurityToken securityToken = message.getSecurityToken();
            // Zero-size declarations are treated as absent, which matches how the decoder turns
            // zero-size types into null.
            boolean dataAvailable = data != null
                    && data.getDeclaration().getSize() > 0;
            boolean metaDataAvailable = metaData != null
                    && metaData.getDeclaration().getSize() > 0;

            // Initialized to zero as the values are used during the construction of the header
            int typeLen = 0;
            int dataLen = 0;
            if (dataAvailable) {
                encoder.writeDeclaration(data.getDeclaration());
                // Type and instance are written back to back into one buffer, so lengths come from
                // position differences. For example, positions 40 then 100 give typeLen 40 and
                // dataLen 60.
                typeLen = dataStream.getPosition();
                encoder.writeInstanceOnly(data);
                dataLen = dataStream.getPosition() - typeLen;
            }
            int metaTypeLen = 0;
            if (metaDataAvailable) {
                encoder.writeDeclaration(metaData.getDeclaration());
                // The metadata type length excludes the data section already in the buffer.
                metaTypeLen = dataStream.getPosition() - (dataLen + typeLen);
                encoder.writeInstanceOnly(metaData);
            }


            // Write message header.
            // Header is 18 bytes total (1 byte SRV type, 1 byte protocol
            // version, 4 bytes type position, 4 byte data position,
            // 4 byte metadata type position, and 4 byte metadata position)
            int securityTokenLen = securityToken.getSize();
            if (dataAvailable) {
                // Positions are absolute in the final payload, whose order is header, token, then
                // data. For example, a 32-byte token gives typePos 50.
                int typePos = HEADER_SIZE + securityTokenLen;
                headerNativeStream.writeULong(typePos);
                int dataPos = typePos + typeLen;
                headerNativeStream.writeULong(dataPos);
            } else {
                // if there is no data, write 0 for type and data positions
                headerNativeStream.writeULong(0L);
                headerNativeStream.writeULong(0L);
            }
            if (metaDataAvailable) {
                // metadata position
                int metaTypePos = HEADER_SIZE + securityTokenLen + typeLen
                        + dataLen;

                headerNativeStream.writeLong(metaTypePos);
                int metaDataPos = metaTypePos + metaTypeLen;
                headerNativeStream.writeULong(metaDataPos);
            } else {
                // if there is no metadata, write 0 for type and data position
                headerNativeStream.writeULong(0L);
                headerNativeStream.writeULong(0L);
            }

            // The header and data buffers are held as slices, and the token is streamed separately
            // between them on output.
            ByteArraySlice headerBlock = new ByteArraySlice(
                    headerStream.toByteBuffer());
            ByteArraySlice dataBlock = new ByteArraySlice(
                    dataStream.toByteBuffer());
            return new MessageAdaptor(message.getMessageType(), headerBlock,
                    dataBlock, securityToken);
        } catch (IOException e) {
            throw new CodingException(e);
        } finally {
            IOUtils.closeQuietly(headerNativeStream);
            IOUtils.closeQuietly(headerStream);
            IOUtils.closeQuietly(dataStream);
        }
    }

    /**
     * Simple implementation of <tt>Message</tt> that gets its data directly
     * from a pair of byte slices.
     */
    private static final class MessageAdaptor extends Message {

        private final ByteArraySlice header;
        private final ByteArraySlice data;
        private final SecurityToken securityToken;

        /**
         * Creates a new instance of this message adaptor.
         * 
         * @param messageType The message type identifier of the message.
         * @param header The header portion of the SRV 2.0 message.
         * @param data The data portion of the SRV 2.0 message.
         * @param token The security token of the SRV 2.0 message.
         */
        MessageAdaptor(long messageType, ByteArraySlice header,
                ByteArraySlice data, SecurityToken token) {
            super(messageType);
            this.header = header;
            this.data = data;
            securityToken = token;
        }

        /**
         * Returns an <tt>InputStream</tt> from which the payload of the
         * underlying message can be read. The payload of the message is simply
         * the encoded instances, forming a SRV 2.0 message.
         */
        @Override
        public InputStream getPayloadAsStream() {
            // The stream order must match writePayload: header, token, then data. The decoder
            // relies on the token sitting right after the header.
            return new SequenceInputStream(new StreamEnumeration(this.header,
                    this.data, this.securityToken));
        }

        /**
         * Writes the payload of the Message to the OutputStream specified.
         * 
         * @param destination Used to write to a given OutputStream
         * @throws IOException if there is an error writing to the OutputStream
         */
        @Override
        public void writePayload(OutputStream destination) throws IOException {
            destination.write(this.header.getData(), this.header.getOffset(),
                    this.header.getLength());
            // The token goes between the header and the data so that the positions computed in
            // encode stay correct.
            this.securityToken.writeTokenData(destination);
            destination.write(this.data.getData(), this.data.getOffset(),
                    this.data.getLength());
        }

        /**
         * Enumeration of <tt>InputStream</tt>s from a Message and its security
         * token.
         */
        private static class StreamEnumeration implements
                Enumeration<InputStream> {

            private final ByteArraySlice header;
            private final ByteArraySlice data;
            private final SecurityToken securityToken;

            private int next = 0;

            /**
             * Creates a new instance of this stream enumeration based on the
             * specified message.
             * 
             * @param header The header portion of the SRV 2.0 message.
             * @param data The data portion of the SRV 2.0 message.
             * @param token The security token of the SRV 2.0 message.
             */
            StreamEnumeration(ByteArraySlice header, ByteArraySlice data,
                    SecurityToken token) {
                this.header = header;
                this.data = data;
                this.securityToken = token;
            }

            /**
             * Tests if this enumeration contains more elements.
             * 
             * @return This will return <tt>true</tt> until nextElement has
             *         been called for the third time.
             */
            public boolean hasMoreElements() {
                return this.next < 3;
            }

            /**
             * Returns the next element of this enumeration.
             * 
             * @return The first time this is called, it will return an
             *         <tt>InputStream</tt> based on the header portion of the
             *         message, the second time this is called, it will return an
             *         <tt>InputStream</tt> based on the security token portion
             *         of the message, and the third time this is called, it
             *         will return an <tt>InputStream</tt> based on the body of
             *         the message.
             */
            public InputStream nextElement() {
                if (!hasMoreElements()) {
                    throw new NoSuchElementException();
                }

                // The counter advances before the switch, so a failure from the token stream still
                // moves the enumeration on to the data.
                switch (this.next++) {
                case 0:
                    return this.header.asInputStream();
                case 1:
                    try {
                        return this.securityToken.getTokenAsStream();
                    } catch (IOException ioe) {
                        IllegalStateException ise = new IllegalStateException(
                                "Unable to get InputStream from security token");
                        ise.initCause(ioe);
                        throw ise;
                    }
                case 2:
                    return this.data.asInputStream();
                default:
                    throw new IllegalStateException();
                }
            }

        }

    }

    /**
     * Utility class which encapsulates a byte array and an offset/length used
     * to represent an independent view of that data.
     */
    private static final class ByteArraySlice {
        private final byte[] data;
        private final int offset;
        private final int length;

        /**
         * Creates a new instance with the given parameters.
         * 
         * @param data
         *            the data
         * @param offset
         *            the offset
         * @param length
         *            the length
         */
        ByteArraySlice(final byte[] data, final int offset, final int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        /**
         * Creates a new ByteArraySlice using a ByteBuffer. Not intended for use
         * by external classes.
         * 
         * @param buffer
         *            the buffer.
         */
        ByteArraySlice(final ByteBuffer buffer) {
            // The offset includes arrayOffset plus position, so the slice covers only the unread
            // bytes of the buffer; this needs an array-backed buffer.
            this(buffer.array(), buffer.arrayOffset() + buffer.position(),
                    buffer.remaining());
        }

        /**
         * Returns the data.
         * 
         * @return the data
         */
        byte[] getData() {
            return data;
        }

        /**
         * Returns the offset.
         * 
         * @return the offset
         */
        int getOffset() {
            return offset;
        }

        /**
         * Returns the length.
         * 
         * @return the length
         */
        int getLength() {
            return length;
        }

        /**
         * Returns an InputStream representing the view defined by the data,
         * offset and length.
         * 
         * @return an InputStream
         */
        InputStream asInputStream() {
            // A read-only view stops readers of the stream from modifying the shared array.
            final ByteBuffer buffer = ByteBuffer.wrap(data, offset, length)
                    .asReadOnlyBuffer();

            return new ByteBufferInputStream(buffer);
        }
    }

    /**
     * Simple security token encapsulating the cached token data.
     */
    private static final class DecodedToken implements SecurityToken {
        /** The token data */
        private final byte[] tokenData;

        /**
         * Creates a new instance of this security token with the given SRV 2.0
         * security token data.
         * 
         * @param tokenData
         *            The security token data of the message. Cannot be
         *            <code>null</code>.
         */
        DecodedToken(byte[] tokenData) {
            assert (tokenData != null);
            this.tokenData = tokenData;
        }

        /**
         * Returns the size of the message security token.
         * 
         * @see com.ixravio.system.enterprise.messaging.SecurityToken#getSize()
         */
        @Override
        public int getSize() {
            return this.tokenData.length;
        }

        /**
         * Returns an <tt>InputStream</tt> from which the contents of the
         * security token may be read.
         * 
         * @see com.ixravio.system.enterprise.messaging.SecurityToken#getTokenAsStream()
         */
        @Override
        public InputStream getTokenAsStream() {
            return new ByteArrayInputStream(this.tokenData);
        }

        /**
         * Writes the token to the OutputStream specified.
         * 
         * @param destination Used to write to a given OutputStream
         * @throws IOException if there is an error writing to the OutputStream
         */
        @Override
        public void writeTokenData(OutputStream destination) throws IOException {
            destination.write(this.tokenData);
        }
    }
}
