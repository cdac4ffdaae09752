package com.ixravio.system.util.lang;

/**
 * An assistant class containing methods for creating object hash codes.
 *
 */
public class HashAssistant
{
    /**
     * <b>TWO</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_002 = 2;
    /**
     * <b>THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_003 = 3;
    /**
     * <b>FIVE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_005 = 5;
    /**
     * <b>SEVEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_007 = 7;
    /**
     * <b>ELEVEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_011 = 11;
    /**
     * <b>THIRTEEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_013 = 13;
    /**
     * <b>SEVENTEEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_017 = 17;
    /**
     * <b>NINETEEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_019 = 19;
    /**
     * <b>TWENTY_THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_023 = 23;
    /**
     * <b>TWENTY_NINE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_029 = 29;
    /**
     * <b>THIRTY_ONE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_031 = 31;
    /**
     * <b>THIRTY_SEVEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_037 = 37;
    /**
     * <b>FORTY_ONE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_041 = 41;
    /**
     * <b>FORTY_THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_043 = 43;
    /**
     * <b>FORTY_SEVEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_047 = 47;
    /**
     * <b>FIFTY_THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_053 = 53;
    /**
     * <b>FIFTY_NINE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_059 = 59;
    /**
     * <b>SIXTY_ONE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_061 = 61;
    /**
     * <b>SIXTY_SEVEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_067 = 67;
    /**
     * <b>SEVENTY_ONE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_071 = 71;
    /**
     * <b>SEVENTY_THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_073 = 73;
    /**
     * <b>SEVENTY_NINE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_079 = 79;
    /**
     * <b>EIGHTY_THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_083 = 83;
    /**
     * <b>EIGHTY_NINE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_089 = 89;
    /**
     * <b>NINETY_SEVEN</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_097 = 97;
    /**
     * <b>ONE_HUNDRED_ONE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_101 = 101;
    /**
     * <b>ONE_HUNDRED_THREE</b> is a constant prime number useful for hash code generation.
     */
    public static final int PRIME_103 = 103;

    /**
     * This method can be used by objects that may contain arrays and
     * primitives in a recursive fashion to generate a hash code.
     *
     * @param initialSeed  The initial seed, must be a prime number.
     * @param objectSeed   The seed to use for each object in the array, every
     *                     object's hash code is multiplied by this seed,
     *                     must be a prime number.
     * @param objects      A varargs or array of objects to generate a hash
     *                     code from. Arrays can be recursively passed in and
     *                     Java primitives can be passed in as well.
     *
     * @return
     * <b>int</b>. The generated hash code.
     * <br>
     */
    public static int hash(int initialSeed, int objectSeed, Object... objects)
    {
        // A null array returns the seed unchanged, the same result as an empty array.
        if (objects == null) // if null passed in instead of an array of objects just return the initial seed
            return initialSeed;

        // Each step feeds the running hash back in as the seed, so element order changes the
        // result.
        int hash = initialSeed;
        switch (objects.length)
        {
            case 0: // No objects in array, return initialSeed hash
                break;
            // Deliberate fall-through: for 4 elements the cases run from index 3 down to 0. This
            // is the reverse of the default loop's order, so equal contents of length 1 to 4 and
            // of length 5 or more are not hashed in the same sequence.
            case 4:
                hash += hash(hash, objectSeed, objects[3]);
            case 3:
                hash += hash(hash, objectSeed, objects[2]);
            case 2:
                hash += hash(hash, objectSeed, objects[1]);
            case 1:
                hash += hash(hash, objectSeed, objects[0]);
                break;
            // For lengths of 5 or more the elements are visited from index 0 upwards.
            default: // Generate a hash code from all the objects
                for (int i = 0; i < objects.length; i++)
                    hash += hash(hash, objectSeed, objects[i]);
                break;
        }

        return hash;
    }

    /**
     * This method can be used by objects that may contain arrays and
     * primitives in a recursive fashion to generate a hash code.
     *
     * @param initialSeed  The initial seed, must be a prime number.
     * @param objectSeed   The seed to use for each object in the array, every object's hash code is multiplied by this seed, must be a prime number.
     * @param object       An object to generate a hash code from.
     *                     Arrays can be passed in potentially recursively
     *                     and Java primitives can be passed in as well.
     *
     * @return
     * <b>int</b>. The generated hash code.
     * <br>
     */
    public static int hash(int initialSeed, int objectSeed, Object object)
    {
        // A null element contributes the seed itself, and the caller then adds this to its running
        // hash.
        if (object == null) // null value in array just return the initial seed
            return initialSeed;

        Class<?> objectClass = object.getClass();
        // Object arrays recurse into the varargs overload. Primitive arrays cannot be cast to
        // Object[], so they fall to hashCode(), which is identity-based for arrays.
        if (objectClass.isArray() && !objectClass.getComponentType().isPrimitive()) // If array and not a primitive array
            return hash(initialSeed, objectSeed, (Object[]) object);
        else // primitives like int, byte and char might be passed in as objects
            return (initialSeed * objectSeed) + object.hashCode();
    }

    /**
     * Not instantiable; all members are static.
     */
    private HashAssistant()
    {
        // private constructor for class with utility methods
    }
}
