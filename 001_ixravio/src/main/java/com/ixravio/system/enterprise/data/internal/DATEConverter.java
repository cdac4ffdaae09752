package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Instance;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The DATEConverter class provides a means to convert instances of DATE to java.util.Date
 * instances, and vice-versa. The DATE data-type is used in OCF for serialization of dates;
 * SRV_1 and SRV_2 use this data-type.
 */
class DATEConverter
{
    /**
     * The no-argument overloads convert in this zone, so a DATE written by one side and read by
     * the other round-trips only if both use the same zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** The absolute minimum value that can be represented in a DATE. */
    public static final DATE MIN_ABSOLUTE = new DATE((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);

    /** The absolute maximum value that can be represented in a DATE. */
    public static final DATE MAX_ABSOLUTE  = new DATE((byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff);

    /** The lowest date value allowed by support (magic value, no nulls allowed). */
    public static final DATE MIN_SENTINEL  = new DATE((byte)18, (byte)1, (byte)1, (byte)1, (byte)0, (byte)0, (byte)0, (byte)0);

    /** The highest date value allowed by support (magic value, no nulls allowed). */
    public static final DATE MAX_SENTINEL  = new DATE((byte)21, (byte)0, (byte)12, (byte)31, (byte)0, (byte)0, (byte)0, (byte)0);

    /**
     * Converts the specified date into a byte array. The timezone to use for the conversion is
     * assumed to be UTC.
     *
     * @param date  The date to convert.
     * @return The converted byte array.
     */
    public static byte[] dateToBytes(Date date)
    {
        return dateToBytes(date, UTC);
    }

    /**
     * Converts the specified date into a byte array.
     *
     * @param date  The date to convert.
     * @param tz    The timezone to use when converting the date.
     * @return The converted byte array.
     */
    public static byte[] dateToBytes(Date date, TimeZone tz)
    {
        DATE converted  = dateToDATE(date, tz);
        return converted.toByteArray();
    }

    /**
     * Converts the specified date into a DATE. The time-zone used in the conversion is assumed to be UTC.
     *
     * @param date  The date to convert.
     * @return The converted date.
     */
    public static DATE dateToDATE(Date date)
    {
        return dateToDATE(date, UTC);
    }

    /**
     * Converts the specified date into a DATE.
     *
     * @param date  The date to convert.
     * @param tz    The time-zone to use when converting the date.
     * @return The converted date.
     */
    public static DATE dateToDATE(Date date, TimeZone tz)
    {
        // A null date is written as all zero bytes, and bytesToDate reads that back as null.
        if (date == null) return MIN_ABSOLUTE;
        // Instance.MIN_DATE and MAX_DATE are compared with equals, so any Date with the same
        // millisecond value maps to the sentinel bytes, not to a calendar conversion.
        if (date.equals(Instance.MIN_DATE)) return MIN_SENTINEL;
        if (date.equals(Instance.MAX_DATE)) return MAX_SENTINEL;

        // If the specified date was not one of the sentinels above, return a new instance.
        return new DATE(date, tz);
    }

    /**
     * Converts the specified byte[] into a java.util.Date. The time-zone used in the conversion is assumed to be UTC.
     *
     * @param bytes The byte[] to convert.
     * @return The converted date.
     */
    public static Date bytesToDate(byte[] bytes)
    {
        return bytesToDate(bytes, UTC);
    }

    /**
     * Converts the specified byte[] into a java.util.Date.
     *
     * @param bytes The byte[] to convert.
     * @param tz    The time-zone to use when converting the date.
     * @return The converted date.
     */
    public static Date bytesToDate(byte[] bytes, TimeZone tz)
    {
        // The constructor rejects arrays whose length is not 8 with IllegalArgumentException.
        DATE converted  = new DATE(bytes);

        // These checks use equalsDate, which compares only century, year, month and day, so any
        // time of day on a sentinel date still maps to the sentinel or to null.
        if (converted.equalsDate(MIN_ABSOLUTE))
        {
            return null;
        }
        if (converted.equalsDate(MIN_SENTINEL))
        {
            return Instance.MIN_DATE;
        }
        // The all-0xff value is read as MAX_DATE as well, although dateToDATE never writes it; it
        // writes MAX_SENTINEL instead.
        if (converted.equalsDate(MAX_SENTINEL) ||
            converted.equalsDate(MAX_ABSOLUTE))
        {
            return Instance.MAX_DATE;
        }

        // If the byte[] does not match any of the sentinels or the absolute min, convert and return the date.
        return converted.toDate(tz);
    }

    private DATEConverter() {}

    /**
     * The DATE class is used internally by this class to encapsulate the 8-byte representation of
     * an OCF date (used in SRV_1 and SRV_2).
     */
    static class DATE
    {
        public static final int BYTES_LENGTH = 8;

        private static final int CENTURY = 0;
        private static final int YEAR = 1;
        private static final int MONTH = 2;
        private static final int DAY = 3;
        private static final int HOUR = 4;    // 24 hours
        private static final int MINUTE = 5;
        private static final int SECOND = 6;
        private static final int HSECOND = 7;   // hundred's of seconds

        final private byte[] bytes;

        DATE()
        {
            this((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
        }

        DATE(byte century, byte year, byte month, byte day, byte hour, byte minute, byte second, byte hsecond)
        {
            // The array built here is kept by reference, so these byte values are exactly what
            // toByteArray returns.
            this(new byte[] { century, year, month, day, hour, minute, second, hsecond });
        }

        DATE(byte[] bytes)
        {
            if (bytes.length != 8)
            {
                throw new IllegalArgumentException("DATE consists of 8 bytes, received: " + bytes.length);
            }

            // The array is stored without a copy, and toByteArray hands the same array out, so
            // changes made by the caller show through in this DATE.
            this.bytes = bytes;
        }

        DATE(Date date, TimeZone tz)
        {
            Calendar calendar   = Calendar.getInstance(tz);

            calendar.setTime(date);

            bytes   = new byte[BYTES_LENGTH];

            int year    = calendar.get(Calendar.YEAR);

            // For example, the year 2023 gives century 20 and year 23. Years from 12800 up do not
            // fit in a signed byte and wrap when cast.
            bytes[CENTURY] = (byte)(year / 100);
            bytes[YEAR] = (byte)(year % 100);
            // Calendar months count from 0, so one is added; January is stored as 1.
            bytes[MONTH] = (byte)(calendar.get(Calendar.MONTH) + 1);
            bytes[DAY] = (byte)calendar.get(Calendar.DAY_OF_MONTH);
            bytes[HOUR] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
            bytes[MINUTE] = (byte)calendar.get(Calendar.MINUTE);
            bytes[SECOND] = (byte)calendar.get(Calendar.SECOND);
            // Milliseconds are cut to hundredths, for example 999 becomes 99, so a round trip
            // loses up to 9 ms.
            bytes[HSECOND] = (byte)(calendar.get(Calendar.MILLISECOND) / 10);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }

            if (!(obj instanceof DATE))
            {
                return false;
            }

            DATE that   = (DATE)obj;

            return this.bytes[CENTURY] == that.bytes[CENTURY] &&
                   this.bytes[YEAR] == that.bytes[YEAR] &&
                   this.bytes[MONTH] == that.bytes[MONTH] &&
                   this.bytes[DAY] == that.bytes[DAY] &&
                   this.bytes[HOUR] == that.bytes[HOUR] &&
                   this.bytes[MINUTE] == that.bytes[MINUTE] &&
                   this.bytes[SECOND] == that.bytes[SECOND] &&
                   this.bytes[HSECOND] == that.bytes[HSECOND];
        }

        /**
         * Compares the date part only, ignoring hour, minute, second and hundredths; equals
         * compares all eight bytes.
         */
        public boolean equalsDate(DATE that)
        {
            if (this == that)
            {
                return true;
            }

            if (that == null)
            {
                return false;
            }

            return this.bytes[CENTURY] == that.bytes[CENTURY] &&
                   this.bytes[YEAR] == that.bytes[YEAR] &&
                   this.bytes[MONTH] == that.bytes[MONTH] &&
                   this.bytes[DAY] == that.bytes[DAY];
        }

        public byte[] toByteArray()
        {
            return bytes;
        }

        @Override
        public int hashCode()
        {
            int hash    = 17;

            for (int i = 0; i < BYTES_LENGTH; i++)
            {
                // Bytes are added as signed values, which is still consistent with equals, since
                // equals compares the same signed bytes.
                hash = hash * 37 + bytes[i];
            }

            return hash;
        }

        @Override
        public String toString()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append('<');
            buffer.append(byteToUnsignedInteger(bytes[CENTURY]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[YEAR]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[MONTH]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[DAY]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[HOUR]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[MINUTE]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[SECOND]));
            buffer.append(',');
            buffer.append(byteToUnsignedInteger(bytes[HSECOND]));
            buffer.append("> (");

            return buffer.toString();
        }

        private static int byteToUnsignedInteger(byte value)
        {
            // Masks with 0xFF so that stored values above 127, such as 0xff, print as 255 instead
            // of -1.
            return value & 0xFF;
        }

        public Date toDate(TimeZone tz)
        {
            Calendar calendar   = Calendar.getInstance(tz);

            // Bytes are read as signed here, so values above 127 become negative. Century 20 and
            // year 23 give 2023.
            int year    = bytes[CENTURY] * 100 + bytes[YEAR];
            int month   = bytes[MONTH] - 1;
            int day = bytes[DAY];
            int hour    = bytes[HOUR];
            int minute  = bytes[MINUTE];
            int second  = bytes[SECOND];
            int millis  = bytes[HSECOND] * 10;

            // Calendar is lenient by default, so values out of range roll over into the next field
            // instead of failing. Fields left unset keep their values from getInstance, but
            // MILLISECOND is set next.
            calendar.set(year, month, day, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, millis);

            return calendar.getTime();
        }
    }
}
