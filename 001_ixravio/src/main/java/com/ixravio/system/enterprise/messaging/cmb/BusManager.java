package com.ixravio.system.enterprise.messaging.cmb;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.internal.transport.bus.DefaultBusManager;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

/**
 * Bus Manager.
 * <p>
 * A bus manager opens connections to application endpoints. Transfer of a
 * message from one endpoint to another is the responsibility of the bus
 * connection.
 * 
 */
public abstract class BusManager {
    
    /* Static Fields. */

    /**
     * Error Reporter.
     */
    private static final ErrorReporter ERROR = ErrorReporterManager.
            getManager().
            getErrorReporter(BusManager.class);

    /**
     * The bus manager.
     */
    private static final BusManager INSTANCE;

    /**
     * Service Provider Lookup Error, or null, if none.
     */
    private static final Throwable spLookupError;

    /**
     * Static Initializer.
     */
    static {
        // This follows the same lookup-then-default pattern as ClientConnector, but getInstance
        // tests for a null instance instead.
        BusManager instance = null;
        Throwable err = null;

        try {
            try {
                instance = (BusManager) ServiceProviderLookupFacility.
                constructServiceProvider(BusManager.class);
            } catch (IllegalStateException ise) {
                // A missing provider configuration is signalled by an IllegalStateException and
                // falls back to the default manager.
                instance = new DefaultBusManager();
            }
        } catch (Exception e) {
            err = e;
            ERROR.report(
                    "com.ixravio.system.enterprise.messaging.common.spi.bad", //$NON-NLS-1$
                    e,
                    new Object[] {BusManager.class.getName()});
        } catch (LinkageError le) {
            err = le;
            ERROR.report(
                    "com.ixravio.system.enterprise.messaging.common.spi.bad", //$NON-NLS-1$
                    le,
                    new Object[] {BusManager.class.getName()});
        }

        INSTANCE = instance;
        spLookupError = err;
    }

    /* Constructors. */

    /**
     * Construct a bus manager. 
     */
    protected BusManager() {
        super();
    }
    
    /* Static Methods. */

    /**
     * Obtain bus manager instance.
     * 
     * @return the bus manager.
     * @throws IllegalStateException
     *            if the bus manager could not be constructed.
     */
    public static BusManager getInstance()
    {
        if (INSTANCE == null)
        {
            IllegalStateException ise = new IllegalStateException();
            // The stored lookup error becomes the cause; it is non-null whenever INSTANCE is null.
            ise.initCause(spLookupError);
            throw ise;
        }
        return INSTANCE;
    }

    /* Methods. */

    /**
     * Open a connection to an application endpoint.
     * 
     * @param endpoint
     *            other application endpoint.
     * @return the connection.
     * @throws TransportException
     *            if cannot open connection to endpoint.
     */
    public abstract BusConnection open(final Endpoint endpoint)
            throws TransportException;

}
