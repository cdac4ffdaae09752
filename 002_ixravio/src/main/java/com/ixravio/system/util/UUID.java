package com.ixravio.system.util;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

/**
 * Class represents an instance of a universally unique identifier (UUID). A UUID 
 * essentially consists of 128 bits of data, stored as an array of 16 byte values. 
 * Hence, the values are distributed across all the bits in a UUID and are not in 
 * any particular bit layout. Generation of a UUID value instance requires access 
 * to an internal instance of a java.security.SecureRandom number generator; thus 
 * each UUID object accessed by your application from a concurrent thread may 
 * present a bottleneck if application performance is an issue, especially if the
 * UUID instances will be used heavily throughout your application.
 * <P>Each UUID instance, by default, is initialized to a random value from a 
 * generator seeded in part from the IP address of the machine on which the 
 * instance is created. 
 * UUID values can be used throughout your application anywhere you need a large 
 * number of unique identifiers (which can be transient) or if you want to generate 
 * unique names for your internal variables.
 * <P>A UUID value is written as 32 hexadecimal digits separated by dashes, as 
 * shown below:
 * 
 * <PRE>
 * 0000949A-07A0-454A-8702-7F0EFE7B678D
 * 56A99ED4-7462-4651-A893-02E6DC432971
 * </PRE>
 * <P>Note if you do not specify a unique identifier in a constructor but rather rely 
 * on the default behavior of the class, every UUID object instantiated by this 
 * class will have a random value that is very unlikely to repeat.
 * <P>The clone operation returns a shallow copy that shares the value array of 
 * this instance.
 * @see  #equals(Object)
 * @see  java.security.SecureRandom
 */
@SuppressWarnings("unused")
@Deprecated
public class UUID implements Comparable<UUID>, Serializable, Cloneable
{
    // Generator of secure random values, seeded from the current time in 
    // milliseconds multiplied by each byte of the local host's IP address, or 
    // by the hash codes of some system properties if the local host cannot be 
    // resolved.
    private static SecureRandom randomizer;

    static {
        long seed = System.currentTimeMillis();

        try {
            // Get the IP address of the local host.
            InetAddress inet = InetAddress.getLocalHost();
            
            // Multiply the seed by each byte of the address.
            byte [] addr = inet.getAddress();

            for (int i = 0; i < addr.length; i++) {
                // Address bytes are signed, so values above 127 multiply by a negative factor. The
                // long product wraps silently on overflow.
                seed *= addr[i];
            }
        } catch (UnknownHostException e) {
            // Fall back on system properties when the local host is unknown.

            // Get the path to the Java installation directory on the system.
            String value = System.getProperty("java.home");
            seed *= value.hashCode();

            // Get the default temporary-file directory.
            value = System.getProperty("java.io.tmpdir");
            seed *= value.hashCode();

            // Get the path for the current user's home location.
            value = System.getProperty("user.home");
            seed *= value.hashCode();
        }

        // SecureRandom.setSeed supplements the generator's own seeding rather than replacing it.
        randomizer = new SecureRandom(); // Take the potentially synchronized hit.
        randomizer.setSeed(seed);
    }

    @SuppressWarnings("deprecation")
	public UUID()
    {
        value = generate();
    }

    public UUID(byte [] value)
    {
        setValue(value);
    }

    public byte [] getValue()
    {
        return value;
    }

    /** 
     * The value of this UUID instance. 
     */
    private transient byte [] value;

    public void setValue(byte [] value)
    {
        if (value == null) {
            throw new NullPointerException();
        }

        if (value.length != 16) {
            throw new IllegalArgumentException();
        }

        // The array is stored by reference. Changing it afterwards, including through getValue(),
        // changes this UUID's hash code, ordering and text.
        this.value = value;
    }

