package com.ixravio.system.instrument.logging;

import java.util.List;

/**
 * Manages a collection of delegate {@link ErrorReporterManager}s.
 */
final class MultiProviderErrorReporting extends ErrorReporterManager {
    /**
     * Manages a collection of delegate {@link ErrorReporter}s.
     */
    private static final class MultiProviderErrorReporter implements ErrorReporter {
        /**
         * The collection of delegate {@link ErrorReporter}.
         */
        private final ErrorReporter[] reporters;

        /**
         * Creates an instance of {@code MultiProviderErrorReporter}.
         * 
         * @param reporters The collection of delegate {@link ErrorReporter}s.
         */
        MultiProviderErrorReporter(ErrorReporter[] reporters) {
            // Only the manager builds this reporter, always with one reporter per delegate
            // manager, so the array is never null or empty.
            assert reporters != null;
            assert reporters.length != 0;

            this.reporters = reporters;
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link #report(String)} method of all its error reporters.
         * </p>
         */
        @Override
        public void report(String resourceKey) {
            // Delegates are called in manager order. An exception from one reporter stops the
            // loop, so the later reporters miss that report.
            for (ErrorReporter reporter : this.reporters) {
                reporter.report(resourceKey);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link #report(String,Object...)} method of all its error reporters.
         * </p>
         */
        @Override
        public void report(String resourceKey, Object... args) {
            for (ErrorReporter reporter : this.reporters) {
                // The same args array is handed to every delegate, so a change one delegate makes
                // to it is seen by the next.
                reporter.report(resourceKey, args);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link #report(String,Object[],Throwable)} method of all its error reporters.
         * </p>
         */
        @Deprecated
        @Override
        public void report(String resourceKey, Object[] args, Throwable t) {
            for (ErrorReporter reporter : this.reporters) {
                reporter.report(resourceKey, args, t);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link #report(String,Throwable)} method of all its error reporters.
         * </p>
         */
        @Override
        public void report(String resourceKey, Throwable t) {
            for (ErrorReporter reporter : this.reporters) {
                reporter.report(resourceKey, t);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link #report(String,Throwable,Object...)} method of all its error reporters.
         * </p>
         */
        @Override
        public void report(String resourceKey, Throwable t, Object... args) {

            for (ErrorReporter reporter : this.reporters) {
                reporter.report(resourceKey, t, args);
            }
        }
    }

    /**
     * The collection of delegate {@link ErrorReporterManager}s.
     */
    private final ErrorReporterManager[] managers;

    /**
     * Creates an instance of {@code MultiProviderErrorReporting}.
     * 
     * @param managers The collection of {@link ErrorReporterManager}s.
     */
    MultiProviderErrorReporting(List<? extends ErrorReporterManager> managers) {
        assert managers != null;
        assert managers.size() != 0;

        // The list is copied into an array, so later changes to the caller's list do not affect
        // which managers are used.
        this.managers = managers.toArray(new ErrorReporterManager[managers.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to that {@link #getErrorReporter(String)} method from all managers with the provided <code>name</code> parameter as the
     * category.
     * </p>
     * 
     * @param name {@inheritDoc}
     * @throws NullPointerException {@inheritDoc}
     * @return The error reporting instance.
     */
    @Override
    public ErrorReporter getErrorReporter(String name) {
        // A null name is rejected here, before any delegate sees it.
        if (name == null) {
            throw new NullPointerException(Messages.get("nullParameterName")); //$NON-NLS-1$
        }

        // A new composite is built on each call, so repeated calls with one name return different
        // wrapper objects.
        ErrorReporter[] reporters = new ErrorReporter[this.managers.length];
        for (int i = 0; i < this.managers.length; i++) {
            reporters[i] = this.managers[i].getErrorReporter(name);
        }

        return new MultiProviderErrorReporter(reporters);
    }
}
