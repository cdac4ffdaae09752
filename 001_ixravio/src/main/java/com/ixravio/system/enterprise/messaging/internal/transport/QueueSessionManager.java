package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.internal.transport.QueueConnectionManager.ManagedConnection;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingCounters;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingPool;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingPoolManager;
import com.ixravio.system.enterprise.messaging.internal.util.NullCheck;
import com.ixravio.system.enterprise.messaging.queue.QueueFactory;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Maintains and manages JMS queue sessions.
 */
class QueueSessionManager {
	/**
	 * The tracer that will be used to provide detailed trace logging.
	 */
    static final Tracer tracer = TracerManager.getManager().getTracer(QueueSessionManager.class);

    /**
     * Count of the number of open queue sessions. Every call to
     * {@link #createRawSession(QueueConnection)} will increase the value of
     * this counter, while every call to
     * {@link #closeRawSession(QueueSession)} will decrease the value of this
     * counter.
     */
    static final Counter currentSessionCount = MessagingCounters.newCounter("queue.sessions");

    /**
     * Count of the total number of sessions that have been created. Every call
     * to {@link #createRawSession(QueueConnection)} will increase the value of
     * this counter.
     */
    static final Counter totalSessionCount = MessagingCounters.newCounter("queue.sessions.total");

    /**
     * Count of the number of sessions that have been invalidated. Invalidated
     * sessions will be closed once they are returned to the pool, and a new
     * session will be created in their stead.
     */
    static final Counter invalidatedSessionCount = MessagingCounters.newCounter("queue.sessions.invalidated");

    /**
     * Used to lookup the actual {@link javax.jms.Connection connections} for a given
     * {@link EnterpriseDomain domain}.
     */
    private final QueueConnectionManager connectionManager;

    /**
     * Provides pooling of sessions.
     */
    private final MessagingPool<EnterpriseDomain, PoolEntry> sessionPool;
    
    /**
     * The configuration that was used to create this manager.
     */
    private final QueueTransportConfiguration config;

    /**
     * Initializes the session manager.
     * 
     * @param connectionManager the queue connection manager used to lookup the
     *            QueueConnections that can be used to create sessions.
     * @param poolManager the MessagingPoolManager used to create the session
     *            pool.
     * @throws NullPointerException if <code>connectionManager</code> is
     *             <code>null</code>.
     */
    QueueSessionManager(QueueConnectionManager connectionManager, 
    		            QueueTransportConfiguration config,
    		            MessagingPoolManager poolManager) {
        // Only the connection manager is checked here; a null config or pool manager is allowed
        // and replaced by a default below.
        NullCheck.start().check("connectionManager", connectionManager).verify();
        this.connectionManager = connectionManager;
        
        // Create a copy of the configuration to use with this manager
        config = (config != null ? config.copy() 
        		                 : QueueTransportConfiguration.createFrom(Registry.registry(QueueSessionManager.class.getClassLoader())));
        // The registry path converts the idle threshold from seconds, so a traced value of 600000
        // means ten minutes.
        QueueSessionManager.tracer.trace("Using QueueTransportConfiguration: {0}", config);
        // The manager keeps a private copy, so later changes to the caller's configuration object
        // never alter the pool limits set below.
        this.config = config;

        poolManager = (poolManager != null ? poolManager 
                                           : MessagingPoolManager.defaultManager.get());

        // Pool limits are fixed when the pool is built; a session limit or idle threshold of -1 is
        // passed through unchanged.
        sessionPool = poolManager.createPool("QueueSessions", new PoolEntryFactory()).
                                  withMaximumEntriesPerKey(config.getSessionLimit()).
                                  withMaximumIdleTime(config.getSessionIdleThreshold()).
                                  build();
    }

