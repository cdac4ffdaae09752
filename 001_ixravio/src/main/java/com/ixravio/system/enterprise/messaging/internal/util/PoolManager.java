package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Default implementation of the messaging pool manager. This implementation controls the creation and eviction of
 * all pooled objects in the system. Eviction is done in a background thread which is started or stopped as required.
 */
class PoolManager implements MessagingPoolManager {

    /**
     * The default interval in milliseconds between eviction passes.
     */
    static final long DEFAULT_EVICTOR_INTERVAL = 60000;

    static final Tracer tracer = TracerManager.getManager().getTracer(PoolManager.class);

    // Used for instrumentation purposes to track the number of active background eviction threads at any point in time
    static final Counter evictorThreadCount = MessagingCounters.newCounter("pool.evictor.threads");

    /**
     * Default instance shared by all callers.
     */
    private static final PoolManager defaultInstance = new PoolManager();

    /**
     * The UUID assigned to the current instance of the manager. All traces coming from this instance can be linked by
     * looking for this UUID.
     */
    private final UUID managerUUID = UUID.randomUUID();

    /**
     * An object used to control access to member data. It is also used to wait for and signal changes to the
     * evictor thread.
     */
    private final Object lock = new Object();

    /**
     * Flag denoting if pooling is enabled.
     */
    private boolean poolingEnabled = true;

    /**
     * While an evictor thread object is running, this is the reference to it; otherwise, once the the evictor thread
     * stops, this field must be set to {@code null}. This value is never written or read outside of synchronized blocks.
     */
    private Thread evictor;

    /**
     * The set of pools that need to be evicted next time the evictor thread executes. A pool is added whenever an
     * idle entry is returned to it. This value is never written or read outside of synchronized blocks.
     */
    private final Set<Pool<?, ?>> needsEviction = new HashSet<Pool<?, ?>>();

    /**
     * The length of time between eviction passes. This value changes the next time the evictor thread wakes up and
     * runs. This value is only every updated when holding a lock on {@link #lock}; however, it can be read at any time.
     */
    private volatile long evictorInterval = DEFAULT_EVICTOR_INTERVAL;

    // ---------------------------------------------------------------------------------------------------------------
    // Public API methods

    /**
     * Gets the default Pool Manager that is shared by all calls in this JVM.
     *
     * @return the default instance of the pool manager. Never {@code null}.
     */
    static PoolManager getDefault() {
        // Eager static instance, so every caller in the JVM shares one evictor and one
        // poolingEnabled flag.
        return defaultInstance;
    }

