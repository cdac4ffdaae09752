package com.ixravio.data;

/**
 * This exception is thrown when an operation is attempted
 * on an object that has been frozen.
 */
public class FrozenException extends RuntimeException {
    /**
     * Fixed serial version, so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = -478171758931686080L;
}