    /**
     * Acquire a session that can be used.
     * 
     * @param domain the domain whose connection will be used to look up a
     *            session.
     * @return the session that can be used.
     * @throws QueueTransportUnavailableException if errors occur during session
     *             acquisition. This exception should wrap the first JMS
     *             exception encountered when attempting to acquire a session.
     */
    ManagedSession acquire(EnterpriseDomain domain) throws QueueTransportUnavailableException {
        assert domain != null;

        try {
            // A borrowed entry is already activated, so the new ManagedSession starts with a use
            // count of 1 and a live JMS session.
            return new ManagedSession(borrowFromPool(domain));
        } catch (JMSException jmse) {
            // Only JMSException is wrapped here; a QueueTransportUnavailableException from
            // activation passes through as is.
            throw new QueueTransportUnavailableException(QueueAssistant.getDescriptiveException(jmse));
        }
    }

    /**
     * Gets the queue connection manager that this session manager obtains its
     * connections from.
     */
    QueueConnectionManager getQueueConnectionManager() {
        return this.connectionManager;
    }

    /**
     * Holds one pooled entry for a chain of consumers; the entry goes back to the pool once, when
     * the last matching release drops the use count to 0. Not synchronized, so calls on one
     * instance must not overlap.
     */
    class ManagedSession {
        /**
         * The wrapper around the JMS session and its associated connection.
         */
        private PoolEntry poolEntry;

        /**
         * The number of current consumers of this session.
         */
        private int useCount = 1;

        /**
         * Whether the session has been invalidated. An invalid session will be
         * closed when it is returned to the pool.
         */
        private boolean valid = true;

        /**
         * Creates a new ManagedSession that will manage the use of
         * <code>poolEntry</code>.
         * <p>
         * Usage: Each newly created ManagedSession will start with a use count
         * of 1; that use count can be incremented by calling
         * {@link #acquire()}, or decremented by calling {@link #release()}
         * (which will 'return' the session to the pool when the use count drops
         * to 0).
         * </p>
         * 
         * @param poolEntry the object that will be used
         *            to access the underlying JMS session.
         */
        ManagedSession(PoolEntry poolEntry) {
            assert poolEntry != null;
            this.poolEntry = poolEntry;
        }

        /**
         * Gets the {@link QueueConnection} that is used by this session.
         * 
         * @return the queue connection that was used by this session.
         * @throws IllegalStateException if this session was closed.
         * @see #isClosed()
         */
        public QueueConnection getConnection() {
            this.checkPoolEntry();
            return this.poolEntry.getConnection().getConnection();
        }

        /**
         * Gets the {@link QueueSession}.
         * 
         * @return the queue session.
         * @throws IllegalStateException if this session was closed.
         * @see #isClosed()
         */
        public QueueSession getSession() {
            this.checkPoolEntry();
            return this.poolEntry.getSession();
        }

        /**
         * Gets the {@link QueueFactory} that this session was created with.
         * 
         * @return the queue factory.
         * @throws IllegalStateException if this session was closed.
         * @see #isClosed()
         */
        public QueueFactory getFactory() {
            this.checkPoolEntry();
            return this.poolEntry.getConnection().getFactory();
        }

        /**
         * Checks that this session still holds its pool entry.
         * 
         * @throws IllegalStateException if this session has been closed.
         */
        private void checkPoolEntry() {
            if (this.poolEntry == null) {
                throw new IllegalStateException("Session has been closed");
            }
        }

        /**
         * Check whether the underlying JMS objects of this session are currently
         * valid.
         * 
         * @return <code>true</code> if the underlying JMS objects of this
         *         session are valid; <code>false</code> otherwise.
         */
        public boolean isValid() {
            // A session also counts as invalid when its connection has been invalidated elsewhere,
            // even if this session was never marked invalid itself.
            return this.valid && this.poolEntry != null && this.poolEntry.getConnection().isValid();
        }