    /**
     * {@inheritDoc}
     */
    public <K, V> PoolBuilder<K, V> createPool(String name, MessagingPool.EntryFactory<K, V> entryFactory) {
        if (tracer.isEnabled()) {
            trace("Creating pool: " + name);
        }

        // the pools built from this builder notify us whenever an idle entry is added so they get evicted
        return new Pool.Builder<K, V>(name, entryFactory, new Pool.Listener() {
            // Called after each successful returnEntry, on the returning thread.
            public void onIdleEntryAdded(Pool<?, ?> pool) {
                PoolManager.this.onIdleEntryAdded(pool);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Internal Methods

    /**
     * Traces an activity that happened in this object.
     *
     * @param msg the message to log about this activity
     */
    void trace(String msg) {
        if (tracer.isEnabled()) {
            tracer.trace(msg + " {" + managerUUID + "}");
        }
    }

    /**
     * Gets a flag that denotes if pooling is enabled. When pooling is enabled, pools are kept until their idle timeout
     * value elapses. When pooling is disabled, each pool is cleared of its idle entries as soon as they are returned
     * to the pool.
     *
     * @return {@code true} if pooling is enabled, otherwise {@code false}.
     */
    boolean isPoolingEnabled() {
        synchronized (lock) {
            return poolingEnabled;
        }
    }

    /**
     * Updates the setting denoting if pooling is enabled. If the value is changing and it is disabling pooling,
     * resources will be released at this time.
     *
     * @param poolingEnabled pooling will be enabled when this is {@code true} and disabled when it is {@code false
     *                       }.
     */
    void setPoolingEnabled(boolean poolingEnabled) {

        if (tracer.isEnabled()) {
            trace("poolingEnabled set to " + poolingEnabled);
        }

        // if the value is changing, update the system's settings as well. 
        Thread stoppedEvictor = null;
        final Collection<Pool<?, ?>> poolsToClear;
        synchronized (lock) {
            // Repeated calls with the same value do nothing, including skipping the clear and the
            // join below.
            if (this.poolingEnabled == poolingEnabled) {
                // it isn't changing, we don't need to kill off the evictor or bother anything else
                return;
            }

            this.poolingEnabled = poolingEnabled;

            // if the evictor was blocking on the interval, wake it up so it can proceed without it.
            lock.notifyAll();

            // if we are disabling pooling, we want to kill off all entries that are sitting idle so we release 
            // resources as soon as possible 
            if (poolingEnabled) {
                // getting turned on, there should be no pools needing eviction
                assert needsEviction.isEmpty();
                return;
            }
            // Copied under the lock, then cleared outside it so Pool.clear and entry destruction
            // never run while holding lock.
            poolsToClear = new ArrayList<Pool<?, ?>>(needsEviction);
            needsEviction.clear();

            // the evictor will stop now that pooling is disabled
            stoppedEvictor = evictor;
        }

        // we've disable pooling, clear all of the pools and wait for the evictor to stop
        clearAll(poolsToClear);

        if (stoppedEvictor != null) {
            try {
                // Bounded wait of 10 seconds; the evictor may still be mid-pass. A timeout is only
                // logged and the method returns.
                stoppedEvictor.join(10000);
                if (stoppedEvictor.isAlive()) {
                    LoggerManager.getManager().getLogger(PoolManager.class).log(
                            "com.ixravio.system.enterprise.messaging.internal.util.pool.evictor.join.timeout");
                }
            } catch (InterruptedException e) {
                // I am done waiting. re-interrupt the current thread
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Handles the event fired by a {@link Pool} when an idle entry was returned to it and it needs to have its
     * evictions processed. When this method runs, it adds the pool to its list of monitored pools, starting the
     * evictor thread if it isn't already running.
     *
     * @param pool the pool that was returned to. Never {@code null}
     */
    void onIdleEntryAdded(Pool<?, ?> pool) {

        synchronized (lock) {
            // we only maintain "needsEviction" to efficiently enforce the idle rule for each pool.
            // if pooling is disabled, this pool should be cleared (not just evicted)
            if (poolingEnabled) {
                // enable this pool so it will be evicted the next time the eviction thread runs
                needsEviction.add(pool);

                // if the evictor thread is running, it should evict this pool next time it runs
                if (evictor != null && evictor.isAlive()) {
                    return;
                }

                // an evictor thread needs to be started
                Runnable task = new Runnable() {
                    public void run() {
                        evictorThreadEntryPoint();
                    }
                };
                Thread newEvictor = new Thread(task, "system-enterprise-messaging: Pool Evictor(" +
                        managerUUID.toString() + ")");
                // Daemon, so an evictor that is still running never keeps the JVM from exiting.
                newEvictor.setDaemon(true);

                if (tracer.isEnabled()) {
                    trace("Starting evictor thread");
                }
                evictorThreadCount.increment();

                newEvictor.start();
                // Assigned while still holding lock, so a thread started here that finishes at
                // once cannot have cleared the field first; its finally block waits for the lock.
                evictor = newEvictor;
                return;
            }
        }

        // pooling is disabled, clear the pool outside of the lock
        pool.clear();
    }

    /**
     * Entry point of the evictor thread. As long as pools request eviction checks (via
     * {@link #onIdleEntryAdded(Pool)}), the thread will wait ''{@link #evictorInterval ms}'' milliseconds before
     * evaluating each pool for eviction and then wait for the next interval.
     * <p/>
     * The general flow of this method once started is:
     * <ol>
     * <li>If there are no pools to evict, cease background thread activities and terminate execution</li>
     * <li>Wait ''{@link #evictorInterval ms}'' milliseconds for the next check</li>
     * <li>For each pool in {@link #needsEviction} or already being evicted<ol>
     * <li>Call {@link Pool#makeEvictionPass()} on that pool</li>
     * <li>If the pool currently has no idle entries, it is no longer checked.</li>
     * </ol></li>
     * </ol>
     */
    void evictorThreadEntryPoint() {
        try {
            trace("Evictor thread startup");
            runEvictor();
        } catch (Throwable t) {
            // this is our safety mechanism, if there is some sort of unexpected problem, we report the problem and
            // let the thread stop
            ErrorReporterManager.getManager().getErrorReporter(PoolManager.class).report(
                    "com.ixravio.system.enterprise.messaging.internal.util.pool.evictor.exception", t);
            // Pools this thread was still tracking are not cleared on this path; they re-enter
            // tracking on their next returned idle entry.
            return;
        } finally {
            synchronized (lock) {
                // looks like we're done, make sure our reference is cleared (unless we got replaced by another
                // evictor thread)
                if (evictor == Thread.currentThread()) {
                    evictor = null;
                }
            }
            evictorThreadCount.decrement();
            trace("Evictor thread shutdown");
        }
    }

    /**
     * Helper method for {@link #evictorThreadEntryPoint()}, implements the guts of the "evictor" thread.
     *
     * @throws InterruptedException if interrupted while waiting for the next interval.
     */
    private void runEvictor() throws InterruptedException {

        // pools that are being evicted by this thread. a pool is removed once it no longer has idle entries.
        HashSet<Pool<?, ?>> evictorPools = new HashSet<Pool<?, ?>>();

        // start rocking and rolling
        while (true) {

            // wait the interval time, or until we have been signaled to wake up.
            synchronized (lock) {

                // make sure we have something to do.
                if (evictorPools.isEmpty() && needsEviction.isEmpty()) {
                    // Cleared under the same lock hold as the emptiness check, so a concurrent
                    // onIdleEntryAdded either adds to needsEviction first or sees null and starts
                    // a new thread.
                    evictor = null;
                    break;
                }

                if (poolingEnabled) {
                    // pooling is enabled, we should wait an interval before running our eviction passes
                    assert evictorInterval > 0;
                    // Wakes early on setPoolingEnabled or setEvictorInterval; a changed interval
                    // takes effect on the next wait.
                    lock.wait(evictorInterval);
                }

                // Rechecked after the wait because pooling may have been disabled while waiting.
                if (!poolingEnabled) {
                    // pooling is disabled, we want to clear everything
                    evictor = null;
                    break;
                }

                // we're running, get all the pools that need to be evaluated for eviction
                evictorPools.addAll(needsEviction);
                needsEviction.clear();
            } // end of synchronized (lock)

            // run an eviction pass on every pool outside of the lock
            Iterator<Pool<?, ?>> iter = evictorPools.iterator();
            while (iter.hasNext()) {
                Pool<?, ?> pool = iter.next();
                // Runs outside lock; an exception here ends this thread through
                // evictorThreadEntryPoint.
                pool.makeEvictionPass();

                // if the pools idle count is zero, there is nothing to evict, stop checking it
                if (pool.getNumIdle() < 1) {
                    // it will be added again once an idle entry is returned to it
                    iter.remove();
                }
            }
        } // end of while (true)

        // we stopped running but still may have pools with idle entries, clear them
        clearAll(evictorPools);
    }

    /**
     * Clears all of the entries from each pool in {@code pools}. 
     * 
     * @param pools a collection of pools whose entries should be cleared. Cannot be {@code null}.
     */
    private void clearAll(Collection<Pool<?, ?>> pools) {
        Iterator<Pool<?, ?>> iter = pools.iterator();
        while (iter.hasNext()) {
            iter.next().clear();
        }
    }

    /**
     * Gets the thread handling background eviction or {@code null} if the background evictor thread is not
     * running. The evictor thread will shutdown automatically when no pools need eviction.
     *
     * @return the evictor thread or {@code null} if it is not currently running.
     */
    Thread getEvictor() {
        synchronized (lock) {
            return evictor;
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return "poolingEnabled=" + poolingEnabled + ", " +
                    "evictor=" + evictor + ", " +
                    "interval=" + evictorInterval + ", " +
                    "uuid=" + managerUUID + ", " +
                    "needsEviction=" + needsEviction;
        }
    }

    /**
     * Gets the length of time between eviction passes. This value changes the next time the evictor thread wakes up and
     * runs.
     *
     * @return the interval in milliseconds.
     */
    long getEvictorInterval() {
        synchronized (lock) {
            return evictorInterval;
        }
    }

    /**
     * Sets the amount of time, in milliseconds, between eviction passes.
     *
     * @param evictorInterval the interval in milliseconds. Must greater than 0.
     */
    void setEvictorInterval(long evictorInterval) {
        // Zero is rejected as well as negatives, since Object.wait(0) would wait without timeout.
        if (evictorInterval <= 0) {
            throw new IllegalArgumentException("Interval must be positive (" + evictorInterval + ")");
        }

        synchronized (lock) {
            this.evictorInterval = evictorInterval;
            // Wakes the evictor so the new interval replaces the one it is currently waiting out.
            lock.notifyAll();
        }
    }
}
