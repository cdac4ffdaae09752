package com.ixravio.system.instrument.logging;

import java.util.List;

/**
 * Manages a collection of delegate {@link LoggerManager}s.
 */
final class MultiProviderLogging extends LoggerManager {
    /**
     * Manages a collection of delegate {@link Logger}s.
     */
    private static final class MultiProviderLogger implements Logger {
        /**
         * The collection of delegate {@link Logger}s.
         */
        private final Logger[] loggers;

        /**
         * Creates an instance of {@code MultiProviderLogger}.
         * 
         * @param loggers The collection of delegate {@link Logger}s which the class is delegating to.
         */
        MultiProviderLogger(Logger[] loggers) {
            // Only getLogger builds this logger, always with one logger per delegate manager, so
            // the array is never null or empty.
            assert loggers != null;
            assert loggers.length != 0;

            this.loggers = loggers;
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Logger#log(String)} method of all its loggers.
         * </p>
         */
        @Override
        public void log(String resourceKey) {
            // Loggers are called in manager order. An exception from one logger stops the loop, so
            // the rest do not log that message.
            for (Logger logger : this.loggers) {

                logger.log(resourceKey);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Logger#log(String,Object...)} method of all its loggers.
         * </p>
         */
        @Override
        public void log(String resourceKey, Object... args) {
            for (Logger logger : this.loggers) {
                // The same args array is passed to every delegate logger.
                logger.log(resourceKey, args);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Logger#log(String,Object[],Throwable)} method of all its loggers.
         * </p>
         */
        @Deprecated
        @Override
        public void log(String resourceKey, Object[] args, Throwable t) {
            for (Logger logger : this.loggers) {
                logger.log(resourceKey, args, t);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Logger#log(String,Throwable)} method of all its loggers.
         * </p>
         */
        @Override
        public void log(String resourceKey, Throwable t) {
            for (Logger logger : this.loggers) {
                logger.log(resourceKey, t);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Logger#log(String,Throwable,Object...)} method of all its loggers.
         * </p>
         */
        @Override
        public void log(String resourceKey, Throwable t, Object... args) {

            for (Logger logger : this.loggers) {
                logger.log(resourceKey, t, args);
            }
        }
    }

    /**
     * The collection of delegate {@link LoggerManager}s.
     */
    private final LoggerManager[] managers;

    /**
     * Creates an instance of {@code MultiProviderLogging}.
     * 
     * @param managers The collection of {@link LoggerManager}s.
     */
    MultiProviderLogging(List<? extends LoggerManager> managers) {
        assert managers != null;
        assert managers.size() != 0;

        // The list is copied into an array, so later changes to the caller's list do not affect
        // which managers are used.
        this.managers = managers.toArray(new LoggerManager[managers.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to that {@link #getLogger(String)} method from all managers with the provided <code>name</code> parameter as the category.
     * </p>
     * 
     * @param name {@inheritDoc}
     * @throws NullPointerException {@inheritDoc}
     * @return The logger instance.
     */
    @Override
    public Logger getLogger(String name) {
        // A null name fails fast, before any delegate manager is asked for a logger.
        if (name == null) {
            throw new NullPointerException(Messages.get("nullParameterName")); //$NON-NLS-1$
        }

        // A new composite is built on each call, with one slot per manager in registration order.
        Logger[] loggers = new Logger[this.managers.length];
        for (int i = 0; i < this.managers.length; i++) {
            loggers[i] = this.managers[i].getLogger(name);
        }

        return new MultiProviderLogger(loggers);
    }
}