        /**
         * Check whether this session has been closed. This could occur if all
         * calls to {@link #acquire()} were matched by calls to
         * {@link #release()}.
         * 
         * @return <code>true</code> if this session has been closed;
         *         <code>false</code> if it has not been closed.
         * @see #acquire()
         * @see #release()
         */
        public boolean isClosed() {
            return this.poolEntry == null;
        }

        /**
         * Invalidates the managed session; i.e., marks
         * it as "not usable" which will cause it to be disposed when
         * it is returned to the pool instead of being made available for
         * reuse.
         * 
         * @param invalidateConnection indicates whether the associated
         *            connection should also be invalidated.
         * @see #isValid()
         */
        public void invalidate(boolean invalidateConnection) {
            // The finally block makes sure the connection is invalidated even if the counter or
            // tracer throws, and it runs on repeated calls too; only the counter is guarded
            // against double counting.
            try {
                if (this.valid) {
                    this.valid = false;
                    QueueSessionManager.invalidatedSessionCount.increment();
                    if (QueueSessionManager.tracer.isEnabled()) {
                        QueueSessionManager.tracer.trace("Invalidating {0}", this.toString());
                    }
                }
            } finally {
                // After release the entry is gone, so invalidating a closed session can no longer
                // reach its connection.
                if (invalidateConnection && this.poolEntry != null) {
                    this.poolEntry.getConnection().invalidate();
                }
            }
        }

        /**
         * Increments the number of consumers for this session.
         */
        public void acquire() {
            this.useCount++;
        }

        /**
         * Decrements the number of consumers for this session. If the call to
         * this method caused the number of consumers of this session to drop to
         * 0 then this session will be given back to the pool.
         * 
         * @throws IllegalStateException if the call to this method deviates the
         *             number of consumers of this session below 0.
         */
        public void release() {
            // The check comes before the decrement, so a surplus release throws without pushing
            // the count below 0.
            if (this.useCount <= 0) {
                throw new IllegalStateException("unbalanced call to release");
            }

            if (--this.useCount > 0) {
                return;
            }

            if (this.poolEntry != null) {
                try {
                    // An invalidated session is destroyed instead of being pooled again.
                    returnToPool(this.poolEntry, !this.valid);
                } finally {
                    // Cleared even when returning to the pool throws, so the entry can never be
                    // handed back twice and later getters report the session as closed.
                    this.poolEntry = null;
                }
            }
        }

        /**
         * Refresh the underlying JMS objects for this managed session.
         * 
         * @throws QueueTransportUnavailableException if the underlying JMS
         *             session and the associated connection could not be
         *             refreshed, in which case the the exception should wrap
         *             the JMS exception that caused the call to this method to
         *             fail.
         */
        public void refresh() throws QueueTransportUnavailableException {
            this.checkPoolEntry();

            try {
                // On failure the entry keeps its previous session and connection and this session
                // stays invalid; valid is set again only after a successful refresh.
                this.poolEntry.refresh(getQueueConnectionManager());
                this.valid = true;
            } catch (JMSException e) {
                throw new QueueTransportUnavailableException(QueueAssistant.getDescriptiveException(e));
            }
        }

        /**
         * Gets a {@link String} representation of this session.
         * 
         * @return a string representation of the session; never
         *         <code>null</code>.
         */
        public String toString() {
            return "Session:" + (this.poolEntry != null ? this.poolEntry.toString() : "<closed>");
        }
    }

    /**
     * Gets a session from the pool. Callers should be prepared to handle
     * exceptions immediately and should be prepared to have the session
     * returned to the pool by calling
     * {@link #returnToPool(PoolEntry, boolean)}.
     * 
     * @param domain
     *            The domain to acquire the session from.
     * @return A usable pool entry.
     * @throws JMSException
     *             On any error getting the session.
     * @throws QueueTransportUnavailableException
     *             the operation failed.
     */
    private PoolEntry borrowFromPool(EnterpriseDomain domain) throws JMSException, QueueTransportUnavailableException {
        assert domain != null;

        // The pool is keyed by domain, so an entry is only ever reused for the domain it was
        // created for.
        PoolEntry entry = this.sessionPool.borrowEntry(domain);

        boolean success = false;
        try {
            // Activation either reuses a connection that is still valid or builds a fresh session
            // and connection.
            entry.activate(connectionManager);
            success = true;
            return entry;
        } finally {
            // A failed activation discards the borrowed entry rather than returning it, so a
            // half-built entry never goes back into the pool.
            if (!success) {
                this.sessionPool.invalidateEntry(domain, entry);
            }
        }
    }

