package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.logging.ErrorReporter;

/**
 * Provides error reporting functionality without utilizing a framework like Log4J.
 */
class BasicErrorReporter implements ErrorReporter
{
    /**
     * Name of the error reporter.
     */
    private final String name;
    
    /**
     * Creates an instance of this class.
     * 
     * @param name
     *            Name of the error reporter.
     */
    BasicErrorReporter(String name)
    {
        this.name = name;
    }
    
    @Override
    public void report(String resourceKey)
    {
        this.report(resourceKey, (Throwable)null, (Object[])null);
    }
    
    @Override
    public void report(String resourceKey, Object... args)
    {
        this.report(resourceKey, (Throwable)null, args);
    }
    
    @Override
    public void report(String resourceKey, Throwable t)
    {
        this.report(resourceKey, t, (Object[])null);
    }
    
    @Deprecated
    @Override
    public void report(String resourceKey, Object[] args, Throwable t)
    {
        this.report(resourceKey, t, args);
    }
    
    @Override
    public void report(String resourceKey, Throwable t, Object... args)
    {
        // The null check runs here because every overload delegates to this method.
        if (resourceKey == null)
        {
            throw new NullPointerException("The resource key parameter is null.");
        }
        
        // Error reports go to System.err with level ERROR, and the key is always resolved through
        // the resource bundle.
        BasicAssistant.writeMessage(System.err, this.name, "ERROR", resourceKey, true, t, args);
    }
}
