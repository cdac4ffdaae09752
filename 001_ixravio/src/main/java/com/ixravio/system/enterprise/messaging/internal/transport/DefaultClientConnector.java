package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;

/**
 * The default implementation of a client connector for sending messages using configurable connectors. Note that the
 * connector rolls its own expanding hierarchy of ConnectorProxy classes over which it dispatches the invoke([Message],
 * [Endpoint]) call.
 *
 *
 */
public final class DefaultClientConnector extends ClientConnector {

    /**
     * Tracer instance.
     */
    private final Tracer tracer = TracerManager.getManager().getTracer(DefaultClientConnector.class);

    /**
     * Logger instance.
     */
    private final Logger logger = LoggerManager.getManager().getLogger(DefaultClientConnector.class);

    /**
     * The name of the registry value holding the maximum allowable number of underlying resource connections (JMS
     * sessions) to use in messaging.
     */
    private static final String REGISTRY_KEY_LIMIT =
        "/Config/System/Enterprise/Client/Transport/Connections/Limit";

    /**
     * The default number of transactions that may be active simultaneously.
     */
    private static final int DEFAULT_LIMIT = -1;

    /**
     * The lowest number accepted for a valid simultaneous transaction limit setting.
     */
    private static final int MINIMUM_LIMIT = 2;

    /**
     * The semaphore to manage simultaneous transaction limiting.
     */
    private final Semaphore semaphore;

    /**
     * The number of transactions that may be active simultaneously.
     */
    private final int throttleLimit;

    /**
     * The queue session manager backing the default implementation of the client connector.
     */
    private final QueueSessionManager queueSessionManager;

    /**
     * Standard no-arg system-required constructor.
     */
    public DefaultClientConnector() {
        this(null);
    }

    /**
     * Secondary constructor for testing.
     *
     * @param queueSessionManager
     *            the QueueSessionManager to inject into the constructor.
     */
    DefaultClientConnector(QueueSessionManager queueSessionManager) {
        // A null manager, as from the public constructor, means a fresh one is built over a new
        // connection manager.
        this.queueSessionManager =
            queueSessionManager != null ? queueSessionManager : new QueueSessionManager(new QueueConnectionManager(),
                null, null);

        Registry registry = Registry.registry(DefaultClientConnector.class.getClassLoader());
        int counter = DEFAULT_LIMIT;
        // An absent or empty value leaves the limit at -1, which means no throttle.
        String value = registry.value(REGISTRY_KEY_LIMIT).get();
        if (value != null && value.length() > 0) {
            try {
                // A value that does not parse is logged and treated as absent, so the connector
                // still starts, unthrottled.
                counter = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                logger.log(Messages.MSGKEY_INVALID_REGISTRY_VALUE, e, new Object[]{REGISTRY_KEY_LIMIT, value});
            }
        }

        // Based on the limit read above, set up the semaphore and throttle value
        // if it's a valid setting (greater than zero).
        if (counter > 0) {
            // The user probably intended to set a strict bound on the number of simultaneous requests,
            // but there still has to be at least two allowed, one for sending and one for replying
            if (counter < MINIMUM_LIMIT)
                counter = MINIMUM_LIMIT;
            // Here counter is at least 2; for example a setting of 1 becomes 2 and a setting of 10
            // stays 10.
            semaphore = new Semaphore(counter);
            throttleLimit = counter;
            if (tracer.isEnabled())
                tracer.trace("Messaging throttle set at {0} simultaneous transactions.", Integer.valueOf(counter));
        } else {
            // Zero and negative settings both turn throttling off and are reported as -1.
            semaphore = null;
            throttleLimit = DEFAULT_LIMIT;
            tracer.trace("No messaging throttle was set.  There will be no limit on simultaneous transactions.");
        }
    }

    /**
     * Creates and returns a proper implementation of ConnectorProxy for sending messages over the specified endpoint.
     *
     * @param destination
     *            the destination of the connector proxy.
     * @return a proper implementation of ConnectorProxy for sending messages over the specified endpoint.
     * @throws TransportException
     *             if transport failed for any reason.
     */
    private ConnectorProxy createProxy(Endpoint destination) throws TransportException {
        ExchangePattern pattern = destination.getExchangePattern();

        // Each branch reads the pattern again, but it is the same value stored in pattern.
        if (destination.getExchangePattern() == ExchangePattern.RDM) {
            // RDM is implemented using a Queue for now, but this is an implementation decision and may change later.
            return new QueueConnectorProxy(queueSessionManager, destination);

        } else if (destination.getExchangePattern() == ExchangePattern.RPC) {
            // RPC is implemented using a Queue for now, but this is an implementation decision and may change later.
            return new QueueConnectorProxy(queueSessionManager, destination);

        } else if (destination.getExchangePattern() == ExchangePattern.RR) {
            // RR is implemented using a Queue for now, but this is an implementation decision and may change later.
            return new RRConnectorProxy(queueSessionManager, destination);

        } else {
            // Any other pattern fails before instrumentation starts, so nothing needs to be
            // undone.
            UnsupportedOperationException uoe = new UnsupportedOperationException(pattern.toString());
            throw new TransportException(destination, uoe);
        }
    }