    /**
     * Returns a hash code for this UUID. The hash code is defined as follows:
     * <blockquote>
     * int hash = 17; <BR>
     * for (int i = 0; i &lt; 16; i++) { <br>
     * &nbsp;&nbsp;&nbsp;&nbsp;hash = (hash * 37) + byte_i; <br>
     * }
     * </blockquote> 
     * where <code>byte_i</code> is the <i>i</i>-th byte in the byte array associated 
     * with this UUID object.
     * @return The hash code (a 32-bit, 2's complement integer) for this UUID object.
     */
    public int hashCode()
    {
        int hash = 17;

        for (int i = 0; i < 16; i++) {
            // Bytes are added as signed values from -128 to 127. This reads all 16 bytes, as
            // compareTo does, so equal UUIDs hash alike.
            hash = hash * 37 + value[i];
        }

        return hash;
    }

    /**
     * Returns true if and only if the specified object is a UUID with bitwise 
     * identity to this UUID object.
     * @param ob the reference object with which to compare.
     * @return true if this UUID object is identical to the argument object; false 
     * otherwise.
     * @see  #hashCode()
     */
    public boolean equals(Object ob)
    {
        if (this == ob) {
            return true;
        }

        if (!(ob instanceof UUID)) {
            return false;
        }

        return compareTo((UUID)ob) == 0;
    }

    /**
     * Compares this UUID instance to another UUID object. Returns:
     * <tt>-1</tt> if this object is less than the specified object, <tt>0</tt> if 
     * they're equal, <tt>+1</tt> if the specified object is greater than this one.
     * @param ob the object to be compared to this UUID.
     * @return a negative number, zero, or a positive number as this object is less 
     * than, equal to, or greater than the specified object.
     * @see  Comparable#compareTo(Object)
     */
    public int compareTo(UUID ob)
    {
        for (int i = 0; i < 16; i++) {
            // This is a signed comparison, so a leading byte of 0x80 (-128) sorts before 0x00. The
            // ordering therefore differs from comparing the hex strings.
            int left = value[i], right = ob.value[i];

            if (left < right) {
                return -1;
            } else if (left > right) {
                return 1;
            }
        }

        return 0;
    }

    /** 
     * Marks the bytes that are preceded by a dash. Used to format this object 
     * for output.
     */
    private static final boolean DASH[] = {
        false, false, false, false, true, false, true, false,
        true, false, true, false, false, false, false, false
    };

    /** # of bytes in the byte sequence representing a unique ID. */
    private static final int BYTES_IN_SEQUENCE = 16;

    /** 
     * The minimum length of a string accepted by parse; also used as the 
     * initial buffer capacity when formatting for output. 
     */
    private static final int STRING_SIZE = BYTES_IN_SEQUENCE * 2 + 4;

    /**
     * Returns a string representation of the value of this UUID object. This 
     * string output will conform to the pattern <I>xxxxxxxx-xxxx-xxxx-xxxx
     * -xxxxxxxxxxxx</I>, where the 'x' characters are upper-case hexadecimal 
     * digits of the UUID value.
     * @return A string representation of this UUID object.
     */
    public String toString()
    {
        StringBuffer string = new StringBuffer(STRING_SIZE);

        for (int i = 0; i < BYTES_IN_SEQUENCE; i++) {
            // Dashes come before bytes 4, 6, 8 and 10. This groups the bytes as 4-2-2-2-6, which
            // is 8-4-4-4-12 hex digits.
            if (DASH[i]) {
                string.append('-');
            }

            byte byte_ = value[i];

            // The mask removes sign extension. Byte 0xAB is -85, and -85 >> 4 is -6; -6 & 0xF
            // gives 10, which prints as 'A'.
            string.append(DIGITS[(byte_ >> 4) & 0xF]); // Restrict to 1 nibble.
            string.append(DIGITS[byte_ & 0xF]); // Restrict to 1 nibble.
        }

        return string.toString();
    }

    /**
     * Returns a clone of this instance.
     * <STRONG>Note:</STRONG> The clone is a shallow copy that shares the value 
     * array of this instance.
     */
    public Object clone()
    {
        try {
            // Both instances share one value array. setValue on either replaces only that
            // instance's reference.
            return (UUID)super.clone();
        } catch (CloneNotSupportedException e) { // Should never happen.
            throw new ExceptionAdapter(e);
        }
    }

