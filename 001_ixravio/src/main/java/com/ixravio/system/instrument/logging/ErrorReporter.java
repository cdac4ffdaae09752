package com.ixravio.system.instrument.logging;

/**
 * Reports errors for a named category. Each message is given by a resource key.
 * 
 * @see ErrorReporterManager#getErrorReporter(String)
 */
public interface ErrorReporter {
    /**
     * Reports the message of a resource key.
     * 
     * @param resourceKey The resource key of the message.
     */
    void report(String resourceKey);

    /**
     * Reports the message of a resource key, formatted with arguments.
     * 
     * @param resourceKey The resource key of the message.
     * @param args The arguments of the message.
     */
    void report(String resourceKey, Object... args);

    /**
     * Reports the message of a resource key, formatted with arguments, with a throwable.
     * 
     * @param resourceKey The resource key of the message.
     * @param args The arguments of the message.
     * @param t The throwable.
     * @deprecated Use {@link #report(String, Throwable, Object...)} instead.
     */
    @Deprecated
    void report(String resourceKey, Object[] args, Throwable t);

    /**
     * Reports the message of a resource key with a throwable.
     * 
     * @param resourceKey The resource key of the message.
     * @param t The throwable.
     */
    void report(String resourceKey, Throwable t);

    /**
     * Reports the message of a resource key, formatted with arguments, with a throwable.
     * 
     * @param resourceKey The resource key of the message.
     * @param t The throwable.
     * @param args The arguments of the message.
     */
    void report(String resourceKey, Throwable t, Object... args);
}
