package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;

/**
 * This class represents a summary of the possible definitions for SRV-0 or SRV-1 serialized data
 * models.
 *
 * <p>In particular, it is remarked that SRV-0 and SRV-1 switched the definitions associated with
 * the "DOUBLE" and "FLOAT" type; this class only recognizes the SRV-1 version going forward.</p>
 *
 * <p>This is an internal class and should never be returned through the API, or dependent on by
 * anything else.  Everything else should use the {@link Type} class instead.  This class provides
 * some convenient constants and mappings for interpreting the SRV type byte codes.</p>
 */
class SRV
{
    /** Invalid SRV type code. */
    public static final short TYPE_INVALID = 0;
    /** String SRV type code. */
    public static final short TYPE_STRING = 1;
    /** 16-bit, signed short SRV type code. */
    public static final short TYPE_SHORT = 2;
    /** 32-bit, signed long SRV type code. */
    public static final short TYPE_LONG = 3;
    /** 8-bit, signed character SRV type code. */
    public static final short TYPE_CHAR = 4;
    /** 32-bit float SRV type code. */
    public static final short TYPE_FLOAT = 5;
    /** 64-bit double SRV type code. */
    public static final short TYPE_DOUBLE = 6;
    /** As-is data SRV type code. */
    public static final short TYPE_ASIS = 7;
    /** List (field used later to get size) SRV type code. */
    public static final short TYPE_LIST = 8;
    /** Structure data SRV type code. */
    public static final short TYPE_STRUCT = 9;
    /** 8-bit, unsigned character SRV type code. */
    public static final short TYPE_UCHAR = 10;
    /** 16-bit, unsigned short SRV type code. */
    public static final short TYPE_USHORT = 11;
    /** 32-bit, unsigned long SRV type code. */
    public static final short TYPE_ULONG = 12;
    /** 64-bit, double used to code a date and time SRV type code. */
    public static final short TYPE_DATE = 13;
    /** Dynamic list (size in each instance) SRV type code. */
    public static final short TYPE_DYNLIST = 14;
    /** A pointer to other structure data SRV type code. */
    public static final short TYPE_POINTER = 15;
    /** 64-bit, signed integer SRV type code. **/
    public static final short TYPE_LONGLONG = 16;
    /** 64-bit, unsigned integer SRV type code. **/
    public static final short TYPE_ULONGLONG = 17;

    /** The maximum (signed) byte (8-bit) value. */
    public static final byte MAX_BYTE = (byte) 127;
    /** The maximum unsigned byte (8-bit) value. */
    public static final short MAX_UBYTE = 255;
    /** The maximum signed char (8-bit) value. */
    public static final byte MAX_CHAR = (byte) 127;
    /** The maximum unsigned char (8-bit) value. */
    public static final char MAX_UCHAR = 255;
    /** The maximum signed short (16-bit) value. */
    public static final short MAX_SHORT = (short) 32767;
    /** The minimum signed (16-bit) value. */
    public static final short MIN_SHORT = (short) -32768;
    /** The maximum unsigned short (16-bit) value. */
    public static final int MAX_USHORT = 65535;
    /** The minimum unsigned (16-bit) value. */
    public static final int MIN_USHORT = 0;
    /** The maximum signed long (32-bit) value. */
    public static final int MAX_LONG = 2147483647;
    /** The minimum signed long (32-bit) value. */
    public static final int MIN_LONG = -2147483648;
    /** The maximum unsigned long (32-bit) value. */
    public static final long MAX_ULONG = 4294967295L;
    /** The minimum unsigned long (32-bit) value. */
    public static final long MIN_ULONG = 0L;

    /** The number of bytes for an SRV byte or signed char value. */
    public static final int SIZE_BYTE = 1;
    /** The number of bytes for an SRV unsigned byte or unsigned char value. */
    public static final int SIZE_UBYTE = 1;
    /** The number of bytes for an SRV char value. */
    public static final int SIZE_CHAR = 1;
    /** The number of bytes for an SRV unsigned char value. */
    public static final int SIZE_UCHAR = 1;
    /** The number of byte for an SRV short value. */
    public static final int SIZE_SHORT = 2;
    /** The number of byte for an SRV unsigned short value. */
    public static final int SIZE_USHORT = 2;
    /** The number of byte for an SRV (unsigned) long value. */
    public static final int SIZE_LONG = 4;
    /** The number of byte for an SRV unsigned long value. */
    public static final int SIZE_ULONG = 4;
    /** The number of bytes for an SRV date value. */
    public static final int SIZE_DATE = 8;
    /** The number of byte for an SRV float value. */
    public static final int SIZE_FLOAT = 4;
    /** The number of byte for an SRV double value. */
    public static final int SIZE_DOUBLE = 8;
    /** The character length of a SRVs readable name. */
    public static final int SRV_NAME_LEN = 31;
    /** A mask on the type code to indicate that a default value is present. */
    public static final short MASK_DEFVAL = 32;
    /** A mask on the type code to indicate that a "tag" is present. */
    public static final short MASK_TAG_0 = 64;
    /** A mask on the type code to indicate that a "tag" is present. */
    public static final short MASK_TAG_1 = 128;

