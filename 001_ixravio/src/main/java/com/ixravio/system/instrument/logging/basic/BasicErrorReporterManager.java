/*
 * Checks a reporter name and returns a new BasicErrorReporter, which writes resource-key messages
 * tagged ERROR to standard error.
 */
package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;

/**
 * Manages creating error reporters without utilizing a framework like Log4J.
 */
public class BasicErrorReporterManager extends ErrorReporterManager
{
    
    @Override
    public ErrorReporter getErrorReporter(String name)
    {
        if (name == null)
        {
            throw new NullPointerException("The error reporter name provided cannot be null.");
        }
        
        if (name.length() == 0)
        {
            throw new IllegalArgumentException("The error reporter name cannot be empty.");
        }
        
        // Nothing is cached, so two calls with the same name return two separate reporters.
        return new BasicErrorReporter(name);
    }
}
