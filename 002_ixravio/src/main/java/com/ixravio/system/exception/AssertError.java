package com.ixravio.system.exception;

/**
 * An error thrown to indicate an assertion failed while trying to validate runtime state. Instances
 * should not catch an AssertError. Instead, elimination of the error should occur when the program
 * is running successfully.
 * 
 * <pre>
 * Intended usage:
 * 
 * Asserter.ASSERT(something == this, value);
 * </pre>
 * 
 * 
 * @see com.ixravio.system.exception.Asserter
 */
@Deprecated
public class AssertError extends Error {
    private static final long serialVersionUID = 7259338650219938121L;

    /**
     * Package-private constructors, so only Asserter in this package can raise this error; other
     * code cannot construct it directly.
     */
    AssertError() {
        super();
    }

    AssertError(String message) {
        super(message);
    }
}
