package com.ixravio.system.enterprise.data.internal;

/**
 * A class of constants related to floating point numbers.
 */
class FloatConstants {

    public static final String STRING_ZERO = "0";
    public static final String INFINITY_NEGATIVE = "-inf";
    public static final String INFINITY_POSITIVE = "inf";
    public static final String NAN = "nan";

    /**
     * Private constructor makes this non-extendible.
     */
    private FloatConstants() {
        super();
    }

    /**
     * Returns a string provided the float value passed in.
     * 
     * @param value
     *            a float value
     * @return a string
     */
    public static String toString(final float value) {
        // This matches both 0.0 and -0.0, so negative zero is written as "0". Infinities and NaN
        // get fixed lowercase text instead of the Java forms "Infinity" and "NaN".
        if (value == 0) {
            return STRING_ZERO;
        } else if (value == Float.NEGATIVE_INFINITY) {
            return INFINITY_NEGATIVE;
        } else if (value == Float.POSITIVE_INFINITY) {
            return INFINITY_POSITIVE;
        } else if (Float.isNaN(value)) {
            // NaN never compares equal to anything, so it needs isNaN rather than ==.
            return NAN;
        } else {
            return Float.toString(value);
        }
    }

    /**
     * Returns a string provided the double value passed in.
     * 
     * @param value
     *            a double value
     * @return a string
     */
    public static String toString(final double value) {
        // This matches both 0.0 and -0.0, so negative zero is written as "0". Infinities and NaN
        // get fixed lowercase text instead of the Java forms "Infinity" and "NaN".
        if (value == 0) {
            return STRING_ZERO;
        } else if (value == Double.NEGATIVE_INFINITY) {
            return INFINITY_NEGATIVE;
        } else if (value == Double.POSITIVE_INFINITY) {
            return INFINITY_POSITIVE;
        } else if (Double.isNaN(value)) {
            return NAN;
        } else {
            return Double.toString(value);
        }
    }

}
