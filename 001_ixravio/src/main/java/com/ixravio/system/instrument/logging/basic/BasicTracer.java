package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.logging.Tracer;

/**
 * Represents a tracer that prints messages to <code>System.out</code> when enabled. The raw data for the
 * message format is based on the arguments to the methods for this class. Tracing can be enabled and
 * disabled via {@link #setEnabled(boolean)}.
 *
 * @see Tracer
 */
class BasicTracer implements Tracer {

    /**
     * Name of the tracer.
     */
    private final String name;

    /**
     * Indicates if tracing is currently enabled.
     */
    private volatile boolean enabled;

    /**
     * Constructor.
     *
     * @param name
     *            Name of the tracer. May not be null.
     */
    BasicTracer(String name) {
        this.name = name;
    }

    /**
     * Sets whether tracing is enabled or not.
     *
     * @param enabled
     *            <code>true</code> to enable tracing and <code>false</code> to disable tracing.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void trace(String message) {
        trace(message, (Throwable) null, (Object[]) null);
    }

    @Override
    public void trace(String message, Object... args) {
        trace(message, (Throwable) null, args);
    }

    @Override
    public void trace(String message, Throwable t) {
        trace(message, t, (Object[]) null);
    }

    @Deprecated
    @Override
    public void trace(String message, Object[] args, Throwable t) {
        trace(message, t, args);
    }

    /**
     * The null check comes before the enabled check, so a null message throws even while tracing
     * is off.
     */
    @Override
    public void trace(String message, Throwable t, Object... args) {
        if (message == null) {
            throw new NullPointerException("The message parameter is null.");
        }

        if (!enabled) {
            return;
        }

        // Tracer messages are literal text, not resource keys, so no bundle is consulted.
        BasicAssistant.writeMessage(System.out, name, "TRACE", message, false, t, args);
    }
}
