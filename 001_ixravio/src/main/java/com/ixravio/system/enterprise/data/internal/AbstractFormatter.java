package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Formatter;
import com.ixravio.system.enterprise.data.Instance;

/**
 * Abstract base class for all formatter implementations.
 */
abstract class AbstractFormatter implements Formatter
{
    /**
     * Formats data from the instance into a string.  This
     * method creates a buffer with the default capacity and
     * invokes the method {@link #format(Instance, StringBuffer)}.
     *
     * @param  inst
     *             the instance
     *
     * @return the formatted data
     */
    public String format(Instance inst)
    {
        StringBuffer buffer = new StringBuffer();
        format(inst, buffer);
        return buffer.toString();
    }

    /**
     * Formats data from the declaration into a string.  This
     * method creates a buffer with the default capacity and
     * invokes the method {@link #format(Declaration, StringBuffer)}.
     *
     * @param  decl
     *             the declaration
     *
     * @return the formatted data
     */
    public String format(Declaration decl)
    {
        StringBuffer buffer = new StringBuffer();
        format(decl, buffer);
        return buffer.toString();
    }

    /**
     * Protected constructor; creates a formatter
     * instance.
     */
    protected AbstractFormatter()
    {
    }

    /**
     * Generates an indentation string for the requested depth.
     * The indentation is three spaces for each depth level.
     *
     * @param  depth
     *             the indentation depth (0, 1, 2, ...)
     *
     * @return the indentation string
     */
    public static char[] indent(int depth)
    {
        // Three spaces per level: depth 2 gives 6 spaces. A negative depth makes a negative array
        // size and throws.
        return tab(depth * 3);
    }

    /**
     * Generates a tab string for the indicated distance.  A tab
     * is a character string consisting of empty space (i.e., the
     * ' ' character).
     *
     * @param  distance
     *             the tab distance
     *
     * @return the tab string
     */
    public static char[] tab(int distance)
    {
        // Returns a char array rather than a String so it can be appended to a StringBuffer
        // directly; a distance of zero gives an empty array.
        char[] buffer = new char[distance];
        for (int i = 0; i < distance; i++)
            buffer[i] = ' ';
        return buffer;
    }

    /**
     * Converts the byte to an integer in the range [0, 255].
     *
     * @param  b
     *             the byte value
     *
     * @return the converted value
     */
    public static int byteToUnsignedInteger(byte b)
    {
        // Masking removes sign extension: byte -1 becomes 255, while byte 127 stays 127.
        return b & 0xFF;
    }

    /**
     * Returns <code>true</code> if the character is
     * printable.  Currently, ISO control characters
     * are considered to be
     * non-printable.
     *
     * @param  c
     *             the character
     *
     * @return <code>true</code> if the character is
     *             printable; otherwise, <code>false</code>
     *
     * @see Character#isISOControl(char)
     */
    public static boolean printable(char c)
    {
        // Only ISO control characters count as non-printable, which covers 0x00-0x1F and
        // 0x7F-0x9F; other characters, including unassigned ones, count as printable.
        return !Character.isISOControl(c);
    }

    /** Hexadecimal character digits. */
    public static final char[] DIGITS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /** System dependent line separator. */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
}
