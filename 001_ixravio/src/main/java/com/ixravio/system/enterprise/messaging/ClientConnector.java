package com.ixravio.system.enterprise.messaging;

import com.ixravio.system.enterprise.messaging.internal.transport.DefaultClientConnector;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

/**
 * Client Connector.
 * <p>
 * This provides a way to send and receive a message from a server. The
 * connector is obtained from the service provider lookup facility, falling
 * back to the default connector when no provider is configured.
 * 
 */
public abstract class ClientConnector {

    /* Static Fields. */

    /**
     * Error Reporter.
     */
    private static final ErrorReporter ERROR = ErrorReporterManager
            .getManager()
            .getErrorReporter(ClientConnector.class);

    /**
     * The client connector.
     */
    private static final ClientConnector INSTANCE;

    /**
     * Service Provider Lookup Error, or null, if none.
     */
    private static final Throwable spLookupError;

    /* Static Initializer. */

    static {
        ClientConnector instance = null;
        Throwable err = null;

        try {
            try {
                // When a provider is configured but cannot be built, the error is kept and every
                // later getInstance call throws.
                instance = (ClientConnector)ServiceProviderLookupFacility
                        .constructServiceProvider(ClientConnector.class);
            } catch (IllegalStateException ise) {
                // An IllegalStateException from the lookup is taken to mean no provider is
                // configured, so the default connector is used and no error is recorded.
                instance = new DefaultClientConnector();
            }
        } catch (Exception e) {
            err = e;
            ERROR.report("com.ixravio.system.enterprise.messaging.common.spi.bad", //$NON-NLS-1$
                    e,
                    new Object[] { ClientConnector.class.getName() });
        } catch (LinkageError le) {
            err = le;
            ERROR.report("com.ixravio.system.enterprise.messaging.common.spi.bad", //$NON-NLS-1$
                    le,
                    new Object[] { ClientConnector.class.getName() });
        }

        // Exactly one of INSTANCE and spLookupError is non-null after this block.
        INSTANCE = instance;
        spLookupError = err;
    }

    /* Constructors. */

    /**
     * Constructs a connector to exchange messages with a server.
     */
    protected ClientConnector() {
        super();
    }

    /* Static Methods. */

    /**
     * Obtain the client connector.
     * 
     * @return the client connector
     * @throws IllegalStateException
     *             if the client connector could not be constructed.
     */
    public static ClientConnector getInstance() {
        // This checks the stored error rather than a null instance; both tests are equivalent here
        // because the error is set exactly when the instance is not.
        if (spLookupError != null) {
            IllegalStateException ise = new IllegalStateException();
            ise.initCause(spLookupError);
            throw ise;
        }
        return INSTANCE;
    }

    /* Methods. */

    /**
     * Sends the message to the specified destination and waits for a reply.
     * 
     * @param message
     *            the message to send
     * @param destination
     *            the endpoint the message is sent to
     * @return the reply message received
     * 
     * @throws TransportException
     *             if a communication error occurs, or an error occurs in
     *             processing the message.
     */
    public Message invoke(Message message, Endpoint destination)
            throws TransportException {
        // The two-argument form always blocks for a reply.
        return invoke(message, destination, true);
    }

    /**
     * Sends the message to the specified destination.
     * 
     * @param message
     *            the message to send
     * @param destination
     *            the endpoint the message is sent to
     * @param waitForReply
     *            <tt>true</tt> to block for a reply message;
     *            <tt>false</tt> to return immediately
     * @return the reply message
     * 
     * @throws TransportException
     *             if a communication error occurs, or an error occurs in
     *             processing the message.
     */
    public abstract Message invoke(Message message, Endpoint destination,
            boolean waitForReply) throws TransportException;

}
