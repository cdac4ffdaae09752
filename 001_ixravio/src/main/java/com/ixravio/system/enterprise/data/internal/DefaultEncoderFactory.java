package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Encoder;
import com.ixravio.system.enterprise.data.EncoderFactory;
import com.ixravio.system.enterprise.data.Encoding;

import java.io.OutputStream;
import java.util.TimeZone;

/**
 * This is the default implemenation of the encoder factory.
 */
public class DefaultEncoderFactory extends EncoderFactory
{
    /**
     * Returns the requested encoder. This implementation does not support every encoding,
     * only SRV_1, SRV_2, and SRV_3 are currently supported.
     *
     * @param stream The stream to write data to.
     * @param encoding The encoding to use.
     * @return A encoder for the specified encoding.
     * @throws IllegalArgumentException if the encoding is not supported.
     */
    @Override
    public Encoder createEncoder(OutputStream stream, Encoding encoding)
    {
        // Null arguments fail at once with NullPointerException, before any encoder is built.
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        if (encoding == null)
        {
            throw new NullPointerException("encoding");
        }

        // Encodings are compared by identity. Anything other than SRV_1, SRV_2 or SRV_3 falls
        // through to the exception.
        if (encoding == Encoding.SRV_2)
        {
            return new SRV2Encoder(stream);
        }
        if (encoding == Encoding.SRV_3)
        {
            return new SRV3Encoder(stream);
        }
        if (encoding == Encoding.SRV_1)
        {
            return new SRV1Encoder(stream);
        }

        throw new IllegalArgumentException(encoding + ": encoding not supported");
    }

    /**
     * Returns the requested encoder. This implementation does not support every encoding,
     * only SRV_1, SRV_2, and SRV_3 are currently supported.
     *
     * @param stream The stream to write data to.
     * @param encoding The encoding to use.
     * @param tz The time-zone to use.
     * @return A encoder for the specified encoding.
     * @throws IllegalArgumentException if the encoding is not supported.
     */
    @Override
    public Encoder createEncoder(OutputStream stream, Encoding encoding, TimeZone tz)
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
            // The tz argument is not null-checked here; it is passed to the encoder as given.
            return new SRV2Encoder(stream, tz);
        }
        if (encoding == Encoding.SRV_3)
        {
            return new SRV3Encoder(stream, tz);
        }
        if (encoding == Encoding.SRV_1)
        {
            return new SRV1Encoder(stream, tz);
        }

        throw new IllegalArgumentException(encoding + ": encoding not supported");
    }
}
