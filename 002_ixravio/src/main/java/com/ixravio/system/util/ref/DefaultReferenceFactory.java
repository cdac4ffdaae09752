package com.ixravio.system.util.ref;

import com.ixravio.system.concurrent.ManagedExecutors;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the basic implementation of the {@link ReferenceFactory}.
 * <p>
 * The {@link ReferenceDisposer} disposal occurs within a {@link ScheduledExecutorService}. The default service runs
 * disposal tasks for a limited amount of time per run.
 */
final class DefaultReferenceFactory extends ReferenceFactory {

    /**
     * The prefix for all the properties and messages used by this class.
     */
    static final String LOGGER_PREFIX = DefaultReferenceFactory.class.getName();

    /**
     * The maximum amount of time to spend running disposal tasks.
     */
    static long EXPUNGER_TASK_RUN_TIME = 15000L;

    /**
     * The queue to which references are enqueued when they are cleared.
     */
    private final ReferenceQueue<Object> queue;

    /**
     * The runnable that handles expunging disposed references.
     */
    private final Expunger expunger;

    /**
     * Constructs a new {@link DefaultReferenceFactory}.
     */
    DefaultReferenceFactory() {
        // The default executor uses a single daemon thread, so disposers run one at a time and
        // never keep the JVM alive.
        this(ManagedExecutors.newDaemonSingleThreadScheduledExecutor(DefaultReferenceFactory.class.getName()));
    }

    /**
     * Constructs a new {@link DefaultReferenceFactory}.
     * 
     * @param expungerExecutor
     *            The {@link ScheduledExecutorService} to use for expunging disposed references. It will run tasks
     *            during an intermittent time period.
     */
    DefaultReferenceFactory(ScheduledExecutorService expungerExecutor) {
        // The assertion checks only when assertions are enabled. Otherwise a null executor fails
        // later, on the first isActive call.
        assert expungerExecutor != null;
        queue = new ReferenceQueue<Object>();
        expunger = new Expunger(queue, expungerExecutor);
    }

    @Override
    public <T> SoftReference<T>
            newSoftReference(T referent, ReferenceDisposer<T> disposer) {
        // The expunger is started lazily on the first disposable reference. Once its executor is
        // shut down, a plain reference without a queue is returned, so the disposer is silently
        // never run rather than enqueued onto a queue nobody drains.
        if (disposer != null && expunger.isActive()) {
            return new DisposableSoftReference<T>(referent, queue, disposer);
        } else {
            return new SoftReference<T>(referent);
        }
    }

    @Override
    public <T> WeakReference<T>
            newWeakReference(T referent, ReferenceDisposer<T> disposer) {
        if (disposer != null && expunger.isActive()) {
            return new DisposableWeakReference<T>(referent, queue, disposer);
        } else {
            return new WeakReference<T>(referent);
        }
    }

    @Override
    public <T> PhantomReference<T>
            newPhantomReference(T referent, ReferenceDisposer<T> disposer) {
        if (disposer != null && expunger.isActive()) {
            return new DisposablePhantomReference<T>(referent, queue, disposer);
        } else {
            // A phantom reference with no queue can never be observed as cleared, so with no
            // disposer it only serves to hold an identity.
            return new PhantomReference<T>(referent, null);
        }
    }

    /**
     * An interface representing a reference that can be disposed (i.e., runs a {@link ReferenceDisposer}).
     */
    private interface DisposableReference {

        /**
         * Disposes this reference.
         */
        void dispose();
    }

    /**
     * A specialized {@link SoftReference} that can dispose itself.
     */
    private static class DisposableSoftReference<T> extends SoftReference<T> implements DisposableReference {

        /**
         * The disposer to use.
         */
        private final ReferenceDisposer<T> disposer;

        /**
         * Constructs a new {@link DisposableSoftReference}.
         * 
         * @param referent
         *            The referent object.
         * @param queue
         *            The queue for enqueueing.
         * @param disposer
         *            The disposer.
         */
        DisposableSoftReference(T referent, ReferenceQueue<? super T> queue, ReferenceDisposer<T> disposer) {
            super(referent, queue);
            this.disposer = disposer;
        }

        @Override
        public void dispose() {
            // The reference passes itself, so the disposer receives the cleared reference and
            // never the referent.
            disposer.dispose(this);
        }
    }

