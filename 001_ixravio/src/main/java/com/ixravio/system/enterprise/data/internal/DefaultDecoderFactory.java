package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Decoder;
import com.ixravio.system.enterprise.data.DecoderFactory;
import com.ixravio.system.enterprise.data.Encoding;

import java.io.InputStream;
import java.util.TimeZone;

/**
 * This is the default implemenation of the decoder factory.
 */
public class DefaultDecoderFactory extends DecoderFactory
{
    /**
     * Returns the requested decoder. This implementation does not support every encoding,
     * only SRV_1, SRV_2, and SRV_3 are currently supported.
     *
     * @param stream The stream to read data from.
     * @param encoding The encoding to use.
     * @return A decoder for the specified encoding.
     * @throws IllegalArgumentException if the encoding is not supported.
     */
    @Override
    public Decoder createDecoder(InputStream stream, Encoding encoding)
    {
        // Null arguments fail at once with NullPointerException, before any decoder is built. An
        // unsupported encoding gets IllegalArgumentException instead.
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        if (encoding == null)
        {
            throw new NullPointerException("encoding");
        }

        // Encodings are compared by identity, so each must be a single shared constant. The order
        // of these checks does not matter because they are exclusive.
        if (encoding == Encoding.SRV_2)
        {
            return new SRV2Decoder(stream);
        }
        if (encoding == Encoding.SRV_3)
        {
            return new SRV3Decoder(stream);
        }
        if (encoding == Encoding.SRV_1)
        {
            return new SRV1Decoder(stream);
        }

        throw new IllegalArgumentException(encoding + ": encoding not supported");
    }

    /**
     * Returns the requested decoder. This implementation does not support every encoding,
     * only SRV_1, SRV_2, and SRV_3 are currently supported.
     *
     * @param stream The stream to read data from.
     * @param encoding The encoding to use.
     * @param tz The time-zone to use.
     * @return A decoder for the specified encoding.
     * @throws IllegalArgumentException if the encoding is not supported.
     */
    @Override
    public Decoder createDecoder(InputStream stream, Encoding encoding, TimeZone tz)
    {
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        if (encoding == null)
        {
            throw new NullPointerException("encoding");
        }

        if (encoding == Encoding.SRV_2)
        {
            // The tz argument is not null-checked here; it is passed to the decoder as given.
            return new SRV2Decoder(stream, tz);
        }
        if (encoding == Encoding.SRV_3)
        {
            return new SRV3Decoder(stream, tz);
        }
        if (encoding == Encoding.SRV_1)
        {
            return new SRV1Decoder(stream, tz);
        }

        throw new IllegalArgumentException(encoding + ": encoding not supported");
    }
}
