/*
 * Serializes a dead-letter header into a fixed byte layout. The constructor captures the reason,
 * destination queue and queue manager, and toBytes writes the struct id, version and these fields,
 * then fixed placeholder values, an application name and the current date and time. Each string
 * goes through writePadded, which encodes ISO-8859-1 and right-pads with spaces. With in-range
 * strings the result is 172 bytes: 12 header bytes, two 48-byte names, 16 bytes of integers and
 * format, 32 for app type and name, and 16 for the timestamp.
 */
package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @see MQ manual for a detailed description of the fields
 */
final class DeadLetterHeader
{
    private static final byte[] STRUCT_ID;
    private static final byte SPACE;
    private static final int VERSION = 1;
    private static final String CHAR_SET = "ISO-8859-1";
    /**
     * Every JVM must support ISO-8859-1, so these catches are not expected to run; a failure here
     * would abort class loading.
     */
    static
    {
        try
        {
            STRUCT_ID = "DLH ".getBytes(CHAR_SET);
            SPACE = " ".getBytes(CHAR_SET)[ 0 ];
        }
        catch (final UnsupportedEncodingException exception)
        {
            throw new RuntimeException(exception);   // should never happen
        }
    }
    private final int reason;
    private final String destination;
    private final String queueManager;

    DeadLetterHeader(final int reason, final String destination, final String queueManager)
    {
        this.reason = reason;
        // Null names become empty strings, so writePadded emits a field of only spaces instead of
        // failing on getBytes.
        this.destination = destination == null ? "" : destination;
        this.queueManager = queueManager == null ? "" : queueManager;
    }

    byte[] toBytes()
    {
        try
        {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final DataOutputStream stream = new DataOutputStream(output);
            stream.write(STRUCT_ID);
            // DataOutputStream writes each int as four big-endian bytes.
            stream.writeInt(VERSION);
            stream.writeInt(reason);
            writePadded(stream, destination, 48);
            writePadded(stream, queueManager, 48);
            stream.writeInt(0);     // encoding
            stream.writeInt(0);     // character set
            for (int i = 0; i < 8; i++)  // format
            {
                stream.write(SPACE);
            }
            stream.writeInt(0);     // put app type
            writePadded(stream, "JAVA", 28);   // app name
            writeDateTime(stream);
            stream.flush();
            return output.toByteArray();
        }
        catch (final IOException exception)
        {
            throw new RuntimeException(exception);   // should never happen
        }
    }

    private void writeDateTime(final DataOutputStream stream)
    {
        // One Date feeds both formatters, so the date and the time come from the same instant,
        // both in the JVM default time zone.
        final Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dateString = dateFormat.format(date);
        writePadded(stream, dateString, 8);     // put date
        DateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
        String timeString = timeFormat.format(date);
        writePadded(stream, timeString, 6);     // put time
        writePadded(stream, "00", 2);           // is always 00
    }

    private void writePadded(final DataOutputStream stream, final String string, final int length)
    {
        try
        {
            final byte[] bytes = string.getBytes(CHAR_SET);
            // ISO-8859-1 gives one byte per character, so padding is counted in characters.
            // Callers must keep strings within length to hold the layout, because longer ones are
            // written whole.
            assert bytes.length == string.length();
            stream.write(bytes);
            for (int i = bytes.length; i < length; i++)  // pad with spaces
            {
                stream.write(SPACE);
            }
        }
        catch (final UnsupportedEncodingException exception)
        {
            throw new RuntimeException(exception);   // should never happen
        }
        catch (final IOException exception)
        {
            throw new RuntimeException(exception);   // should never happen
        }
    }
}
