package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPoolFactory;

/**
 * An object pool implementation based on Commons-Pool.
 *
 */
class Pool<K, V> implements MessagingPool<K, V> {

    static final Tracer tracer = TracerManager.getManager().getTracer(Pool.class);

    static final ErrorReporter errorReporter = ErrorReporterManager.getManager().getErrorReporter(Pool.class);

    /**
     * Name of the pool, used to identify each pool in traces and to report error messages.
     */
    private final String name;

    /**
     * Commons Pool 1.x object used to pool the entries. This is immediately initialized when the {@code Pool} is
     * constructed.
     */
    private final GenericKeyedObjectPool<K, V> gkop;

    /**
     * Commons Pool 1.x object adapter used to adapt a {@link MessagingPool.EntryFactory}
     * instance into the pooled commons factory.
     */
    private final CommonsPoolableObjectFactoryAdaptor<K, V> adaptor;

    /**
     * Internal event handler used to send pool notifications about key events for the pool to subscribers.
     */
    private final Listener listener;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors

    /**
     * Instance constructor.
     *
     * @param builder setup data and configuration. Cannot be {@code null}.
     */
    Pool(Builder<K, V> builder) {
        assert builder != null;
        name = builder.name;

        // initialize the factory adaptor
        adaptor = new CommonsPoolableObjectFactoryAdaptor<K, V>(name, builder.factory);

        // setup the underlying pool
        GenericKeyedObjectPool.Config cfg = new GenericKeyedObjectPool.Config();
        // A negative maxActive is taken by Commons Pool 1.x as no per-key limit, matching the
        // builder's -1 for "unlimited"; a positive value makes borrowers block once that many
        // entries for one key are out.
        cfg.maxActive = builder.maxEntriesPerKey;

        // maxIdle is kept equal to maxActive; idle entries are removed through the eviction passes
        cfg.maxIdle = builder.maxEntriesPerKey;
        // A negative maxTotal means no limit across all keys, so only the per-key limit applies.
        cfg.maxTotal = -1;
        cfg.minIdle = 0;
        // Idle entries are validated during eviction passes only; entries the factory reports
        // invalid are destroyed there rather than on borrow or return.
        cfg.testWhileIdle = true;
        // A negative count makes each evict() call visit a fraction of the idle entries scaled by
        // its magnitude; -1 covers all of them in one pass.
        cfg.numTestsPerEvictionRun = -1;
        // With WHEN_EXHAUSTED_BLOCK and a negative maxWait, a borrower at the per-key limit waits
        // with no timeout until an entry is returned or invalidated.
        cfg.maxWait = -1;
        cfg.whenExhaustedAction = GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK;
        cfg.testOnBorrow = false;
        cfg.testOnReturn = false;
        // A negative value is passed through from the builder; Commons Pool treats a non-positive
        // minimum idle time as never evicting on age.
        cfg.minEvictableIdleTimeMillis = builder.maxIdleTimeMillis;
        // Turns off Commons Pool's own evictor thread; eviction runs only when PoolManager's
        // evictor calls makeEvictionPass.
        cfg.timeBetweenEvictionRunsMillis = -1;
        // The factory is given Config, so the cast holds because GenericKeyedObjectPoolFactory
        // creates a GenericKeyedObjectPool.
        gkop = (GenericKeyedObjectPool<K, V>) new GenericKeyedObjectPoolFactory<K, V>(adaptor, cfg).createPool();

        // cache the listener for easier access later
        listener = builder.listener;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // MessagingPool Methods

    /**
     * {@inheritDoc}
     */
    public V borrowEntry(K key) {
        V result;
        try {
            // May create a new entry through the adaptor, or block while the key is at its per-key
            // limit.
            result = gkop.borrowObject(key);
        } catch (Exception e) {
            // Checked exceptions from Commons Pool are wrapped in PoolFault; runtime exceptions
            // pass through unchanged.
            throw asUnchecked(e);
        } finally {
            // even with a failure, we might have destroyed an object during factory validation
            adaptor.cleanDestroyedObjects();
        }

        if (tracer.isEnabled()) {
            tracer.trace("Borrowed entry [{0}] from [{1}]; numActive={2}, numIdle={3}",
                    key, getName(), getNumActive(), getNumIdle());
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void invalidateEntry(K key, V value) {
        try {
            // The pool hands the value to destroyObject, which only queues it; the finally block
            // performs the actual destruction.
            gkop.invalidateObject(key, value);
        } catch (Exception e) {
            throw asUnchecked(e);
        } finally {
            // even with a failure, we might have destroyed an object during factory validation
            adaptor.cleanDestroyedObjects();
        }

        if (tracer.isEnabled()) {
            tracer.trace("Invalidated entry [{0}] from [{1}]; numActive={2}, numIdle={3}",
                    key, getName(), getNumActive(), getNumIdle());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void returnEntry(K key, V value) {
        try {
            // If maxIdle for the key is already reached, the pool destroys the value instead of
            // keeping it; the queued destruction runs in the finally block.
            gkop.returnObject(key, value);
        } catch (Exception e) {
            throw asUnchecked(e);
        } finally {
            // even with a failure, we might have destroyed an object during factory validation
            adaptor.cleanDestroyedObjects();
        }

        // the pool is keeping this one available as idle, notify the listener so it gets evicted later
        listener.onIdleEntryAdded(this);

        if (tracer.isEnabled()) {
            tracer.trace("Returned entry [{0}] to [{1}]; numActive={2}, numIdle={3}",
                    key, getName(), getNumActive(), getNumIdle());
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Management and Administrative Methods

    /**
     * Executes an eviction pass, validating and removing expired idle entries. Called from the eviction thread.
     */
    void makeEvictionPass() {
        if (tracer.isEnabled()) {
            tracer.trace("Start eviction pass on [{0}]; numActive={1}, numIdle={2}", getName(), getNumActive(), getNumIdle());
        }
        try {
            // Validates and age-checks idle entries; anything removed is queued by destroyObject
            // and destroyed in the finally block on this thread.
            gkop.evict();
        } catch (Exception e) {
            throw asUnchecked(e);
        } finally {
            // even with a failure, we might have destroyed an object during factory validation
            adaptor.cleanDestroyedObjects();
        }

        if (tracer.isEnabled()) {
            tracer.trace("End eviction pass on [{0}]; numActive={1}, numIdle={2}", getName(), getNumActive(), getNumIdle());
        }
    }

    int getNumIdle() {
        return gkop.getNumIdle();
    }

    int getNumActive() {
        return gkop.getNumActive();
    }

    /**
     * Reports maxIdle, which the constructor sets equal to maxActive; -1 means unlimited.
     */
    int getMaximumEntriesPerKey() {
        return gkop.getMaxIdle();
    }

    long getMaximumIdleTime() {
        return gkop.getMinEvictableIdleTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
        try {
            // Only idle entries are removed; borrowed entries stay active and are unaffected.
            gkop.clear();
        } finally {
            // it is likely that there are now invalidated idle objects queued for destruction, clean them up now
            adaptor.cleanDestroyedObjects();
        }

        if (tracer.isEnabled()) {
            tracer.trace("Cleared [{0}]; numActive={1}, numIdle={2}",
                    getName(), getNumActive(), getNumIdle());
        }
    }

    String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return name + "; numActive=" + getNumActive() + ", numIdle=" + getNumIdle();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Builder Inner Class

    /**
     * Builds a pool with specific configuration parameters.
     */
    static class Builder<K, V> implements MessagingPoolManager.PoolBuilder<K, V> {

        /**
         * Pool name. Never {@code null}.
         */
        final String name;

        /**
         * Factory responsible for creating and validating pool entries.
         */
        final EntryFactory<K, V> factory;

        /**
         * Receiver of pool status notifications. Never {@code null}.
         */
        final Listener listener;

        /**
         * Maximum number of entries that the pool generated from this builder should have.
         * <ul><li>A negative value indicates the pool can hold an unlimited number of entries.</li>
         * <li>Any value greater than 0 is the exact number of entries that a key can have (up to this number).</li></ul>
         */
        int maxEntriesPerKey = -1;

        /**
         * Maximum idle time of pool entries in milliseconds.
         * <ul><li>A negative value indicates the idle time is unlimited.</li>
         * <li>Any value greater than 0 is the maximum number of milliseconds that an entry can be idle before it is
         * destroyed by the pool and made eligible for garbage collection.</ul>
         */
        long maxIdleTimeMillis = -1;

        /**
         * Flag used to prevent reuse of the builder once an instance has been returned from {@link #build()}.
         */
        boolean built;

        /**
         * Instance constructor.
         *
         * @param name    pool name. It is used in traces and to report errors. Cannot be {@code null}.
         * @param factory used to create and validate new instances of each entry in the pool. Cannot be {@code null}.
         * @param listener used to receive notifications about pool events. Cannot be {@code null}.
         */
        Builder(String name, EntryFactory<K, V> factory, Listener listener) {
            NullCheck.start().
                    check("name", name).
                    check("factory", factory).
                    check("listener", listener).
                    verify();
            this.name = name;
            this.factory = factory;
            this.listener = listener;
        }

        /**
         * {@inheritDoc}
         *
         * @throws IllegalStateException thrown if a call has already been made to this method (each builder can only
         *                               contribute to one build).
         */
        public MessagingPool<K, V> build() {
            checkNotBuilt();
            // Set before construction so a failing Pool constructor still marks the builder as
            // used.
            built = true;
            return new Pool<K, V>(this);
        }

        /**
         * {@inheritDoc}
         *
         * @throws IllegalStateException thrown if a call has already been made to {@link #build()} (each builder can
         *                               only contribute to one build).
         */
        public MessagingPoolManager.PoolBuilder<K, V> withMaximumEntriesPerKey(int val) {
            checkNotBuilt();
            // Zero and negative values both become -1, meaning no per-key limit.
            maxEntriesPerKey = val <= 0 ? -1 : val;
            return this;
        }

        /**
         * {@inheritDoc}
         *
         * @throws IllegalStateException thrown if a call has already been made to {@link #build()} (each builder can
         *                               only contribute to one build).
         */
        public MessagingPoolManager.PoolBuilder<K, V> withMaximumIdleTime(long val) {
            checkNotBuilt();
            // Zero and negative values both become -1, meaning idle entries never expire by age.
            maxIdleTimeMillis = val <= 0 ? -1 : val;
            return this;
        }

        /**
         * Helper method used to ensure that method calls to this builder aren't made after {@link #build()}.
         *
         * @throws IllegalStateException thrown if a call has already been made to {@link #build()} (each builder can
         *                               only contribute to one build).
         */
        private void checkNotBuilt() {
            if (built) {
                throw new IllegalStateException("Already built [" + name + "]");
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Helper Inner Classes

    /**
     * Adapts a {@link MessagingPool.EntryFactory} to a Commons Pool 1.x keyed object factory.
     */
    private static class CommonsPoolableObjectFactoryAdaptor<K, V> implements KeyedPoolableObjectFactory<K, V> {

        /**
         * The entry factory that does the actual work.
         */
        private final EntryFactory<K, V> factory;

        /**
         * The name of the pool used when tracing activities in this class.
         */
        private final String poolName;

        /**
         * A list of all entries that are ready to be destroyed. This list is appended to as entries are invalidated
         * and culled during evictions. Access to it is synchronized on the list itself.
         */
        private final LinkedList<Entry<K, V>> destroyList = new LinkedList<Entry<K, V>>();

        /**
         * Instance constructor.
         *
         * @param poolName the name of the pool used when tracing activities in this class. Cannot be {@code null}.
         * @param factory  the entry factory that does the actual work. Cannot be {@code null}.
         */
        CommonsPoolableObjectFactoryAdaptor(String poolName, EntryFactory<K, V> factory) {
            this.poolName = poolName;
            this.factory = factory;
        }

        /**
         * {@inheritDoc}
         * <p/>
         * Note: this implementation does not actually destroy objects during this callback. The entry is only queued
         * and is destroyed later by {@link #cleanDestroyedObjects()}.
         */
        public void destroyObject(K key, V obj) {
            // Called from inside Commons Pool, often while it holds its own lock, so destruction
            // is deferred rather than run through the entry factory here.
            synchronized (destroyList) {
                destroyList.add(new Entry<K, V>(key, obj));
            }
        }

        /**
         * {@inheritDoc}
         */
        public V makeObject(K key) {
            V result = factory.createEntry(key);

            if (tracer.isEnabled()) {
                tracer.trace("Created entry [{0}] for [{1}]", key, poolName);
            }

            return result;
        }

        /**
         * {@inheritDoc}
         */
        public boolean validateObject(K key, V obj) {
            return factory.isValid(key, obj);
        }

        /**
         * Cleans all entries that have been queued up for destruction. This method cycles through all the objects in
         * the list and destroys them, one by one. When exceptions are encountered, they are reported but no attempt
         * is made to stop or rewind execution.
         */
        void cleanDestroyedObjects() {
            // first move the entire contents of the list to a local list so we don't hold the lock while we
            // destroy its contents
            List<Entry<K, V>> toDestroy;
            // The list is copied and emptied under the lock so destroyEntry runs without holding
            // it, and entries queued meanwhile go to the next call.
            synchronized (destroyList) {
                toDestroy = new ArrayList<Entry<K, V>>(destroyList);
                destroyList.clear();
            }

            // destroy them, one at a time
            Iterator<Entry<K, V>> i = toDestroy.iterator();
            while (i.hasNext()) {
                Entry<K, V> kv = i.next();
                try {
                    K key = kv.getKey();
                    V val = kv.getValue();
                    // One failing destruction is reported and the loop goes on; the entry is
                    // dropped either way and never retried.
                    factory.destroyEntry(key, val);

                    if (tracer.isEnabled()) {
                        tracer.trace("Destroyed entry [{0}] for [{1}]", key, poolName);
                    }
                } catch (RuntimeException e) {
                    errorReporter.report("com.ixravio.system.enterprise.messaging.internal.util.pool.destruction.exception",
                            e, poolName);
                }
            }
        }

        /**
         * {@inheritDoc}
         * <p/>
         * This is a deliberate no-op.
         */
        public void activateObject(Object key, Object obj) {
        }

        /**
         * {@inheritDoc}
         * <p/>
         * This is a deliberate no-op.
         */
        public void passivateObject(Object key, Object obj) {
        }

        /**
         * Key/value pair used to pass entry activities from the factory to {@link #destroyList}.
         */
        private static class Entry<K, V> {

            /**
             * The key linked to the entry associated with this instance.
             */
            private K key;

            /**
             * Entry that should be destroyed.
             */
            private V value;

            /**
             * Instance constructor.
             *
             * @param key   the key linked to the entry associated with this instance.
             * @param value the entry that should be destroyed.
             */
            Entry(K key, V value) {
                this.key = key;
                this.value = value;
            }

            /**
             * Gets the key linked to the entry associated with this instance
             *
             * @return the key linked to the entry associated with this instance.
             */
            K getKey() {
                return key;
            }

            /**
             * Gets the entry to destroy.
             *
             * @return the entry to destroy.
             */
            V getValue() {
                return value;
            }
        }
    }

    /**
     * Helper for Pool methods, this method converts a possibly-checked exception to an unchecked exception.
     * 
     * @param e The exception to convert to an unchecked exception. Cannot be null.
     * @return {@code e} converted to an unchecked exception if it is a checked exception.
     */
    static RuntimeException asUnchecked(Exception e) {
        // For example an IOException becomes PoolFault(IOException), while an
        // IllegalStateException is returned unchanged.
        return e instanceof RuntimeException ? (RuntimeException) e : new PoolFault(e);
    }

    /**
     * Unchecked wrapper for the checked exceptions that may be thrown by methods of Pool.
     */
    static class PoolFault extends RuntimeException {
        private static final long serialVersionUID = 1;

        PoolFault(Throwable cause) {
            super(cause);
        }
    }

    /**
     * An interface for receiving events about pool state. The events are generated by {@code Pool} objects and
     * received by the {@code PoolManager}.
     *
     * @see PoolManager
     */
    interface Listener {
        
        /**
         * Reports that there is now one or more entries ready to be subjected to the idle timeout policy
         *
         * @param pool that has entries that are now eligible for timeout (assuming they are not being used).
         */
        void onIdleEntryAdded(Pool<?, ?> pool);
    }
}
