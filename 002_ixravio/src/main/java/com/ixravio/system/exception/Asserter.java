package com.ixravio.system.exception;

/**
 * Class containing convenience methods which can be used to validate that a condition exists at
 * runtime. If assertions are enabled (the ixravio.assert system property is set) and any of these
 * convenience methods are passed a false condition, a AssertError is thrown. Asserter should only
 * be used during development and should be disabled when deploying in a client environment.
 * Asserter should never be caught by a client (try .. catch).
 * 
 * 
 * @see com.ixravio.system.exception.AssertError
 * 
 */
@Deprecated
public class Asserter {

    /**
     * ASSERT that the given condition is true.
     * 
     * @param condition
     *            the condition
     */
    public static void ASSERT(boolean condition) {
        // When disabled, the condition is still evaluated by the caller before the call, so side
        // effects in the argument expression always run.
        if (enabled && !condition) {
            throw new AssertError();
        }
    }

    /**
     * ASSERT that the given condition is true with the given message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the message
     */
    public static void ASSERT(boolean condition, String message) {
        if (enabled && !condition) {
            throw new AssertError(message);
        }
    }

    /**
     * ASSERT that the given condition is true with the given char message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the char message
     */
    public static void ASSERT(boolean condition, char message) {
        if (enabled && !condition) {
            // Primitive messages are converted with String.valueOf, so a char 'x' becomes "x" and
            // an int 42 becomes "42".
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * ASSERT that the given condition is true with the given short message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the short message
     */
    public static void ASSERT(boolean condition, short message) {
        if (enabled && !condition) {
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * ASSERT that the given condition is true with the given int message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the int message
     */
    public static void ASSERT(boolean condition, int message) {
        if (enabled && !condition) {
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * ASSERT that the given condition is true with the given long message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the long message
     */
    public static void ASSERT(boolean condition, long message) {
        if (enabled && !condition) {
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * ASSERT that the given condition is true with the given float message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the float message
     */
    public static void ASSERT(boolean condition, float message) {
        if (enabled && !condition) {
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * ASSERT that the given condition is true with the given double message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the double message
     */
    public static void ASSERT(boolean condition, double message) {
        if (enabled && !condition) {
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * ASSERT that the given condition is true with the given boolean message.
     * 
     * @param condition
     *            the condition
     * @param message
     *            the boolean message
     */
    public static void ASSERT(boolean condition, boolean message) {
        if (enabled && !condition) {
            throw new AssertError(String.valueOf(message));
        }
    }

    /**
     * Prevent construction.
     */
    private Asserter() {
        super();
    }

    /**
     * Read once when the class initializes; setting or clearing the ixravio.assert property later
     * has no effect. Any value, even an empty string, enables checks.
     */
    private static boolean enabled = (System.getProperty(Asserter.ASSERT_PROP) != null);

    /**
     * This constant is initialized as a compile-time constant before the static field above it, so
     * reading it during class initialization is not a forward-reference problem.
     */
    private static final String ASSERT_PROP = "ixravio.assert";

}
