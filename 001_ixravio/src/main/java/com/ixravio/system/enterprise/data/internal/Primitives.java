package com.ixravio.system.enterprise.data.internal;

/**
 * This class represents a set of historic and commonly used "primitive type" efficiency classes
 * and methods.
 */
class Primitives
{
    /**
     * Primitive 'long' values.
     */
    private static final Long[] LONGS = new Long[256];
    /**
     * Primitive 'int' values.
     */
    private static final Integer[] INTS = new Integer[256];
    /**
     * Primitive 'short' values.
     */
    private static final Short[] SHORTS = new Short[256];
    /**
     * Primitive 'char' values.
     */
    private static final Character[] CHARS = new Character[256];

    /*
     * Initialize the cache of primitives.
     */
    static {
        // Each array holds 256 entries covering -128..127 for the signed types, so index i maps to
        // value i - 128; for example index 0 holds -128 and index 255 holds 127.
        for (int i = 0; i < 256; i++) {
            LONGS[i] = new Long(i - 128);
            INTS[i] = new Integer(i - 128);
            SHORTS[i] = new Short((short) (i - 128));
            // Characters are not offset: index i holds (char) i, covering 0..255, because char is
            // unsigned.
            CHARS[i] = new Character((char) i);
        }
    }

    /**
     * Hide the primary constructor.
     */
    private Primitives() {
    }

    /**
     * Returns the object representation of a primitive 'long' value.
     *
     * This method basically manages the caching of the objects... please use this version instead
     * of using the "new Long()" constructor.
     *
     * @param value the primitive 'long' to retrieve the object representation.
     * @return the object representation of 'long'.
     */
    public static Long valueOf(long value) {
        // Only -128..127 is served from the cache, so equal values in that range return the same
        // object while values outside it get a new one each call; callers must compare with
        // equals, not ==.
        if (value >= -128  &&  value <= 127) {
            // The cast to int is safe here because the range check has already bounded the value;
            // adding 128 shifts -128 to index 0.
            return LONGS[(int) value + 128];
        }
        else {
            // Values outside the cached range get a fresh object each time.
            return new Long(value);
        }
    }

    /**
     * Returns the object representation of a primitive 'int' value.
     *
     * This method basically manages the caching of the objects... please use this version instead
     * of using the "new Integer()" constructor.
     *
     * @param value the primitive 'int' to retrieve the object representation.
     * @return the object representation of 'int'.
     */
    public static Integer valueOf(int value) {
        // Same -128..127 window as the long cache; for example 127 maps to INTS[255] and 128
        // allocates.
        if (value >= -128  &&  value <= 127) {
            return INTS[value + 128];
        }
        else {
            return new Integer(value);
        }
    }

    /**
     * Returns the object representation of a primitive 'short' value.
     *
     * This method basically manages the caching of the objects... please use this version instead
     * of using the "new Short()" constructor.
     *
     * @param value the primitive 'short' to retrieve the object representation.
     * @return the object representation of 'short'.
     */
    public static Short valueOf(short value) {
        // Short is widened to int before the add, so value + 128 cannot wrap around.
        if (value >= -128  &&  value <= 127) {
            return SHORTS[value + 128];
        }
        else {
            return new Short(value);
        }
    }

    /**
     * Returns the object representation of a primitive 'char' value.
     *
     * This method basically manages the caching of the objects... please use this version instead
     * of using the "new Character()" constructor.
     *
     * @param value the primitive 'char' to retrieve the object representation.
     * @return the object representation of 'char'.
     */
    public static Character valueOf(char value) {
        // Char is unsigned, so only the upper bound needs checking; 0..255 are cached.
        if (value <= 255) {
            return CHARS[value];
        }
        else {
            return new Character(value);
        }
    }

    /**
     * Returns the object representation of a primitive 'float' value.
     *
     * This method basically manages the caching of the objects... please use this version instead
     * of using the "new Float()" constructor.
     *
     * @param value the primitive 'float' to retrieve the object representation.
     * @return the object representation of 'float'.
     */
    public static Float valueOf(float value) {
        // TODO: Cache some "common" values?
        return new Float(value);
    }

    /**
     * Returns the object representation of a primitive 'double' value.
     *
     * This method basically manages the caching of the objects... please use this version instead
     * of using the "new Double()" constructor.
     *
     * @param value the primitive 'double' to retrieve the object representation.
     * @return the object representation of 'double'.
     */
    public static Double valueOf(double value) {
        // TODO: Cache some "common" values?
        return new Double(value);
    }
}
