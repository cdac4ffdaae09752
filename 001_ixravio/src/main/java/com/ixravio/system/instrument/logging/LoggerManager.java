package com.ixravio.system.instrument.logging;

import com.ixravio.system.instrument.logging.basic.BasicLoggerManager;

/**
 * Creates the {@link Logger}s of an application. The manager is the provider found by the service provider lookup of this class; several providers
 * are combined, and with none the basic manager is used.
 * 
 * @see ServiceProviders#newLoggerManager()
 */
public abstract class LoggerManager {
    /**
     * The manager, looked up once when the class is loaded.
     */
    private static final LoggerManager INSTANCE;

    static {
        LoggerManager manager = ServiceProviders.newLoggerManager();
        // No provider could be found or created, so the basic implementation is used.
        INSTANCE = manager != null ? manager : new BasicLoggerManager();
    }

    /**
     * Gets the manager to be used by applications.
     * 
     * @return The manager.
     */
    public static LoggerManager getManager() {
        return INSTANCE;
    }

    /**
     * Creates an instance of {@code LoggerManager}.
     */
    protected LoggerManager() {
    }

    /**
     * Gets the logger of a category.
     * 
     * @param name The name of the category, usually a class name.
     * @return The logger.
     * @throws NullPointerException If <code>name</code> is null.
     */
    public abstract Logger getLogger(String name);

    /**
     * Gets the logger of a class, whose category is the class's name.
     * 
     * @param clazz The class.
     * @return The logger.
     * @throws NullPointerException If <code>clazz</code> is null.
     */
    public Logger getLogger(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException(Messages.get("nullParameterClass")); //$NON-NLS-1$
        }
        return this.getLogger(clazz.getName());
    }
}
