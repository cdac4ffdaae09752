package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.i18n.util.MessageFormatter;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;

import java.util.HashMap;
import java.util.Map;

/**
 * RR connector, used to send RR (request-response) messages via the specified mechanism,
 * or, if not known, either BUS or JMS.
 */
final class RRConnectorProxy extends ConnectorProxy {
	/**
     * Tracer for writing debug/trace output to the log (if enabled).
     */
    private static final Tracer TRACER = TracerManager.getManager().getTracer( RRConnectorProxy.class );
    
    /**
     * Indicates the 'default' transport mechanism to try first (configured from the Registry).
     */
    private static final TransportMechanism configuredPreferredMechanism;
    
    // Get the preferred mechanism for the RR connector from the Registry ...
    static {
    	// Read once when the class loads; changing the registry value later does not affect
    	// proxies made after that.
    	Registry registry = Registry.registry( RRConnectorProxy.class.getClassLoader() );
    	boolean prefersBus = false;
        String value = registry.value("/Config/System/Enterprise/Client/Transport/Bus/RR").get();
        if (value != null && value.length() > 0) {
            // Any text other than "true" in any letter case counts as false and selects QUEUE.
            prefersBus = Boolean.valueOf(value);
        }
        
        // Remember the configured preferred mechanism
    	configuredPreferredMechanism = prefersBus ? TransportMechanism.BUS
    			                                  : TransportMechanism.QUEUE;
    	
    	// Trace the preferred mechanism (if appropriate)
        if (TRACER.isEnabled()) {
             TRACER.trace("{0}: Preferred mechanism for RR.", configuredPreferredMechanism);
        }
    }
    
    /**
     * QueueSessionManager to be used by this proxy when/if a queue-based transport is attempted
     * to send the message.
     */
    private final QueueSessionManager queueSessionManager;
    
    /**
     * Indicates whether BUS or QUEUE should be used as the preferred mechanism. BUS is always
     * used directly; QUEUE is tried first with a fallback to BUS.
     */
    private final TransportMechanism preferredMechanism;
    
    /**
     * The transport mechanism that we've "learned" will be appropriate for routing RR invocations
     * for a given endpoint. By remembering this type of connection information, we eliminate the
     * need to try the queue and then fall back to the bus EVERY time an endpoint is accessed.
     */
    private static Map<Endpoint, TransportMechanism> inferredMechanisms = new HashMap<Endpoint, TransportMechanism>();
    
    /**
     * Creates a new RRConnectorProxy.
     * @param queueSessionManager - the queue session manager to be used if 'queue' is used to send the message.
     * @param endpoint the endpoint to invoke.
     */
    RRConnectorProxy(QueueSessionManager queueSessionManager, Endpoint endpoint) {
        super(endpoint);
        
        assert(queueSessionManager != null);
        this.queueSessionManager = queueSessionManager;
        
        // Every proxy made through this constructor uses the preference read from the registry.
        preferredMechanism = configuredPreferredMechanism;
    }
    
    /**
     * Creates a (specific) RRConnectorProxy based on the given most-desired transport.
     * 
     * @param queueSessionManager - the queue session manager to be used if 'queue' is used to send the message.
     * @param endpoint - the endpoint to invoke.
     * @param preferredMechanism - indicates whether the Bus or Queue transport should be used as the preferred
     * 'first' transport mechanism when sending an RR message.
     */
    RRConnectorProxy( QueueSessionManager queueSessionManager, Endpoint endpoint, 
    		          TransportMechanism preferredMechanism ) {
    	super( endpoint );
    	
    	assert( preferredMechanism != null );
    	assert( queueSessionManager != null );
    	
    	// Remember the queue session manager and preferred BUS/QUEUE mechanism ...
    	this.queueSessionManager = queueSessionManager;
    	this.preferredMechanism = preferredMechanism;
    }
    