    // javadoc inherited
    @Override
    public Message invoke(Message message, Endpoint destination, boolean managed) throws TransportException {
        if (message == null || destination == null) {
            throw new NullPointerException();
        }

        // Get the correct implementation of the connector proxy classes for the destination.
        ConnectorProxy proxy = createProxy(destination);

        // Manage the transaction sent to the proxy implentation.
        Instrumentation.startInvocation(destination, message.getMessageType());
        // Instrumentation is started before waiting for a permit, so measured time includes time
        // blocked on the throttle.
        try {
            Message result;

            // Handles the sending of the message managing the throttled send.
            if (semaphore != null)
                semaphore.acquire();
            try {
                // The permit is held for the whole call, and is released even when the call
                // throws.
                result = proxy.invoke(message, managed);
            } finally {
                if (semaphore != null)
                    semaphore.release();
            }

            return result;
        } finally {
            // Let the instrumentation system know that this transaction is finished.
            Instrumentation.endInvocation();
        }
    }

    /**
     * Returns the queue session manager backing the default implementation of the client connector.
     *
     * @return the queue session manager.
     */
    QueueSessionManager getQueueSessionManager() {
        return queueSessionManager;
    }

    /**
     * Returns the queue connection manager backing the default implementation of the client connector.
     *
     * @return the queue connection manager.
     */
    QueueConnectionManager getQueueConnectionManager() {
        return queueSessionManager.getQueueConnectionManager();
    }

    /**
     * Closes <strong>all</strong> pooled connectors and sessions. If any user threads are currently using any
     * connection or session, this will have the effect of causing any operations using them to now fail with a
     * JMSException or one of its subclasses. The {@code QueueSessionManager} and the {@code QueueConnectionManager}
     * are not themselves shutdown so the sessions and connections do get recreated as needed. This mechanism is
     * intended to provide a way to cause an immediate recreation of stale connections or if for any other reason, the
     * user should need to re-establish a set of new connections.
     */
    void flushPooledResources() {
        queueSessionManager.flushSessionPool();
        queueSessionManager.getQueueConnectionManager().flushConnectionPool();
    }

    /**
     * Returns the simultaneous transaction limit set for this client connector.
     *
     * @return the simultaneous transaction limit set for this client connector, or {@code -1} if no explicit limit has
     *         been set.
     */
    int getThrottleLimit() {
        return throttleLimit;
    }

    /**
     * A simple counting semaphore to control the number of outstanding tasks.
     */
    static class Semaphore {
        /**
         * The maximum number of permits as set by this semaphore.
         */
        private final int maxTokens;

        /**
         * The current number of acquired permits, does not go lower than 0 or higher than maxTokens.
         */
        private int tokens;

        /**
         * The number of threads waiting on this semaphore.
         */
        private int waiters;

        /**
         * Constructs a semaphore with the specified number of tokens.
         *
         * @param tokenCount
         *            the number of permits to distribute to threads.
         */
        Semaphore(int tokenCount) {
            // The assert is off by default; the constructor stores whatever count it is given.
            assert tokenCount > 0;
            maxTokens = tokenCount;
        }

        /**
         * Acquires the next token from this semaphore, potentially blocking until a token is available.
         */
        synchronized void acquire() {
            boolean interrupted = false;
            // A loop, not an if, because a woken thread must recheck the count before taking a
            // token.
            while (tokens >= maxTokens) {
                waiters++;
                try {
                    wait();
                } catch (InterruptedException ie) {
                    // An interrupt does not abort the wait; the thread keeps waiting for a token
                    // and the flag is restored afterwards.
                    interrupted = true;
                } finally {
                    waiters--;
                }
            }

            // Set the flag again so we do not gobble the interruption
            if (interrupted)
                Thread.currentThread().interrupt();

            tokens++;
        }

        /**
         * Returns a token to the available tokens so that a waiting thread may be notified.
         */
        synchronized void release() {
            // Releasing more tokens than were acquired is refused, so tokens never drops below
            // zero.
            if (tokens <= 0) {
                throw new java.lang.IllegalStateException();
            }
            tokens--;
            // One notify is enough, because a single released token can satisfy only one waiter.
            if (waiters != 0)
                notify();
        }
    }
}
