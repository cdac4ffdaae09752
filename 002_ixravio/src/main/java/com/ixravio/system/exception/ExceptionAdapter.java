/*
 * Wraps a checked exception in an unchecked one; each printStackTrace overload prints the wrapped
 * exception's trace, not this wrapper's.
 */
package com.ixravio.system.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

@Deprecated
public class ExceptionAdapter extends RuntimeException {

    private static final long serialVersionUID = -8252405686210487140L;
    private Exception original;

    public ExceptionAdapter(Exception original) {
        // No message or cause is passed up, so the wrapper's own getMessage returns null; callers
        // read the wrapped exception through original().
        super();
        this.original = original;
    }

    public Exception original() {
        return original;
    }

    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream stream) {
        original.printStackTrace(stream);
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        original.printStackTrace(writer);
    }

}
