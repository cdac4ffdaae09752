package com.ixravio.system.instrument.logging;

/**
 * Writes log messages for a named category. Each message is given by a resource key.
 * 
 * @see LoggerManager#getLogger(String)
 */
public interface Logger {
    /**
     * Logs the message of a resource key.
     * 
     * @param resourceKey The resource key of the message.
     */
    void log(String resourceKey);

    /**
     * Logs the message of a resource key, formatted with arguments.
     * 
     * @param resourceKey The resource key of the message.
     * @param args The arguments of the message.
     */
    void log(String resourceKey, Object... args);

    /**
     * Logs the message of a resource key, formatted with arguments, with a throwable.
     * 
     * @param resourceKey The resource key of the message.
     * @param args The arguments of the message.
     * @param t The throwable.
     * @deprecated Use {@link #log(String, Throwable, Object...)} instead.
     */
    @Deprecated
    void log(String resourceKey, Object[] args, Throwable t);

    /**
     * Logs the message of a resource key with a throwable.
     * 
     * @param resourceKey The resource key of the message.
     * @param t The throwable.
     */
    void log(String resourceKey, Throwable t);

    /**
     * Logs the message of a resource key, formatted with arguments, with a throwable.
     * 
     * @param resourceKey The resource key of the message.
     * @param t The throwable.
     * @param args The arguments of the message.
     */
    void log(String resourceKey, Throwable t, Object... args);
}
