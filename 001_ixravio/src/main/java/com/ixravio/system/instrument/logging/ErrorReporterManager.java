package com.ixravio.system.instrument.logging;

import com.ixravio.system.instrument.logging.basic.BasicErrorReporterManager;

/**
 * Creates the {@link ErrorReporter}s of an application. The manager is the provider found by the service provider lookup of this class; several providers
 * are combined, and with none the basic manager is used.
 * 
 * @see ServiceProviders#newErrorReporterManager()
 */
public abstract class ErrorReporterManager {
    /**
     * The manager, looked up once when the class is loaded.
     */
    private static final ErrorReporterManager INSTANCE;

    static {
        ErrorReporterManager manager = ServiceProviders.newErrorReporterManager();
        // No provider could be found or created, so the basic implementation is used.
        INSTANCE = manager != null ? manager : new BasicErrorReporterManager();
    }

    /**
     * Gets the manager to be used by applications.
     * 
     * @return The manager.
     */
    public static ErrorReporterManager getManager() {
        return INSTANCE;
    }

    /**
     * Creates an instance of {@code ErrorReporterManager}.
     */
    protected ErrorReporterManager() {
    }

    /**
     * Gets the error reporter of a category.
     * 
     * @param name The name of the category, usually a class name.
     * @return The error reporter.
     * @throws NullPointerException If <code>name</code> is null.
     */
    public abstract ErrorReporter getErrorReporter(String name);

    /**
     * Gets the error reporter of a class, whose category is the class's name.
     * 
     * @param clazz The class.
     * @return The error reporter.
     * @throws NullPointerException If <code>clazz</code> is null.
     */
    public ErrorReporter getErrorReporter(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException(Messages.get("nullParameterClass")); //$NON-NLS-1$
        }
        return this.getErrorReporter(clazz.getName());
    }
}
