package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.registry.Registry;

/**
 * Common configuration values used by components that manage access to messaging
 * queues.
 */
class QueueTransportConfiguration implements Cloneable {
    /** The default maximum number concurrently active sessions allowed from a
     * given process to a particular connection. */	
	private static final int DEFAULT_SESSION_LIMIT = -1;
	
	/** The default amount of time, in milliseconds, that a queue session will remain active in the
     * session pool while it is not in active use. */
	private static final int DEFAULT_SESSION_IDLE_THRESHOLD = 600000;
	
	/**
	 * Registry path for session limit.
	 */
	private static final String REGISTRY_SESSION_LIMIT = "/Config/System/Enterprise/Client/Transport/Queue/Sessions/Limit";
	
	/**
	 * Registry path for session idle threshold (in seconds).
	 */
	private static final String REGISTRY_SESSION_IDLE_THRESHOLD = "/Config/System/Enterprise/Client/Transport/Queue/Sessions/IdleThreshold";

	/**
	 * Used only to report registry values that cannot be parsed as integers.
	 */
	private static final Logger logger = LoggerManager.getManager().getLogger(QueueTransportConfiguration.class);

    /** The maximum number of sessions to use for each unique connection.
     * A non-positive value for this parameter indicates that there is no limit
     * to the number of sessions that are allowed to be active at any one time.*/
    private int sessionLimit;
    
    /** The amount of time, in milliseconds, that a queue session will remain active in the
     * session pool while it is not actively being used. */
    private long sessionIdleThreshold;
    
    /**
     * Creates a default configuration object.
     */
    private QueueTransportConfiguration() {
		// Defaults are routed through the setters, so the same rule that maps non-positive values
		// to -1 also applies to them.
		this.setSessionLimit(DEFAULT_SESSION_LIMIT);
		this.setSessionIdleThreshold(DEFAULT_SESSION_IDLE_THRESHOLD);
    }
    
    /**
     * Assists in setting integer values in the configuration. Allows a
     * client to specify a value less or equal to 0, which will be assigned a
     * value of -1 (i.e., no limit).
     * 
     * @param x the integer value.
     * @return <code>x</code>, if <code>x</code> is greater than 0; -1 otherwise.
     */
    private static int nonPositiveIntAsNegativeOne( int x ) {
    	// Gives every non-positive input one form: 0 and -5 are both stored as -1, which means no
    	// limit.
    	return ( ( x > 0 ) ? x
  	    	               : -1 );
    }
    
    /**
     * Assists in setting long values in the configuration. Allows a
     * client to specify a value less or equal to 0, which will be
     * assigned a value of -1 (i.e., no limit).
     * 
     * @param x the long value.
     * @return <code>x</code>, if <code>x</code> is greater than 0; -1 otherwise.
     */
    private static long nonPositiveLongAsNegativeOne( long x ) {
    	// Gives every non-positive input one form: a threshold of 0 milliseconds is stored as -1,
    	// meaning no limit.
    	return ( ( x > 0L ) ? x
                            : -1 );
    }
    
    /**
     * Gets the maximum number of sessions allowed to be active for any
     * given EnterpriseDomain to which the client is attached.
     * @return the maximum number of active sessions per EnterpriseDomain.
     */
    public int getSessionLimit() {
    	return this.sessionLimit;
    }
    
    /**
     * Sets the maximum number of sessions that will be allowed to be active for a
     * given EnterpriseDomain. A sessionLimit value less than or equal to 0 indicates
     * that all sessions, up to the maximum allowed by a particular vendor, will be
     * allowed.
     * @param sessionLimit - the maximum number of active sessions per EnterpriseDomain that
     * will be allowed.
     */
    public void setSessionLimit( int sessionLimit ) {
    	this.sessionLimit = nonPositiveIntAsNegativeOne( sessionLimit );
    }
    
    /**
     * Gets the amount of time, in milliseconds, that a session may
     * remain idle in the session pool.
     * 
     * @return the time, in milliseconds, a queue session can remain
     * idle in the session pool.
     */
    public long getSessionIdleThreshold() {
    	return this.sessionIdleThreshold;
    }
    
    /**
     * Sets the maximum amount of time, in milliseconds, that a session may
     * remain idle in the session pool. A value less than or equal to 0 is
     * stored as -1 (i.e., no limit).
     * 
     * @param sessionIdleThreshold - the maximum amount of milliseconds that a
     * session may stay idle in the session pool.
     */
    public void setSessionIdleThreshold( long sessionIdleThreshold ) {
    	this.sessionIdleThreshold = nonPositiveLongAsNegativeOne( sessionIdleThreshold );
    }
    
