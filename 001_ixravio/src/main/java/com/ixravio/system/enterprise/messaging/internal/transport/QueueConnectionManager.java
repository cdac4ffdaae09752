package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingCounters;
import com.ixravio.system.enterprise.messaging.queue.QueueFactory;
import com.ixravio.system.enterprise.messaging.queue.QueueFactoryResolver;
import com.ixravio.system.enterprise.messaging.queue.QueueFactoryResolverException;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

class QueueConnectionManager {

    static final Tracer tracer = TracerManager.getManager().getTracer(QueueConnectionManager.class);
    static final Counter currentConnectionCount = MessagingCounters.newCounter("queue.connections");
    static final Counter totalConnectionCount = MessagingCounters.newCounter("queue.connections.total");
    static final Counter invalidatedConnectionCount = MessagingCounters.newCounter("queue.connections.invalidated");

    /**
     * Lock used to protect access to the <tt>connections</tt> and <tt>preferredQueueFactories</tt> data.
     */
    private final Object sharedConnectionLock = new Object();

    /**
     * Per domain, holds either the live ManagedConnectionImpl or the Thread currently creating
     * one; a Thread value tells other callers to wait rather than create a second connection.
     */
    private final Map<EnterpriseDomain, Object> connections = new HashMap<EnterpriseDomain, Object>();

    /**
     * Remembers, per domain, the factory that last produced a working connection so the next
     * creation tries it first.
     */
    private final Map<EnterpriseDomain, QueueFactory> preferredQueueFactories = new HashMap<EnterpriseDomain, QueueFactory>();