    /**
     * Parses an UUID object from a string. The String is expected to contain an 
     * UUID object in the format <I>xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx</I>, as 
     * in:
     * <PRE>
     * b2c292e8-e9aa-47e6-aaa7-6df3e54354db
     * </PRE>
     * @param string the String containing the UUID object.
     * @return an UUID object with the value specified in the String.
     * @throws IllegalArgumentException when the string is too short or contains 
     * an unexpected character.
     */
    public static UUID parse(String string)
    {
        int length = string.length();

        if (length < STRING_SIZE) {
            throw new IllegalArgumentException();
        }

        byte [] value = new byte[BYTES_IN_SEQUENCE]; // Storage for the value.

        for (int i = 0, pos = 0; i < BYTES_IN_SEQUENCE; i++) {
            // A dash is required before bytes 4, 6, 8 and 10, and pos steps past it. Characters
            // after the last byte are not examined.
            if (DASH[i] && (string.charAt(pos++) != '-')) {
                throw new IllegalArgumentException();
            }

            // Materialize the value from the hex digits.
            int _value = convert(string.charAt(pos++)) << 4;

            // The high nibble is shifted in first, then the low one. Both letter cases are
            // accepted, so "4f" gives 4 << 4 | 15 = 79.
            _value |= convert(string.charAt(pos++));
            // The cast keeps the low 8 bits, so "FF" (255) is stored as -1.
            value[i] = (byte)_value;
        }

        return new UUID(value);
    }

    private static byte [] generate()
    {
        long first = randomizer.nextLong(), second;
        // A second generator, seeded from the first value plus the time, supplies the other 8
        // bytes.
        SecureRandom random = new SecureRandom();

        random.setSeed(first + System.currentTimeMillis());
        second = random.nextLong();

        byte [] value = new byte[BYTES_IN_SEQUENCE];
        int i = 0;

        // Convert long into 8 bytes.
        while (i < 8) {
            // Bytes are stored least significant first. The first long fills bytes 0 to 7 and the
            // second fills 8 to 15; for example, first = 0x0102 gives value[0] = 0x02 and value[1]
            // = 0x01.
            value[i++] = (byte)(first & 0xFF);
            first >>>= 8;
        }

        // Convert long into 8 bytes.
        while (i < 16) {
            value[i++] = (byte)(second & 0xFF);
            second >>>= 8;
        }

        return value;
    }

    /**
     * Converts the character representation of a nibble to its integral value.
     * The characters '0' to '9' map to 0 to 9, and 'a' to 'f' as well as 'A' 
     * to 'F' map to 10 to 15.
     * @throws IllegalArgumentException if the character is not a hexadecimal 
     * digit.
     */
    private static int convert(char c)
    {
        if ((c >= '0') && (c <= '9')) {
            return c - '0';
        } else if ((c >= 'a') && (c <= 'f')) {
            return 10 + (c - 'a');
        } else if ((c >= 'A') && (c <= 'F')) {
            return 10 + (c - 'A');
        } else { // Not a hexadecimal digit.
            throw new IllegalArgumentException();
        }
    }

    /** The digits that'll be used for output. */
    private static final char [] DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
        'D', 'E', 'F'
    };

    /**
     * Save the state of the UUID instance to a stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // value is transient, so it is written explicitly after the default fields. readObject
        // reads it back in the same position.
        out.writeObject(value);
    }

    /**
     * Restores the value of the UUID instance from a stream.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        value = (byte [])in.readObject();

        // These checks give a deserialized instance the same guarantee as setValue(): 16 non-null
        // bytes, which hashCode, compareTo and toString index directly.
        if (value == null) {
            throw new InvalidObjectException("byte array is null");
        } else if (value.length != BYTES_IN_SEQUENCE) {
            throw new InvalidObjectException("byte array length invalid: " +
                                             value.length);
        }
    }

    private static final long serialVersionUID = 2579122894175849740L;
}
