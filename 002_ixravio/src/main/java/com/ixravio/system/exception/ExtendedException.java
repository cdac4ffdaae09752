package com.ixravio.system.exception;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

@Deprecated
public class ExtendedException extends Exception {

    private static final long serialVersionUID = 5283203513176061521L;

    private static boolean IS_CAUSE_AVAILABLE;
    private static Method INIT_CAUSE_METHOD;

    static {
        Method icm;
        try {
            // Reflective lookup lets the class load without initCause; when absent, the cause is
            // printed manually below.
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
     * Transient because the cause is written explicitly after the default fields in writeObject.
     */
    private transient Throwable cause;

    /**
     * Create an exception.
     */
    protected ExtendedException() {
        super();
    }

    /**
     * Create an exception.
     * 
     * @param cause
     *            Throwable object
     */
    protected ExtendedException(Throwable cause) {
        super();
        _initCause(cause);
    }

    /**
     * Create an exception.
     * 
     * @param message
     *            A message
     */
    protected ExtendedException(String message) {
        super(message);
    }

    /**
     * Create an exception.
     * 
     * @param message
     *            A message
     * @param cause
     *            A Throwable object
     */
    protected ExtendedException(String message, Throwable cause) {
        super(message);
        _initCause(cause);
    }

    private void _initCause(Throwable cause) {
        if (cause == null) {
            return;
        }
        // Stored locally so getCause() returns the cause regardless of whether initCause succeeds.
        this.cause = cause;
        if (IS_CAUSE_AVAILABLE) {
            try {
                // Exceptions are ignored; if initCause already ran or is rejected, the local field
                // still records the cause.
                INIT_CAUSE_METHOD.invoke(this, cause);
            } catch (Exception e) {
                // ignore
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
            // Holding the writer's lock keeps this trace and the "caused by..." section
            // contiguous.
            synchronized (writer) {
                super.printStackTrace(writer);
                if (cause != null) {
                    writer.println("caused by...");
                    cause.printStackTrace(writer);
                }
            }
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
     * Get my cause.
     * 
     * @return my cause
     */
    @Override
    public Throwable getCause() {
        return cause;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cause);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Read order must match writeObject: defaultReadObject, then the cause.
        cause = (Throwable)in.readObject();
    }

}