    /**
     * A specialized {@link WeakReference} that can dispose itself.
     */
    private static class DisposableWeakReference<T> extends WeakReference<T> implements DisposableReference {

        /**
         * The disposer to use.
         */
        private final ReferenceDisposer<T> disposer;

        /**
         * Constructs a new {@link DisposableWeakReference}.
         * 
         * @param referent
         *            The referent object.
         * @param queue
         *            The queue for enqueueing.
         * @param disposer
         *            The disposer.
         */
        DisposableWeakReference(T referent, ReferenceQueue<? super T> queue, ReferenceDisposer<T> disposer) {
            super(referent, queue);
            this.disposer = disposer;
        }

        @Override
        public void dispose() {
            disposer.dispose(this);
        }
    }

    /**
     * A specialized {@link PhantomReference} that can dispose itself.
     */
    private static class DisposablePhantomReference<T> extends PhantomReference<T> implements DisposableReference {

        /**
         * The disposer to use.
         */
        private final ReferenceDisposer<T> disposer;

        /**
         * Constructs a new {@link DisposablePhantomReference}.
         * 
         * @param referent
         *            The referent object.
         * @param queue
         *            The queue for enqueueing.
         * @param disposer
         *            The disposer.
         */
        DisposablePhantomReference(T referent, ReferenceQueue<? super T> queue, ReferenceDisposer<T> disposer) {
            super(referent, queue);
            this.disposer = disposer;
        }

        @Override
        public void dispose() {
            disposer.dispose(this);
        }
    }

    /**
     * A task that disposes references that have been cleared.
     */
    private static final class Expunger implements Runnable {

        /**
         * The reference queue to poll.
         */
        private final ReferenceQueue<?> disposables;

        /**
         * The executor service to use for scheduling the execution of the task.
         */
        private final ScheduledExecutorService executorService;

        /**
         * Whether the task has been submitted.
         */
        private volatile boolean submittedTask;

        private final Logger logger = Logger.getLogger(LOGGER_PREFIX);

        /**
         * Constructs a new {@link Expunger}.
         * 
         * @param disposables
         *            The reference queue to poll.
         * @param executorService
         *            The executor service to use for scheduling the execution of the task.
         */
        Expunger(ReferenceQueue<?> disposables, ScheduledExecutorService executorService) {
            assert disposables != null;
            assert executorService != null;
            this.disposables = disposables;
            this.executorService = executorService;
        }

        /**
         * Checks the state of this task, and submits the task if necessary.
         * 
         * @return Whether this task is active.
         */
        boolean isActive() {
            if (executorService.isShutdown()) {
                return false;
            }
            if (!submittedTask) {
                synchronized (this) {
                    if (!submittedTask) {
                        // A one-nanosecond fixed delay reschedules the task right after each run
                        // returns. Each run blocks on the queue for up to EXPUNGER_TASK_RUN_TIME,
                        // so the executor thread is not spinning. It is scheduled at most once,
                        // guarded by double-checked locking on the volatile flag.
                        executorService.scheduleWithFixedDelay(this, 0, 1, TimeUnit.NANOSECONDS);
                        // The flag is set only after scheduling succeeds, so a rejected schedule
                        // leaves it false and a later call tries again.
                        submittedTask = true;
                        logger.log(Level.FINE, "Expunger task has been submitted");
                    }
                }
            }
            return true;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            while (!Thread.interrupted()) {
                // With the default 15000 ms and 4000 ms already spent, 11000 ms remain for this
                // run before it returns to the scheduler.
                long remainingTime = EXPUNGER_TASK_RUN_TIME - System.currentTimeMillis() + startTime;
                if (remainingTime <= 0L) {
                    break;
                }
                try {
                    // The wait is never shorter than one second, so a run that has little time
                    // left can overshoot its budget by up to a second. The cast holds because only
                    // the Disposable* classes are created with this queue.
                    DisposableReference ref = (DisposableReference) disposables.remove(Math.max(1000, remainingTime));
                    if (ref != null) {
                        // A failing disposer is logged and skipped, so one bad disposer neither
                        // ends the run nor cancels the periodic task.
                        try {
                            ref.dispose();
                        } catch (Throwable e) {
                            logger.log(Level.SEVERE, Messages.get(LOGGER_PREFIX + ".error_disposing"), e);
                        }
                    }
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }
}