    /**
     * {@inheritDoc}
     */
    Message invoke(Message message, boolean managed) throws TransportException {
        Endpoint endpoint = getEndpoint();
        
        // If the preferred mechanism is BUS ... always use BUS
        if ( preferredMechanism == TransportMechanism.BUS ) {
            // With a BUS preference the queue is never tried and nothing is recorded in the map.
            return new BusConnectorProxy( endpoint ).invoke( message, managed );
        }
        
        /* Check whether we've previously discovered this endpoint to be
         * "better accessed via a specific mechanism". */
        TransportMechanism mechanism;
        // The shared map is a plain HashMap, so every read and write takes its lock; the lock is
        // not held while invoking.
        synchronized ( inferredMechanisms ) {
        	mechanism = inferredMechanisms.get( endpoint );
        }
        // The endpoint was previously discovered to be ONLY accessible via 'bus'. So just use bus and get it over with.
        if ( mechanism == TransportMechanism.BUS ) {
        	return new BusConnectorProxy( endpoint ).invoke( message, managed );
        }
        
        // The endpoint was previously discovered to be ONLY accessible via 'queue'. So just use queue and get it over with.
        if ( mechanism == TransportMechanism.QUEUE ) {
        	return new QueueConnectorProxy( this.queueSessionManager, endpoint ).invoke( message, managed );
        }
        
        // There are no inferred mechanisms for this endpoint. The 'preferred' is QUEUE. Use queue first.
        assert( mechanism == null );
            
        // Try the queue first; fall back to the bus if the service does not accept queue messages.
        try {
            // Only ServiceQueueUnavailableException triggers the bus fallback; any other transport
            // failure propagates, and nothing is recorded for the endpoint.
            Message result = new QueueConnectorProxy( queueSessionManager, endpoint ).invoke( message, managed );
            
            // Remember the fact that the QUEUE mechanism has worked. So if we try the same endpoint again ... use QUEUE again.
            synchronized ( inferredMechanisms ) {
            	// Concurrent first calls may each try the queue, and the last one to write wins;
            	// the recorded mechanism is never removed afterwards.
            	inferredMechanisms.put( endpoint, TransportMechanism.QUEUE );
            }
            // Trace this observation (if appropriate) ...
            if ( TRACER.isEnabled() ) {
            	TRACER.trace( "{0}: Inferred mechanism for RR [{1}].", endpoint, TransportMechanism.QUEUE );
            }
            
        	return result;
            
        } 
        catch ( ServiceQueueUnavailableException ssque ) {
            // Trace a message indicating that we're backing off to the Bus transport (if appropriate).
            if ( TRACER.isEnabled() ) {
            	TRACER.trace( "The [{0}] service is not accepting Queue-based messages. " +
            			      "The Bus transport will be attempted instead.", ssque, new Object[] { endpoint } );
            }
            
            // Now, attempt to send the invocation through the Bus ... at the risk of having a failure that wasn't anticipated ...
            try {
            	Message result = new BusConnectorProxy( endpoint ).invoke( message, managed );
            	
            	// Remember the fact that the BUS mechanism has worked. So if we try the same endpoint again ... use BUS again.
                synchronized ( inferredMechanisms ) {
                	inferredMechanisms.put( endpoint, TransportMechanism.BUS );
                }
                // Trace this observation (if appropriate) ...
                if ( TRACER.isEnabled() ) {
                	TRACER.trace( "{0}: Inferred mechanism for RR [{1}].", endpoint, TransportMechanism.BUS );
                }
                
            	return result;
            }
            catch ( TransportException te ) {
            	// Trace the fact that the Bus mechanism ALSO failed (if appropriate) ...
                if ( TRACER.isEnabled() ) {
                	TRACER.trace( "The attempt to invoke [{0}] through the Bus transport failed.", te, new Object[] { endpoint } );
                }
            	
                /* Both mechanisms failed. Report the failure to the caller by 'chaining' the
                 * 'queue' AND 'bus' exception causes. */
            	String combinedMessage = MessageFormatter.formatMessageByKey("com.ixravio.system.enterprise.messaging.internal.transport_rr_mechanism_failure",
                        ssque.getMessage(), te.getClass().getName(), te.getMessage());
            	// The queue failure stays the cause and the bus failure survives only in the
            	// message text; the exception type remains ServiceQueueUnavailableException.
            	ServiceQueueUnavailableException combinedFailure = new ServiceQueueUnavailableException( endpoint, combinedMessage, ssque );
            	
            	// Throw the (combined) exception back to our caller for processing ...
            	throw combinedFailure;
            }
        }
    }

}
