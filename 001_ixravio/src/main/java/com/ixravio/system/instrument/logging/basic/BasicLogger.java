/*
 * Prints log messages to standard output under a fixed name; every overload funnels into the last
 * one, which rejects a null key and then prints the message tagged LOG.
 */
package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.logging.Logger;

/**
 * Provides logging functionality without utilizing a framework like Log4J.
 */
class BasicLogger implements Logger
{
    /**
     * Name of the logger.
     */
    private final String name;
    
    /**
     * Creates an instance of this class.
     * 
     * @param name
     *            Name of logger.
     */
    BasicLogger(String name)
    {
        this.name = name;
    }
    
    @Override
    public void log(String resourceKey)
    {
        // Casting null to Throwable and Object[] selects the Throwable-then-varargs overload and
        // leaves args null.
        this.log(resourceKey, (Throwable)null, (Object[])null);
    }
    
    @Override
    public void log(String resourceKey, Object... args)
    {
        this.log(resourceKey, (Throwable)null, args);
    }
    
    @Override
    public void log(String resourceKey, Throwable t)
    {
        this.log(resourceKey, t, (Object[])null);
    }
    
    @Deprecated
    @Override
    public void log(String resourceKey, Object[] args, Throwable t)
    {
        this.log(resourceKey, t, args);
    }
    
    @Override
    public void log(String resourceKey, Throwable t, Object... args)
    {
        if (resourceKey == null)
        {
            throw new NullPointerException("The resource key parameter is null.");
        }
        
        // Passing true makes BasicAssistant look the key up in its bundle; a missing entry is
        // printed as an error block instead of throwing.
        BasicAssistant.writeMessage(System.out, this.name, "LOG", resourceKey, true, t, args);
    }
}
