package com.ixravio.system.instrument.logging;

import com.ixravio.system.instrument.logging.basic.BasicTracerManager;

/**
 * Creates the {@link Tracer}s of an application. The manager is the provider found by the service provider lookup of this class; several providers
 * are combined, and with none the basic manager is used.
 * 
 * @see ServiceProviders#newTracerManager()
 */
public abstract class TracerManager {
    /**
     * The manager, looked up once when the class is loaded.
     */
    private static final TracerManager INSTANCE;

    static {
        TracerManager manager = ServiceProviders.newTracerManager();
        // No provider could be found or created, so the basic implementation is used.
        INSTANCE = manager != null ? manager : new BasicTracerManager();
    }

    /**
     * Gets the manager to be used by applications.
     * 
     * @return The manager.
     */
    public static TracerManager getManager() {
        return INSTANCE;
    }

    /**
     * Creates an instance of {@code TracerManager}.
     */
    protected TracerManager() {
    }

    /**
     * Gets the tracer of a category.
     * 
     * @param name The name of the category, usually a class name.
     * @return The tracer.
     * @throws NullPointerException If <code>name</code> is null.
     */
    public abstract Tracer getTracer(String name);

    /**
     * Gets the tracer of a class, whose category is the class's name.
     * 
     * @param clazz The class.
     * @return The tracer.
     * @throws NullPointerException If <code>clazz</code> is null.
     */
    public Tracer getTracer(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException(Messages.get("nullParameterClass")); //$NON-NLS-1$
        }
        return this.getTracer(clazz.getName());
    }

    /**
     * Gets the management interface that switches the tracers of this manager on and off.
     * 
     * @return The tracing MBean.
     */
    public abstract TracingMBean getTracingMBean();
}
