package com.ixravio.system.instrument.logging;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages a collection of delegate {@link TracerManager}s.
 */
final class MultiProviderTracing extends TracerManager implements TracingMBean {
    /**
     * Manages a collection of delegate {@link Tracer}s.
     */
    private static final class MultiProviderTracer implements Tracer {
        /**
         * The collection of delegate {@link Tracer}.
         */
        private final Tracer[] tracers;

        /**
         * Creates an instance of {@code MultiProviderTracer}.
         * 
         * @param tracers The collection of delegate {@link Tracer}s which the class is delegating.
         */
        MultiProviderTracer(Tracer[] tracers) {
            // Only getTracer builds this tracer, always with one tracer per delegate manager, so
            // the array is never null or empty.
            assert tracers != null;
            assert tracers.length != 0;

            this.tracers = tracers;
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Tracer#isEnabled()} method of its tracers and is true if any of them is enabled.
         * </p>
         */
        @Override
        public boolean isEnabled() {
            // The result is true if any one tracer is enabled. The loop stops at the first enabled
            // tracer, so the tracers after it are not asked.
            for (Tracer tracer : this.tracers) {
                if (tracer.isEnabled()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Tracer#trace(String)} method of all its tracers.
         * </p>
         */
        @Override
        public void trace(String resourceKey) {
            // Each tracer is called even if it is disabled; whether to skip output is left to that
            // tracer.
            for (Tracer tracer : this.tracers) {
                tracer.trace(resourceKey);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Tracer#trace(String,Object...)} method of all its tracers.
         * </p>
         */
        @Override
        public void trace(String resourceKey, Object... args) {
            for (Tracer tracer : this.tracers) {
                tracer.trace(resourceKey, args);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Tracer#trace(String,Object[],Throwable)} method of all its tracers.
         * </p>
         */
        @Deprecated
        @Override
        public void trace(String resourceKey, Object[] args, Throwable t) {
            for (Tracer tracer : this.tracers) {
                tracer.trace(resourceKey, args, t);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Tracer#trace(String,Throwable)} method of all its tracers.
         * </p>
         */
        @Override
        public void trace(String resourceKey, Throwable t) {
            for (Tracer tracer : this.tracers) {
                tracer.trace(resourceKey, t);
            }
        }

        /**
         * {@inheritDoc}
         * 
         * <p>
         * This method delegates to the {@link Tracer#trace(String,Throwable,Object...)} method of all its tracers.
         * </p>
         */
        @Override
        public void trace(String resourceKey, Throwable t, Object... args) {
            for (Tracer tracer : this.tracers) {
                tracer.trace(resourceKey, t, args);
            }
        }
    }

    /**
     * The collection of delegate {@link TracerManager}s.
     */
    private final TracerManager[] managers;

    /**
     * Creates an instance of {@code MultiProviderTracing}.
     * 
     * @param managers The collection of {@link TracerManager}s.
     */
    MultiProviderTracing(List<? extends TracerManager> managers) {
        assert managers != null;
        assert managers.size() != 0;

        // The list is copied into an array, so later changes to the caller's list do not affect
        // which managers are used.
        this.managers = managers.toArray(new TracerManager[managers.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to the {@link #getTracer(String)} method from all managers with the provided <code>name</code> parameter as the category.
     * </p>
     * 
     * @param name {@inheritDoc}
     * @throws NullPointerException {@inheritDoc}
     * @return The tracer instance.
     */
    @Override
    public Tracer getTracer(String name) {
        // A null name fails fast, before any delegate manager is asked for a tracer.
        if (name == null) {
            throw new NullPointerException(Messages.get("nullParameterName")); //$NON-NLS-1$
        }

        Tracer[] tracers = new Tracer[this.managers.length];
        for (int i = 0; i < this.managers.length; i++) {
            tracers[i] = this.managers[i].getTracer(name);
        }

        return new MultiProviderTracer(tracers);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Returns this instance, which delegates to the MBeans of all the managers.
     * </p>
     * 
     * @return {@inheritDoc}
     */
    @Override
    public TracingMBean getTracingMBean() {
        // This object is itself the MBean, so enable and disable calls reach every delegate
        // manager's MBean.
        return this;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to the enable method of all the managers.
     * </p>
     */
    @Override
    public void enableTracers(String category) {
        for (TracerManager m : this.managers) {
            // The category is passed on unchanged; an exception from one manager leaves the later
            // managers unchanged.
            m.getTracingMBean().enableTracers(category);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to the disable method of all the managers.
     * </p>
     */
    @Override
    public void disableTracers(String category) {
        for (TracerManager m : this.managers) {
            m.getTracingMBean().disableTracers(category);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to the query method of all the managers.
     * </p>
     * <p>
     * The collection of categories will be de-duplicated.
     * </p>
     */
    @Override
    public String[] getTracerNames() {
        // A category reported by several managers appears once. A HashSet keeps no order, so the
        // returned order is undefined.
        Set<String> result = new HashSet<String>();
        for (TracerManager m : this.managers) {
            String[] tn = m.getTracingMBean().getTracerNames();
            for (String n : tn) {
                result.add(n);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This method delegates to the query method of all the managers.
     * </p>
     * <p>
     * The collection of categories will be de-duplicated.
     * </p>
     */
    @Override
    public String[] getEnabledTracerNames() {
        // Names are de-duplicated in the same way. A name counts as enabled if any one manager
        // reports it as enabled.
        Set<String> result = new HashSet<String>();
        for (TracerManager m : this.managers) {
            String[] tn = m.getTracingMBean().getEnabledTracerNames();
            for (String n : tn) {
                result.add(n);
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
