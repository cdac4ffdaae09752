package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Decoder;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.EncodingException;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

/**
 * Abstract base class for all decoder implementations.
 */
abstract class AbstractDecoder implements Decoder
{
    /**
     * Returns the encoding supported by this decoder.
     *
     * @return the encoding
     */
    public Encoding getEncoding()
    {
        return encoding;
    }

    /**
     * Returns the time zone that data (dates, times, and
     * date-times) are decoded in.
     *
     * @return the time zone
     */
    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Reads and returns the next static declaration from this
     * decoder.
     *
     * @return the next declaration
     *
     * @throws EncodingException
     *              if an encoding error occurs
     */
    public StructDeclaration readDeclaration()
        throws EncodingException
    {
        // Encoding errors pass through unchanged; any other exception, including runtime ones, is
        // wrapped so callers see only EncodingException.
        try {
            return doReadDeclaration();
        }
        catch (EncodingException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Reads and returns the next static instance from this
     * decoder.  Note, this method reads both the static declaration
     * (preceding the instance) and the instance data.
     *
     * @return the next instance
     *
     * @throws EncodingException
     *              if an encoding error occurs
     */
    public Instance readInstance()
        throws EncodingException
    {
        try {
            // The declaration is read first because the instance data that follows can only be
            // interpreted against it.
            return doReadInstanceOnly(doReadDeclaration(), timeZone);
        }
        catch (EncodingException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Reads and returns the next instance from this decoder
     * using the indicated declaration.  Note, this method reads
     * just the instance data (i.e., it does not read a declaration
     * preceding the instance).
     *
     * @param  decl
     *             the struct declaration (must not be
     *             <code>null</code>)
     *
     * @return the next instance
     *
     * @throws NullPointerException
     *              if <code>decl</code> is <code>null</code>
     * @throws EncodingException
     *              if an encoding error occurs
     */
    public Instance readInstanceOnly(StructDeclaration decl)
        throws EncodingException
    {
        // Null is checked before the try block so the NullPointerException reaches the caller
        // instead of being wrapped in an EncodingException.
        if (decl == null)
            throw new NullPointerException("decl");

        try {
            return doReadInstanceOnly(decl, timeZone);
        }
        catch (EncodingException e) {
            throw e;
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Called to read a declaration from this decoder.
     *
     * @return the next declaration
     *
     * @throws IOException
     *              if an I/O error occurs
     */
    protected abstract StructDeclaration doReadDeclaration()
        throws IOException;

    /**
     * Called to read an instance from this decoder using
     * the indicated declaration.
     *
     * @param  decl
     *             the struct declaration (must not be
     *             <code>null</code>)
     * @param  timeZone
     *             the time zone
     *
     * @return the next instance
     *
     * @throws IOException
     *              if an I/O error occurs
     */
    protected abstract Instance doReadInstanceOnly(StructDeclaration decl, TimeZone timeZone)
        throws IOException;

    /**
     * Protected constructor; creates a decoder
     * instance.
     *
     * @param  encoding
     *             the encoding
     * @param  in
     *             the input stream (must not be
     *             <code>null</code>)
     */
    protected AbstractDecoder(Encoding encoding, InputStream in)
    {
        this(encoding, in, null);
    }

    /**
     * Protected constructor; creates a decoder
     * instance.
     *
     * @param  encoding
     *             the encoding
     * @param  in
     *             the input stream (must not be
     *             <code>null</code>)
     * @param  timeZone
     *             the time zone (UTC if <code>null</code>)
     */
    protected AbstractDecoder(Encoding encoding, InputStream in, TimeZone timeZone)
    {
        this.encoding = encoding;
        // Every read goes through this one SRV wrapper for the decoder's whole life, so
        // consecutive reads continue from where the previous one stopped.
        this.data = new SRVInputStream(in);
        // A null time zone falls back to UTC, so getTimeZone never returns null.
        this.timeZone = timeZone == null ? UTC_TIMEZONE : timeZone;
    }

    /** The data encoding. */
    private final Encoding encoding;
    /** The data input stream. */
    protected final SRVInputStream data;
    /** The time zone. */
    private final TimeZone timeZone;

    // Initialize UTC time zone
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
}