    /** The value for an "asis" byte given a size of zero. */
    public static final byte[] DEFAULT_ASIS = new byte[0];
    /** The value for an char (8-bit) byte given no further information. */
    public static final char DEFAULT_CHAR = (char) 0;
    /** The value for an unsigned char (8-bit) byte given no further information. */
    public static final char DEFAULT_UCHAR = (char) 0;
    /** The value for an double given no further information. */
    public static final double DEFAULT_DOUBLE = (double) 0;
    /** The value for an float given no further information. */
    public static final float DEFAULT_FLOAT = (float) 0;
    /** The value for an (signed) long (32-bit) value given no further information. */
    public static final int DEFAULT_LONG = 0;
    /** The value for an (signed) short (16-bit) value given no further information. */
    public static final short DEFAULT_SHORT = 0;
    /** The value for an unsigned long (32-bit) value given no further information. */
    public static final long DEFAULT_ULONG = (long) 0;
    /** The value for an unsigned short (16-bit) value given no further information. */
    public static final int DEFAULT_USHORT = 0;
    /** The value for a string value given no further information. */
    public static final String DEFAULT_STRING = "";

    /**
     * The mappings from predefined byte values to types.
     *
     * <p>SRV0 and SRV1 have different values for the double and float types; only SRV1 is
     * supported here.</p>
     */
    private static final Type[] TYPES = {
        /* 0 */ null,               /* 1 */ Type.STRING,
        /* 2 */ Type.SHORT,         /* 3 */ Type.LONG,
        /* 4 */ Type.CHAR,          /* 5 */ Type.FLOAT,
        /* 6 */ Type.DOUBLE,        /* 7 */ Type.ASIS,
        /* 8 */ Type.LIST,          /* 9 */ Type.STRUCT,
        /* 10 */ Type.UCHAR,        /* 11 */ Type.USHORT,
        /* 12 */ Type.ULONG,        /* 13 */ Type.DATE,
        /* 14 */ Type.DYNLIST,      /* 15 */ Type.POINTER,
        /* 16 */ null,              /* 17 */ null
    };


    /**
     * Prevent instantiation of this class.
     */
    private SRV() {
    }


    /**
     * Extracts an SRV Type value from the combined 'byte' code.
     *
     * @param typeOfs an SRV type and offset packed into a single value.
     * @return the SRV Type value embedded in the passed value.
     */
    public static short extractType(short typeOfs) {
        // The type is simply the low 5 bits.
        return (short) (typeOfs & 31);
    }

    /**
     * Returns the Type value that is represented by an SRV type code, ignoring tag or default value
     * flags.
     *
     * @param typePlusTO the SRV type code and flags identified by the code.
     * @return the Type representing the type code.
     * @throws IllegalArgumentException unknown SRV type code is given.
     */
    public static Type toType(short typePlusTO) {
        // getType masks the code down to its low 5 bits first, so default-value and tag flag bits
        // never cause a rejection here.
        Type type = SRV.getType(typePlusTO);
        if (type == null) {
            // Codes 0 and 16..31 end up here, including 64-bit codes 16 and 17, which have
            // constants but no Type mapping.
            throw new IllegalArgumentException(new StringBuffer()
                .append(typePlusTO)
                .append(": invalid type")
                .toString()
            );
        }

        // Never null at this point.
        return type;
    }

    /**
     * Returns the byte SRV value for a given (simple) type.
     *
     * @param type the (simple) type to retrieve the SRV byte for.
     * @return the SRV value for a given (simple) type.
     * @throws IllegalArgumentException unknown SRV type code is given.
     */
    public static short toByte(Type type) {
        // Just search for the type.
        for (short type_i = TYPE_STRING; type_i <= TYPE_POINTER; type_i++) {
            // Type values are compared by identity, so each Type maps to the first matching code;
            // a null type never matches because index 0 is skipped.
            if (type == TYPES[type_i]) {
                // The result is the bare type code with no flag bits; callers add MASK_DEFVAL or a
                // tag mask themselves.
                return type_i;
            }
        }

        // Exception.
        throw new IllegalArgumentException(new StringBuffer()
            .append(type)
            .append(": unsupported type")
            .toString()
        );
    }

    /**
     * Returns the Type value that is represented by an SRV type code, ignoring tag or default value
     * flags.
     *
     * @param typePlusTO the SRV type code and flags identified by the code.
     * @return the Type representing the type code, or null if the type code is not recognized.
     */
    public static Type getType(short typePlusTO) {
        // The low 5 bits hold the type, so the mask is 31; for example 0x29 (41 = 32 + 9) has the
        // default-value flag set and gives type 9, STRUCT.
        int value = SRV.extractType(typePlusTO);

        // This rejects 0 and anything above 15; codes 16 and 17 fit in 5 bits but are outside this
        // range.
        if (value < TYPE_STRING  || value > TYPE_POINTER) {
            return null;
        }
        else {
            // The bounds check above keeps this index inside the 18-entry table.
            return TYPES[value];
        }
    }
}
