package com.ixravio.system.exception;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

@Deprecated
public class ExtendedError extends Error {

    private static final long serialVersionUID = -5402993085556455549L;

    private static boolean IS_CAUSE_AVAILABLE;
    private static Method INIT_CAUSE_METHOD;

    static {
        Method icm;
        try {
            // Looks up initCause reflectively so the class still loads where Throwable has no such
            // method; any failure falls back to the manual cause chain.
            icm = Throwable.class.getDeclaredMethod("initCause", Throwable.class);
        } catch (Throwable t) {
            icm = null;
        }

        if (icm != null) {
            IS_CAUSE_AVAILABLE = true;
            INIT_CAUSE_METHOD = icm;
        } else {
            IS_CAUSE_AVAILABLE = false;
            INIT_CAUSE_METHOD = null;
        }
    }

    /**
     * Transient because writeObject and readObject serialize the cause explicitly, after the
     * default fields.
     */
    private transient Throwable cause;

    /**
     * Create an error.
     */
    protected ExtendedError() {
        super();
    }

    /**
     * Create an error.
     * 
     * @param cause
     *            A Throwable object
     */
    protected ExtendedError(Throwable cause) {
        super();
        _initCause(cause);
    }

    /**
     * Create an error.
     * 
     * @param message
     *            A message
     */
    protected ExtendedError(String message) {
        super(message);
    }

    /**
     * Create an error.
     * 
     * @param message
     *            A message
     * @param cause
     *            A Throwable object
     */
    protected ExtendedError(String message, Throwable cause) {
        super(message);
        _initCause(cause);
    }

    private void _initCause(Throwable cause) {
        if (cause == null) {
            return;
        }
        // Kept in our own field so getCause() works even when initCause is unavailable or its
        // invocation fails.
        this.cause = cause;
        if (IS_CAUSE_AVAILABLE) {
            try {
                // Failures are swallowed; initCause throws if a cause was already set, and the
                // local field still holds the cause.
                INIT_CAUSE_METHOD.invoke(this, cause);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Get my cause.
     * 
     * @return my cause
     */
    @Override
    public Throwable getCause() {
        return cause;
    }

    /**
     * Print stack trace using System.err as the output stream.
     */
    @Override
    public void printStackTrace() {
        if (IS_CAUSE_AVAILABLE) {
            super.printStackTrace();
        } else {
            printStackTrace(System.err);
        }
    }

    /**
     * Print stack trace using the given PrintStream to output the stack trace.
     * 
     * @param stream
     *            the PrintStream to use
     */
    @Override
    public void printStackTrace(PrintStream stream) {
        if (IS_CAUSE_AVAILABLE) {
            super.printStackTrace(stream);
        } else {
            // Locking the stream keeps our trace and the cause's trace from interleaving with
            // other threads' output.
            synchronized (stream) {
                super.printStackTrace(stream);
                if (cause != null) {
                    stream.println("caused by...");
                    cause.printStackTrace(stream);
                }
            }
        }
    }

    /**
     * Print stack trace using the given PrintWriter to output the stack trace.
     * 
     * @param writer
     *            the PrintWriter to use
     */
    @Override
    public void printStackTrace(PrintWriter writer) {
        if (IS_CAUSE_AVAILABLE) {
            super.printStackTrace(writer);
        } else {
            synchronized (writer) {
                super.printStackTrace(writer);
                if (cause != null) {
                    writer.println("caused by...");
                    cause.printStackTrace(writer);
                }
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must read in the same order writeObject wrote: default fields first, then the cause
        // object.
        cause = (Throwable)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cause);
    }

}
