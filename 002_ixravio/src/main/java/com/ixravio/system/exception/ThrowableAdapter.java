/*
 * Wraps any Throwable, checked exceptions and errors included, in an unchecked exception; the
 * printing overloads show only the wrapped throwable's trace.
 */
package com.ixravio.system.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

@Deprecated
public class ThrowableAdapter extends RuntimeException {

    private static final long serialVersionUID = -6958833725431153694L;

    private final Throwable original;

    public ThrowableAdapter(Throwable original) {
        super();
        this.original = original;
    }

    public Throwable original() {
        return original;
    }

    @Override
    public void printStackTrace() {
        // Routes to the PrintStream overload so the no-argument form also prints the wrapped
        // throwable's trace, to standard error.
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