    /**
     * Clones this instance
     * @return a copy of this instance
     */
    protected Object clone() {
        try {
		    // The class implements Cloneable, so the clone cannot fail; the catch only exists to
		    // satisfy the checked exception.
		    return super.clone();
		} catch ( CloneNotSupportedException cnse ) {
		    throw new AssertionError( cnse );
		}
    }

    /**
     * Creates a copy of this QueueTransportConfiguration instance.
     * 
     * @return a copy of this configuration.
     */
    QueueTransportConfiguration copy() {
        // A shallow copy is enough because both fields are primitives.
        return ( QueueTransportConfiguration ) this.clone();
    }
    
    /**
     * Creates a default QueueTransportConfiguration to use.
     */
    static QueueTransportConfiguration createDefault() {
        QueueTransportConfiguration config = new QueueTransportConfiguration();
        return config;
    }
    
    /**
     * Creates a new QueueTransportConfiguration instance based on the values
     * found in the given registry.
     * @param registry the registry that has the values to set.
     * @return the newly created QueueTransportConfiguration
     */
    static QueueTransportConfiguration createFrom( Registry registry ) {
    	QueueTransportConfiguration config = createDefault();
    	
    	// Read the session limit from the registry
    	Integer intVal = readIntFromRegistry( registry, REGISTRY_SESSION_LIMIT );
    	// A missing or unparseable value keeps the default of -1, meaning no session limit.
    	if ( intVal != null ) {
    		config.setSessionLimit( intVal );
    	}
    	
    	// Read the session idle threshold from the registry
    	intVal = readIntFromRegistry( registry, REGISTRY_SESSION_IDLE_THRESHOLD );
    	// Example: 600 in the registry becomes 600000 milliseconds; 0 or a negative value ends up
    	// stored as -1.
    	if ( intVal != null ) {
    	    // Convert the value found in the registry from seconds to milliseconds
    	    long millis = 1000L * (long) intVal;
    		config.setSessionIdleThreshold( millis );
    	}
    	
    	return config;
    }
    
    /**
     * Helper method for obtaining a trimmed string value from the Registry.
     * 
     * @param registry - the registry to read from.
     * @param path - the registry path.
     * @return the trimmed value found in the registry; an empty String
     * if the entry was <code>null</code>, so the caller cannot differentiate
     * between an entry with a <code>null</code> value and one with an empty value.
     */
    private static String readTrimmedValueFromRegistry( Registry registry, String path ) {
    	// A null value becomes an empty string, so it is treated the same as an unset entry.
    	String value = registry.value( path ).get();
    	return ( value == null ? ""
  	                           : value.trim() );
    }
    
    /**
     * Helper method for logging messages concerning an invalid registry value.
     * 
     * @param path - the registry path for the invalid entry.
     * @param invalidValue - the invalid entry's value.
     */
    private static void logInvalidRegistryValue( String path, String invalidValue ) {
    	logger.log( "com.ixravio.system.enterprise.messaging.internal.transport_invalid_registry_value", path, invalidValue );
    }
    
    /**
     * Helper method for getting an integer value from registry.
     * 
     * @param registry - the registry to read.
     * @param path - the registry path for the value.
     * @return the integer from the registry as a <code>java.lang.Integer</code>;
     * <code>null</code> if the registry value for <code>path</code> was
     * not set or the value was invalid (and a message notifying the user
     * was logged).
     */
    private static Integer readIntFromRegistry( Registry registry, String path ) {
    	String value = readTrimmedValueFromRegistry( registry, path );
    	// Empty values are not logged as invalid; only non-empty text that fails to parse is
    	// reported.
    	if ( value.length() > 0 ) {
    		try {
			    // Text with a sign such as "-3" parses; anything else, such as "10s", falls
			    // through to the log and returns null.
			    return Integer.valueOf( value );
			} catch ( NumberFormatException nfe ) {
				logInvalidRegistryValue( path, value );
			}
    	}
    	return null;		
    }
    
    /**
     * Gets a String representation of this instance.
     * 
     * @return a String object, with the single line format:
     * [sessionLimit=nn, sessionIdleThreshold=mm]
     */
    public String toString() {
    	return "[sessionLimit=" + this.getSessionLimit() + ", sessionIdleThreshold=" + this.getSessionIdleThreshold() + "]";
    }
}
