package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.instrument.counting.AlreadyExistsException;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.counting.CounterManager;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;

import java.util.UUID;

/**
 * Provides shortcuts for creating Message's API counters and makes it easy to ensure that the base name of any
 * counters created for Message's internals are consistent.
 */
public class MessagingCounters
{

    /**
     * Logs the fallback to a unique name when a counter name is already taken.
     */
    private static final Logger LOGGER = LoggerManager.getManager().getLogger( MessagingCounters.class );

    private static final ErrorReporter ERROR = ErrorReporterManager.getManager()
                                                                   .getErrorReporter( MessagingCounters.class );


    /**
     * Creates a new MessagingCounters object.
     * <p>
     * There should be no reason to instantiate objects of this type. All methods are static.
     */
    private MessagingCounters()
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Creates a new {@link Counter} with the provided local name using the default {@link CounterManager}.
     * <p>
     * This method prepends the appropriate prefix ("com.ixravio.system.enterprise.messaging:") in order to make it
     * easier to tie a group of counter instances to messaging.
     * 
     * @param localName
     *            - the name of the group to which the counter to be created should belong.
     * @return A non-null {@link Counter} instance.
     */
    public static Counter newCounter( String localName )
    {
        // Uses the global CounterManager; the package-private overload lets a manager be injected.
        return newCounter( localName, CounterManager.getManager() );
    }


    /**
     * Creates a new {@link Counter} with the provided local name using an injected {@link CounterManager}.
     * <p>
     * This method prepends the appropriate prefix ("com.ixravio.system.enterprise.messaging:") in order to make it
     * easier to tie a group of counter instances to messaging.
     * <p>
     * This is the real munchkin, which both {@link #newCounter(String)} and testing get to use.
     * 
     * @param localName
     *            - the name of the group to which the counter to be created should belong.
     * @param counterManager
     *            - the {@link CounterManager} with which the new {@link Counter} will be registered.
     * @return A non-null {@link Counter} instance.
     */
    static Counter newCounter( String localName, CounterManager counterManager )
    {
        String baseName = "com.ixravio.system.enterprise.messaging:" + localName;
        try
        {
            try
            {
                return counterManager.newCounter( baseName );

            }
            catch ( AlreadyExistsException aee )
            {
                // On a name clash, retries once with a random UUID suffix, so the counter is still
                // created under a distinct name.
                String uniqueName = baseName + "@" + UUID.randomUUID();
                LOGGER.log( MessagingCounters.class.getName() + ".duplicate.name", baseName, uniqueName );
                return counterManager.newCounter( uniqueName );

            }
        }
        catch ( RuntimeException re )
        {
            ERROR.report( MessagingCounters.class.getName() + ".failure", re, new Object[] { localName } );

            // An AlreadyExistsException here means the UUID retry also clashed; it is wrapped in
            // IllegalStateException.
            if ( re instanceof AlreadyExistsException )
            {
                IllegalStateException ise = new IllegalStateException( "Unable to create counter" );
                ise.initCause( re );
                throw ise;
            }
            else
            {
                throw re;
            }
        }
    }

}
