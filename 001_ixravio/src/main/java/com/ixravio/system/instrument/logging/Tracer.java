package com.ixravio.system.instrument.logging;

/**
 * Writes trace messages for a named category. The messages are literal {@link java.text.MessageFormat} patterns, not resource keys.
 * 
 * @see TracerManager#getTracer(String)
 */
public interface Tracer {
    /**
     * Tells whether this tracer writes its messages; check it before building costly arguments.
     * 
     * @return true if tracing is enabled for this tracer.
     */
    boolean isEnabled();

    /**
     * Traces a message.
     * 
     * @param message The message.
     */
    void trace(String message);

    /**
     * Traces a message formatted with arguments.
     * 
     * @param message The message pattern.
     * @param args The arguments of the pattern.
     */
    void trace(String message, Object... args);

    /**
     * Traces a message formatted with arguments, with a throwable.
     * 
     * @param message The message pattern.
     * @param args The arguments of the pattern.
     * @param t The throwable.
     * @deprecated Use {@link #trace(String, Throwable, Object...)} instead.
     */
    @Deprecated
    void trace(String message, Object[] args, Throwable t);

    /**
     * Traces a message with a throwable.
     * 
     * @param message The message.
     * @param t The throwable.
     */
    void trace(String message, Throwable t);

    /**
     * Traces a message formatted with arguments, with a throwable.
     * 
     * @param message The message pattern.
     * @param t The throwable.
     * @param args The arguments of the pattern.
     */
    void trace(String message, Throwable t, Object... args);
}
