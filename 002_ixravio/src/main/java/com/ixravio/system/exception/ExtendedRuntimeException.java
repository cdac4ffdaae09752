package com.ixravio.system.exception;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

@Deprecated
public class ExtendedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -2251584570929814684L;

    private static boolean IS_CAUSE_AVAILABLE;
    private static Method INIT_CAUSE_METHOD;

    static {
        Method icm;
        try {
            // Found reflectively so loading does not depend on initCause existing; when absent,
            // the cause is chained by hand when printing.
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
     * Transient; writeObject and readObject carry the cause explicitly after the default fields.
     */
    private transient Throwable cause;

    /**
     * Create an exception.
     */
    protected ExtendedRuntimeException() {
        super();
    }

    /**
     * Create an exception.
     * 
     * @param message
     *            A message
     */
    protected ExtendedRuntimeException(String message) {
        super(message);
    }

    /**
     * Create an exception.
     * 
     * @param cause
     *            Throwable object
     */
    protected ExtendedRuntimeException(Throwable cause) {
        super();
        _initCause(cause);
    }

    /**
     * Create an exception.
     * 
     * @param message
     *            A message
     * @param cause
     *            A Throwable object
     */
    protected ExtendedRuntimeException(String message, Throwable cause) {
        super(message);
        _initCause(cause);
    }

    private void _initCause(Throwable cause) {
        if (cause == null) {
            return;
        }
        // The local copy makes getCause() independent of whether initCause succeeded.
        this.cause = cause;
        if (IS_CAUSE_AVAILABLE) {
            try {
                // Any invocation failure is ignored, because the cause is already held in the
                // field.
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
            // Synchronizing on the stream keeps the main trace and cause trace from interleaving
            // with other writers.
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

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cause);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must mirror writeObject's order: default fields, then cause.
        cause = (Throwable)in.readObject();
    }

}
