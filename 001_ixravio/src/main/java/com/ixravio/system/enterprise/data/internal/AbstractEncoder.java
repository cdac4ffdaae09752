package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Encoder;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.EncodingException;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.io.RandomAccessOutputAdapter;
import com.ixravio.system.util.io.RandomAccessOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TimeZone;

/**
 * Abstract base class for all encoder implementations.
 */
abstract class AbstractEncoder implements Encoder
{
    /**
     * Returns the encoding supported by this encoder.
     *
     * @return the encoding
     */
    public Encoding getEncoding()
    {
        return encoding;
    }

    /**
     * Returns the time zone that data (dates, times, and
     * date-times) are encoded in.
     *
     * @return the time zone
     */
    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Writes a static declaration to this encoder.
     *
     * @param  decl
     *             the declaration (must not be <code>null</code>)
     *
     * @throws NullPointerException
     *            if <code>decl</code> is <code>null</code>
     * @throws EncodingException
     *            if an encoding error occurs
     */
    public void writeDeclaration(StructDeclaration decl)
        throws EncodingException
    {
        if (decl == null)
            throw new NullPointerException("decl");

        // A new adapter and SRV wrapper are made for each write, so nothing buffered is carried
        // from one write call to the next.
        RandomAccessOutputStream rio = adapt(stream);
        SRVOutputStream data = new SRVOutputStream(rio);

        try {
            doWriteDeclaration(decl, data);

            // Only an adapter created here is flushed and closed; a caller-supplied
            // RandomAccessOutputStream is left open and unflushed, and the caller owns it.
            if (rio != stream) {
                rio.flush();
                // Closing the adapter happens only on success; if encoding throws, the adapter is
                // neither flushed nor closed.
                rio.close();
            }
        }
        catch (EncodingException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Writes a static instance and its declaration to this encoder.
     * Note, this method writes both the static declaration (preceding
     * the data) and the instance data.
     *
     * @param  inst
     *             the instance (must not be <code>null</code>)
     *
     * @throws NullPointerException
     *            if <code>inst</code> is <code>null</code>
     * @throws EncodingException
     *            if an encoding error occurs
     */
    public void writeInstance(Instance inst)
        throws EncodingException
    {
        if (inst == null)
            throw new NullPointerException("inst");

        RandomAccessOutputStream rio = adapt(stream);
        SRVOutputStream data = new SRVOutputStream(rio);

        try {
            // The declaration is written ahead of the data, matching AbstractDecoder.readInstance,
            // which reads the declaration first.
            doWriteDeclaration(inst.getDeclaration(), data);
            doWriteInstanceOnly(inst, data, timeZone);

            if (rio != stream) {
                rio.flush();
                rio.close();
            }
        }
        catch (EncodingException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Writes a static instance to this encoder.  Note, this method
     * writes just the instance data--i.e., it does not write a
     * declaration preceding the instance.
     *
     * @param  inst
     *             the instance (must not be <code>null</code>)
     *
     * @throws NullPointerException
     *            if <code>inst</code> is <code>null</code>
     * @throws EncodingException
     *            if an encoding error occurs
     */
    public void writeInstanceOnly(Instance inst)
        throws EncodingException
    {
        if (inst == null)
            throw new NullPointerException("inst");

        RandomAccessOutputStream rio = adapt(stream);
        SRVOutputStream data = new SRVOutputStream(rio);

        try {
            doWriteInstanceOnly(inst, data, timeZone);

            if (rio != stream) {
                rio.flush();
                rio.close();
            }
        }
        catch (EncodingException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Called to write a declaration to this encoder; the encoder
     * wraps the output stream inside a <code>SRVOutputStream</code>.
     *
     * @param  decl
     *             the declaration
     * @param  data
     *             the data output stream
     *
     * @throws IOException
     *              if an I/O error occurs
     */
    protected abstract void doWriteDeclaration(StructDeclaration decl, SRVOutputStream data)
        throws IOException;

    /**
     * Called to write an instance to this encoder; the encoder
     * wraps the output stream inside a <code>SRVOutputStream</code>.
     *
     * @param  inst
     *             the instance
     * @param  data
     *             the data output stream
     * @param  timeZone
     *             the time zone
     *
     * @throws IOException
     *              if an I/O error occurs
     */
    protected abstract void doWriteInstanceOnly(Instance inst, SRVOutputStream data, TimeZone timeZone)
        throws IOException;

    /**
     * Protected constructor; creates an encoder instance.
     *
     * @param  encoding
     *             the encoding
     * @param  out
     *             the output stream (must not be <code>null</code>)
     */
    protected AbstractEncoder(Encoding encoding, OutputStream out)
    {
        this(encoding, out, null);
    }

    /**
     * Protected constructor; creates an encoder instance.
     *
     * @param  encoding
     *             the encoding
     * @param  out
     *             the output stream (must not be <code>null</code>)
     * @param  timeZone
     *             the time zone (UTC if <code>null</code>)
     */
    protected AbstractEncoder(Encoding encoding, OutputStream out, TimeZone timeZone)
    {
        this.encoding = encoding;
        this.stream = out;
        // As in the decoder, a null time zone means UTC, so a matching encoder and decoder left at
        // their defaults agree on dates.
        this.timeZone = timeZone == null ? UTC_TIMEZONE : timeZone;
    }

    /**
     * Returns an adapter for the specified output stream;
     * wraps the stream in a <code>RandomAccessOutputAdapter</code>
     * if it is not an instance of <code>RandomAccessOutputStream</code>.
     *
     * @param  out
     *             the output stream
     *
     * @return the random access output stream
     */
    private static RandomAccessOutputStream adapt(OutputStream out)
    {
        // The output is wrapped in an adapter only when it is not already random access; the flush
        // and close logic in the write methods depends on this identity check.
        if (out instanceof RandomAccessOutputStream)
            return (RandomAccessOutputStream) out;
        else
            return new RandomAccessOutputAdapter(out);
    }

    /** The data encoding. */
    private final Encoding encoding;
    /** The data output stream. */
    private final OutputStream stream;
    /** The time zone. */
    private final TimeZone timeZone;

    // Initialize UTC time zone
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
}
