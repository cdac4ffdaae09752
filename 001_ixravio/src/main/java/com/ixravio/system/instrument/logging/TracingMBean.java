package com.ixravio.system.instrument.logging;

/**
 * The management interface of tracing: switches tracers on and off by name prefix.
 */
public interface TracingMBean {
    /**
     * Enables the tracers of a category and of every category below it.
     * 
     * @param category The dotted name prefix, for example a package name.
     */
    void enableTracers(String category);

    /**
     * Disables the tracers of a category and of every category below it.
     * 
     * @param category The dotted name prefix, for example a package name.
     */
    void disableTracers(String category);

    /**
     * Gets the names of all tracers created.
     * 
     * @return The tracer names.
     */
    String[] getTracerNames();

    /**
     * Gets the names of the tracers that are enabled.
     * 
     * @return The enabled tracer names.
     */
    String[] getEnabledTracerNames();
}
