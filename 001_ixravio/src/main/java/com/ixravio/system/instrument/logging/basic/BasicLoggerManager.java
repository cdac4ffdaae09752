/*
 * Checks a logger name and returns a fresh BasicLogger on every call, so loggers are never cached
 * or shared, and each one prints LOG messages to standard output.
 */
package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;

/**
 * Manages creating loggers without utilizing a framework like Log4J.
 */
public class BasicLoggerManager extends LoggerManager
{
    @Override 
    public Logger getLogger( String name )
    {
        if( name == null )
            throw new NullPointerException( "Name of the logger cannot be null" );
        if( name.length() == 0 )
            throw new IllegalArgumentException( "Name of the logger cannot be empty" );
        
        return  new BasicLogger( name );
    }
}