    /**
     * Returns the pool entry back to the pool optionally marking it as invalid.
     * 
     * @param poolEntry
     *            The entry to return to the pool.
     * @param close
     *            If true, the session will be marked invalid and disposed
     *            of upon return to the pool.
     */
    void returnToPool(PoolEntry poolEntry, boolean close) {
        assert poolEntry != null;

        // A healthy entry is still discarded when its connection was invalidated while it was in
        // use.
        if (close || !poolEntry.isValidForPool()) {
            this.sessionPool.invalidateEntry(poolEntry.getDomain(), poolEntry);
        } else {
            this.sessionPool.returnEntry(poolEntry.getDomain(), poolEntry);
        }
    }

    /**
     * Every session is non-transacted with AUTO_ACKNOWLEDGE. The counters are raised only after
     * creation succeeds, so a failed create leaves them unchanged.
     */
    static final QueueSession createRawSession(QueueConnection conn) throws JMSException {
        QueueSession result = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        totalSessionCount.increment();
        currentSessionCount.increment();
        return result;
    }

    /**
     * Closes a raw session, capturing any errors.
     * 
     * @param session
     *            The session to close.
     * 
     * @return the closing exception or <code>null</code> if a
     *         JMSException was not thrown.
     */
    static final JMSException closeRawSession(QueueSession session) {
        if (session != null) {
            try {
                // The open-session count drops before close is attempted, so a session whose close
                // throws is still counted as closed.
                currentSessionCount.decrement();
                session.close();
            } catch (JMSException jmse) {
                if (tracer.isEnabled()) {
                    tracer.trace("Error closing JMS session", QueueAssistant.getDescriptiveException(jmse));
                }
                // Close errors are returned rather than thrown, so callers that are releasing
                // resources in finally blocks can carry on.
                return jmse;
            }
        }
        return null;
    }

    /**
     * Removes all sessions from the pool.
     */
    void flushSessionPool() {
        this.sessionPool.clear();
    }

    /**
     * Wrapper around a JMS session and its associated connection.
     */
    private static class PoolEntry {
        /**
         * ID sequence generator.
         */
        private static final long[] nextId = new long[1];

        /** Unique identifier for this entry. */
        private final long id;

        /** Domain that this entry is currently tied to. */
        private final EnterpriseDomain domain;

        /** Current active connection. */
        private ManagedConnection connection;

        /** Current active session. */
        private QueueSession session;

        PoolEntry(EnterpriseDomain domain) {
            assert domain != null;

            this.domain = domain;

            // Synchronizing on the one-element array makes id assignment atomic across threads;
            // ids start at 0.
            synchronized (nextId) {
                this.id = nextId[0]++;
            }
        }