    /**
     * Returns a shared connection with its use count already raised; the caller must call
     * release() exactly once. Only one thread per domain creates a connection at a time, and the
     * others wait on the lock.
     */
    ManagedConnection acquire(EnterpriseDomain domain) throws QueueTransportUnavailableException {

        QueueFactory preferredQueueFactory = null;
        boolean interrupted = false;
        try {
            synchronized (sharedConnectionLock) {
                /*
                 * The assumption when we woke up from the wait() is that: If there is no existing (hence active) queue
                 * connection, we determine a way to create one.
                 */
                while (true) {
                    // Loops because a woken waiter must recheck: the creator may have stored a
                    // connection, removed the entry after failing, or a flush may have cleared the
                    // map.
                    Object obj = connections.get(domain);
                    if (obj instanceof ManagedConnectionImpl) {
                        ManagedConnectionImpl result = (ManagedConnectionImpl) obj;
                        // Acquire is required to ensure thread does not wake with an invalidated connection
                        result.acquire();
                        assert result.isValid() && !result.isClosed();
                        return result;
                    } else if (obj == null) {
                        // Claims the creator slot with this thread so later callers wait; the slot
                        // must be cleared in the finally below or waiters would block forever.
                        connections.put(domain, Thread.currentThread());
                        preferredQueueFactory = preferredQueueFactories.get(domain);
                        break;
                    } else {
                        // The slot never holds this same thread, since the creator leaves the
                        // synchronized block before creating and clears the slot before returning.
                        assert obj instanceof Thread && !Thread.currentThread().equals(obj);
                        try {
                            // wait() releases the lock and resumes on the notifyAll from the
                            // creator's finally block or from flushConnectionPool.
                            sharedConnectionLock.wait();
                        } catch (InterruptedException ie) {
                            // Handled by finally block
                            interrupted = true;
                        }
                    }
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        // The shared connection is in a state changing phase. We get a new
        // connection and prepare to replace, or clear the stale connection
        // reference.
        ManagedConnectionImpl result = null;
        try {
            // Runs outside the lock so slow connection attempts do not block acquire calls for
            // other domains.
            result = create(domain, preferredQueueFactory);
            // Acquire is required to ensure thread does not wake with an invalidated connection
            result.acquire();
            return result;
        } finally {
            // The shared connection is no longer changing state. We update the
            // shared connection reference with a valid new one or clear any
            // stale one. Other waiting threads get "notified".
            synchronized (sharedConnectionLock) {
                // Publishes only if the slot is still ours; after a flush or a newer claim, the
                // result is returned to this caller but not shared.
                if (Thread.currentThread().equals(connections.get(domain))) {
                    if (result != null) {
                        connections.put(domain, result);
                        preferredQueueFactories.put(domain, result.getFactory());
                    } else {
                        // A failed creation clears the claim so the next waiter becomes the
                        // creator and retries.
                        connections.remove(domain);
                    }
                    sharedConnectionLock.notifyAll();
                }
            }
        }
    }

    /**
     * Drops every shared connection and preferred factory without closing them; holders keep using
     * theirs until release() closes it. Waiters wake and start fresh.
     */
    void flushConnectionPool() {
        synchronized (sharedConnectionLock) {
            connections.clear();
            preferredQueueFactories.clear();
            sharedConnectionLock.notifyAll();
        }
    }

    /**
     * Tries the preferred factory first, then each resolved factory, until one starts. If all
     * fail, the last JMSException is thrown wrapped. Resolver failures propagate from next().
     */
    private ManagedConnectionImpl create(EnterpriseDomain domain, QueueFactory preferredFactory)
            throws QueueTransportUnavailableException {
        QueueFactoryIterator qfIter = new QueueFactoryIterator(domain, preferredFactory);
        assert qfIter.hasNext();

        JMSException lastError = null;

        QueueFactory factory;
        QueueConnection connection = null;
        do {
            factory = qfIter.next();
            if (tracer.isEnabled()) {
                tracer.trace("Attempting to establish a connection using {0}", factory);
            }
            QueueConnection trialConnection = null;
            try {
                QueueConnectionFactory connectionFactory = factory.getQueueConnectionFactory();
                trialConnection = connectionFactory.createQueueConnection();
                trialConnection.start();
                connection = trialConnection;
                // Clearing the local variable stops the finally from closing the connection that
                // succeeded.
                trialConnection = null;
                break;
            } catch (JMSException e) {
                lastError = e;
                if (tracer.isEnabled()) {
                    tracer.trace("Connection failed for {0}", QueueAssistant.getDescriptiveException(e),
                            new Object[] { factory });
                }
            } finally {
                closeQuietly(trialConnection);
            }
        } while (qfIter.hasNext());

        if (connection != null) {
            return new ManagedConnectionImpl(this, domain, connection, factory);
        } else {
            assert lastError != null;
            throw new QueueTransportUnavailableException(QueueAssistant.getDescriptiveException(lastError));
        }
    }

    /**
     * Removes the map entry only if it still points to this instance, so a newer connection for
     * the domain is not dropped.
     */
    void remove(ManagedConnectionImpl conn) {
        EnterpriseDomain key = conn.getDomain();
        synchronized (sharedConnectionLock) {
            if (connections.get(key) == conn) {
                connections.remove(key);
            }
        }
    }

    /**
     * Like remove(), but also forgets the preferred factory when it produced this connection, so
     * the next create does not try that factory first.
     */
    void invalidateAndRemove(ManagedConnectionImpl conn) {
        EnterpriseDomain key = conn.getDomain();
        synchronized (sharedConnectionLock) {
            if (connections.get(key) == conn) {
                connections.remove(key);
            }
            if (preferredQueueFactories.get(key) == conn.getFactory()) {
                preferredQueueFactories.remove(key);
            }
        }
    }

    /**
     * An abstract representation of the mechanism used to communicate with an EnterpriseDomain.
     * <p>
     * The {@link ManagedConnection} provides access to a shared {@link QueueConnection} object.
     */
    static interface ManagedConnection {
        /**
         * Retrieves the <tt>EnterpriseDomain</tt> to which this connection communicates.
         * 
         * @return non-null.
         */
        public EnterpriseDomain getDomain();

        /**
         * Marks this <tt>ManagedConnection</tt> as in use.
         */
        public void acquire();

        /**
         * Releases this <tt>ManagedConnection</tt> by marking it as no longer in use by a previously acquiring thread.
         */
        public void release();

        /**
         * Invalidates this <tt>ManagedConnection</tt>.
         */
        public void invalidate();

        /**
         * Returns <tt>true</tt> is this object is valid.
         * 
         * @return <tt>true</tt> is this object is valid.
         */
        public boolean isValid();

        /**
         * Returns <tt>true</tt> is this object is closed.
         * 
         * @return <tt>true</tt> is this object is closed.
         */
        public boolean isClosed();

        public QueueFactory getFactory();

        public QueueConnection getConnection();

    }

    /**
     * A class used to iterate over available queue factories. <tt>QueueFactoryIterator</tt> allows a preferred queue
     * factory to be selected. The preferred factory is selected, if it has not already been tried. If all preferred
     * factories have been tried, or if no preferred factory was specified, all available queue factories are resolved
     * and iterated over.
     */
    private static final class QueueFactoryIterator {

        private final EnterpriseDomain domain;

        private QueueFactory preferred;

        private Iterator<QueueFactory> resolvedFactories;

        private boolean ranResolver;

        /**
         * Creates a new <tt>QueueFactoryIterator</tt>.
         * 
         * @param domain
         *            EnterpriseDomain. Must not be null.
         * @param preferred
         *            preferred QueueFactory, or null if none.
         */
        QueueFactoryIterator(EnterpriseDomain domain, QueueFactory preferred) {
            assert domain != null;
            this.domain = domain;
            this.preferred = preferred;
        }

        /**
         * Returns <tt>true</tt> if the iteration has more elements.
         */
        boolean hasNext() {
            // Before the resolver has run there is always a next: the preferred factory, or the
            // first resolved one. next() throws if resolution then finds nothing.
            if (!ranResolver) {
                return true;
            }
            return resolvedFactories != null && resolvedFactories.hasNext();
        }

        /**
         * Returns the next element in the iteration.
         * 
         * @throws NoSuchElementException
         *             if the iteration has no more elements
         * @throws QueueTransportUnavailableException
         *             if the list of resolved QueueFactories could not be determined.
         */
        QueueFactory next() throws QueueTransportUnavailableException {
            // The preferred factory is returned once. It may come up again among the resolved
            // factories and be tried twice.
            if (preferred != null) {
                QueueFactory res = preferred;
                preferred = null;
                return res;
            }

            // Attempt to resolve the factories
            if (!ranResolver) {
                ranResolver = true;
                try {
                    resolvedFactories = QueueFactoryResolver.getInstance().resolve(domain);
                } catch (QueueFactoryResolverException e) {
                    throw new QueueTransportUnavailableException(e);
                }
                if (!resolvedFactories.hasNext()) {
                    throw new QueueTransportUnavailableException("No Queue Factories were resolved for "
                            + domain.getCanonicalName());
                }
            }

            if (resolvedFactories == null) {
                // An earlier call to next() resulted in QueueFactory resolution failure.
                // Rather than returning null, throw an exception.
                throw new NoSuchElementException("QueueFactory resolution failed");
            }
            return resolvedFactories.next();
        }

    }

    private static class ManagedConnectionImpl implements ManagedConnection {
        /**
         * Single-element array used both as a lock and as a counter for ids shared by all
         * instances.
         */
        private static final long[] nextId = new long[1];

        private final QueueConnectionManager manager;
        private final EnterpriseDomain domain;
        private final QueueConnection connection;
        private final QueueFactory factory;
        private final Object lock = new Object();
        private final long id;
        private int useCount;
        private boolean valid = true;
        private boolean closed;

        ManagedConnectionImpl(QueueConnectionManager manager, EnterpriseDomain domain, QueueConnection connection,
                QueueFactory factory) {
            assert manager != null && domain != null && factory != null && connection != null;
            this.manager = manager;
            this.domain = domain;
            synchronized (nextId) {
                this.id = nextId[0]++;
            }
            this.factory = factory;
            this.connection = connection;
            totalConnectionCount.increment();
            currentConnectionCount.increment();
            if (tracer.isEnabled()) {
                tracer.trace("Created connection {0}", toString());
            }
        }

        @Override
        public EnterpriseDomain getDomain() {
            return domain;
        }

        @Override
        public void acquire() {
            synchronized (lock) {
                useCount++;
            }
        }

        @Override
        public QueueConnection getConnection() {
            return connection;
        }

        @Override
        public QueueFactory getFactory() {
            return factory;
        }

        @Override
        public String toString() {
            return "Connection " + id + ":" + domain + " [" + factory + "]";
        }

        /**
         * Removes this connection from sharing before marking it invalid, so new acquirers do not
         * get it. Current holders keep using it until release() closes it. Only the first call
         * counts.
         */
        @Override
        public void invalidate() {
            manager.invalidateAndRemove(this);
            boolean firstTime;
            synchronized (lock) {
                firstTime = valid;
                valid = false;
            }
            if (firstTime) {
                invalidatedConnectionCount.increment();
                if (tracer.isEnabled()) {
                    tracer.trace("Invalidated {0}", toString());
                }
            }
        }

        @Override
        public boolean isValid() {
            synchronized (lock) {
                return valid && !closed;
            }
        }

        @Override
        public boolean isClosed() {
            synchronized (lock) {
                return closed;
            }
        }

        private void closeConnection() {
            if (tracer.isEnabled()) {
                tracer.trace("Closing {0}", toString());
            }
            QueueConnectionManager.closeQuietly(connection);
            currentConnectionCount.decrement();
        }

        /**
         * Releases the <tt>ManagedConnectionImpl</tt> reference. The <tt>ManagedConnectionImpl</tt> is closed once all
         * of its holders have released their reference.
         */
        @Override
        public void release() {
            boolean unused;
            synchronized (lock) {
                // More releases than acquires is a caller error, so it fails fast instead of
                // letting the count go negative.
                if (useCount <= 0) {
                    throw new IllegalStateException("mismatched call to release");
                }
                unused = (--useCount) == 0;
            }

            if (unused) {
                // Unregisters before closing so acquire() does not hand out a connection that is
                // about to close.
                manager.remove(this);
                boolean needsClose = false;
                synchronized (lock) {
                    // Rechecks the count because another thread may have acquired between the two
                    // locks; closed ensures the connection closes only once.
                    if (!closed && useCount == 0) {
                        needsClose = true;
                        closed = true;
                    }
                }
                if (needsClose) {
                    closeConnection();
                }
            }
        }
    }

    /**
     * Closes a QueueConnection and hides any thrown {@link JMSException}.
     * 
     * @param connection
     *            may be null.
     */
    static void closeQuietly(QueueConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (JMSException e) {
            tracer.trace("Error while closing QueueConnection", e);
        }
    }
}
