package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.nio.ByteBufferInputStream;
import com.ixravio.system.util.nio.ByteBufferOutputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Provides compression of SSP message buffers.
 *
 *         This class compresses and decompresses bytes using the deflate algorithm.
 *
 */
final class BufferCompressor {
    /**
     * The tracer.
     */
    private static final Tracer TRACER = TracerManager.getManager().getTracer(BufferCompressor.class);

    /**
     * The flag indicating the data is compressed.
     */
    private static final byte FLAG_COMPRESSED = 0;

    /**
     * The flag indicating that the data is simply a copy (not compressed or otherwise).
     */
    private static final byte FLAG_COPY = 1;

    /**
     * Compresses a buffer.
     *
     * @param buffer
     *            the buffer to compress
     * @return the compressed data, prefixed with the BusMessch packet header
     */
    public static ByteBuffer compress(ByteBuffer buffer) {
        int originalSize = buffer.limit();

        int overrun = originalSize / 1000 + 12 + 1;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(originalSize + overrun);
        DeflaterOutputStream stream = new DeflaterOutputStream(byteOut);

        try {
            byte[] rawBuffer = new byte[originalSize];
            buffer.get(rawBuffer);

            stream.write(rawBuffer);
            stream.finish();

            byte[] compressedBytes = byteOut.toByteArray();
            int compressedSize = compressedBytes.length;

            ByteBuffer result;
            if (compressedSize >= originalSize) {
                // The result is larger than the original. Do not compress.
                result = ByteBuffer.allocate(4 + originalSize);
                result.put(new byte[] { FLAG_COPY, 0, 0, 0 });

                buffer.flip();
                result.put(buffer);
            }
            else {
                // The result is smaller than the original. Compression was successful.
                result = ByteBuffer.allocate(4 + compressedSize);
                result.put(new byte[] { FLAG_COMPRESSED, 0, 0, 0 });

                result.put(compressedBytes);
            }

            result.flip();
            return result;
        }
        catch (IOException ioe) {
            IllegalStateException ise = new IllegalStateException();
            ise.initCause(ioe);
            throw ise;
        }
        finally {
            try {
                stream.close();
            }
            catch (IOException ioe) {
                TRACER.trace("Exception while closing stream", ioe);
            }
        }
    }

    /**
     * Returns a decompressed buffer.
     *
     * @param buffer
     *            the buffer to decompress, starting with the packet header
     * @param expectedSize
     *            the estimated size of the resulting decompressed buffer; this value may or may not be accurate
     * @return the decompressed data, without the packet header
     * @throws IOException
     *             if an I/O error occurs
     */
    public static ByteBuffer decompress(ByteBuffer buffer, int expectedSize) throws IOException {
        // Read the flags
        byte compressionFlag = buffer.get();

        // Skip the rest of the header
        buffer.position(buffer.position() + 3);

        // Take a slice of the (remaining) buffer
        buffer = buffer.slice();

        // Decompress if necessary
        if (compressionFlag == FLAG_COMPRESSED) {
            return decompressBuffer(buffer, expectedSize);
        }

        return buffer;
    }

    /**
     * Performs a straight decompression of a buffer.
     *
     * @param buffer
     *            the buffer to decompress
     * @param expectedSize
     *            the estimated size of the resulting decompressed buffer; this value may or may not be accurate
     * @return the decompressed data
     * @throws IOException
     *             if an I/O error occurs
     */
    private static ByteBuffer decompressBuffer(ByteBuffer buffer, int expectedSize) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            ByteBufferOutputStream byteOut = new NonDirectByteBufferOutputStream(expectedSize);
            os = byteOut;

            ByteBufferInputStream byteIn = new ByteBufferInputStream(buffer);
            is = byteIn;

            InflaterInputStream stream = new InflaterInputStream(byteIn);
            is = stream;

            byte[] buf = new byte[1024];

            int read = stream.read(buf);
            while (read != -1) {
                byteOut.write(buf, 0, read);
                read = stream.read(buf);
            }

            ByteBuffer result = byteOut.toByteBuffer();
            is.close();
            is = null;

            os.close();
            os = null;

            return result;
        }
        finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Checks if packet compression is supported based on the specified BusMsg version.
     *
     * @param busVersion
     *            the BusMsg version
     * @return {@code true} if packet compression is supported
     */
    static boolean isCompressionSupported(String busVersion) {
        return !("21".equals(busVersion) || "22".equals(busVersion));
    }
}