        void activate(QueueConnectionManager connectionManager) throws JMSException, QueueTransportUnavailableException {
            if (connection != null) {
                // Is this a refresh call?
                assert this.session != null;

                // A refresh call with a still-valid connection keeps the existing session and
                // connection.
                if (connection.isValid()) {
                    return;
                }

                // Leaves connection and session both null, which is the state the code below
                // requires.
                releaseJMSResources();

                assert connection == null;
            }
            assert this.session == null;
            ManagedConnection managedConnection = null;
            managedConnection = connectionManager.acquire(this.domain);

            try {
                QueueSession queueSession;
                try {
                    queueSession = QueueSessionManager.createRawSession(managedConnection.getConnection());
                } catch (JMSException jmse) {
                    tracer.trace("error creating session", QueueAssistant.getDescriptiveException(jmse));
                    try {
                        invalidateAndRelease(managedConnection);
                        managedConnection = null;
                    } catch (Throwable e) {
                        // Cleared before rethrowing so the finally below does not release the same
                        // connection twice.
                        managedConnection = null;
                        throw e;
                    }
                    // Try acquiring a new connection.
                    managedConnection = connectionManager.acquire(this.domain);
                    queueSession = QueueSessionManager.createRawSession(managedConnection.getConnection());
                }
                this.connection = managedConnection;
                this.session = queueSession;
                // Ownership now belongs to the entry; nulling the local stops the finally from
                // releasing it.
                managedConnection = null;
            } finally {
                // Runs only for a connection that was acquired but never stored, because of a
                // failure after acquire.
                invalidateAndRelease(managedConnection);
            }
        }

        private static void invalidateAndRelease(ManagedConnection conn) {
            if (conn != null) {
                try {
                    conn.invalidate();
                } finally {
                    conn.release();
                }
            }
        }

        /**
         * The old session and connection are kept aside so they can be restored if activation
         * fails, and closed only once a replacement exists.
         */
        void refresh(QueueConnectionManager connectionManager) throws JMSException, QueueTransportUnavailableException {
            QueueSession workingSession = this.session;
            ManagedConnection workingConnection = this.connection;
            boolean success = false;
            try {
                // The fields are cleared so activate builds new resources instead of returning
                // early on a connection that is still valid.
                this.session = null;
                this.connection = null;

                activate(connectionManager);
                success = true;
            } finally {
                if (success) {
                    try {
                        // The old connection is released even if closing the old session throws.
                        QueueSessionManager.closeRawSession(workingSession);
                    } finally {
                        if (workingConnection != null) {
                            workingConnection.release();
                        }
                    }
                } else {
                    this.session = workingSession;
                    this.connection = workingConnection;
                }
            }
        }

        void destroy() {
            releaseJMSResources();
        }

        private void releaseJMSResources() {
            // The nested finally blocks guarantee the connection is released and both fields are
            // cleared even when one close step fails.
            try {
                QueueSessionManager.closeRawSession(this.session);
            } finally {
                try {
                    if (this.connection != null) {
                        this.connection.release();
                    }
                } finally {
                    this.connection = null;
                    this.session = null;
                }
            }
        }

        boolean isValidForPool() {
            // An entry counts as unusable for the pool when it has no connection or its connection
            // is invalid.
            return this.connection != null && this.connection.isValid();
        }

        ManagedConnection getConnection() {
            assert this.connection != null;
            return this.connection;
        }

        QueueSession getSession() {
            assert this.session != null;
            return this.session;
        }

        public String toString() {
            return "QueueSessionManager$PoolEntry[id=" + this.id + "; domain=" + this.domain + "; connection="
                    + this.connection + "]";
        }

        EnterpriseDomain getDomain() {
            return this.domain;
        }

    }

    /**
     * Factory that manages creation and validation of PoolEntries.
     */
    private static class PoolEntryFactory implements MessagingPool.EntryFactory<EnterpriseDomain, PoolEntry> {
        PoolEntryFactory() {
        }

        public void destroyEntry(EnterpriseDomain key, PoolEntry obj) {
            obj.destroy();
        }

        public PoolEntry createEntry(EnterpriseDomain key) {
            return new PoolEntry(key);
        }

        public boolean isValid(EnterpriseDomain key, PoolEntry obj) {
            return obj.isValidForPool();
        }

    }

    /**
     * Gets the QueueTransportConfiguration that this manager was created with.
     * 
     * @return a copy of the QueueTransportConfiguration created by this
     * QueueSessionManager.
     */
    QueueTransportConfiguration getConfiguration() {
    	return config.copy();
    }
}
