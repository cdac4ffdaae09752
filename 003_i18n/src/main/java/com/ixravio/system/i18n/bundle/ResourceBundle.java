package com.ixravio.system.i18n.bundle;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.standard.StandardBundle;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.collections.IteratorAssistant;
import com.ixravio.system.util.lang.ClassAssistant;

import java.text.Format;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a general custom {@code java.util.ResourceBundle}-implementation that is intended to provide flexibility in
 * resource bundle resolution, without impacting or breaking the API.
 *
 */
public abstract class ResourceBundle extends java.util.ResourceBundle {

    /**
     * Configurable to disable throwing of exceptions for missing resources.
     */
    private static final boolean DISABLE_EXCEPTIONS;

    /**
     * Explicitly resolve the system property once.
     */
    static {

        final String thisClass = ResourceBundle.class.getName();
        // Boolean.getBoolean reads the system property once at class load; changing the property
        // later has no effect.
        DISABLE_EXCEPTIONS = Boolean.getBoolean(thisClass + ".disableExceptions");
        if (DISABLE_EXCEPTIONS) {
            Logger.getLogger(thisClass).log(Level.CONFIG,
                                            "MissingResourceException throwing has been disabled.");
        }
    }

    /**
     * Adds a class to be skipped when inferring the caller from the stack.
     *
     * @param exclusion is a class to be excluded during walking through the stack.
     *
     * @see #handleGetObject(String)
     */
    public static void addInferredCallerExclusion(final Class<?> exclusion) {

        if (exclusion == null) {
            return;
        }
        // Null is ignored above because HashCodeComparator would fail on it during sorting and
        // searching.
        ClassLoaderAssistant.INSTANCE.addExclusion(exclusion);
    }

    /**
     * Adds a class whose subtypes are skipped when inferring the caller from the stack.
     *
     * @param exclusion is the instance-of class exclusion for inferred caller.
     *
     * @see #handleGetObject(String)
     */
    public static void addInferredCallerInstanceOfExclusion(final Class<?> exclusion) {

        if (exclusion == null) {
            return;
        }
        ClassLoaderAssistant.INSTANCE.addInstanceOfExclusion(exclusion);
    }

    /**
     * Infers the class loader of the caller by walking the class stack.
     */
    private static class ClassLoaderAssistant extends SecurityManager {

        /**
         * The exclusions are ready for reading or changing.
         */
        private static final int STATE_READY = 0;

        /**
         * Something is making changes to the underlying data.
         */
        private static final int STATE_LOADING = 1;

        /**
         * Something is reading the underlying data.
         */
        private static final int STATE_READING = 2;

        /**
         * The single instance.
         */
        static final ClassLoaderAssistant INSTANCE = new ClassLoaderAssistant();

        /**
         * Guards the exclusion data against any corruption for changes.
         */
        private int state = STATE_READY;

        /**
         * Keeps count to the readers.
         */
        private int readers = 0;

        /**
         * The classes excluded from being the inferred caller, sorted by hash code.
         */
        private Class<?>[] exclusions = new Class<?>[0];

        /**
         * The classes whose subtypes are excluded from being the inferred caller.
         */
        private Class<?>[] instanceOfExclusions = new Class<?>[3];

        {
            // These types are always skipped so the inferred caller is the code asking for a
            // resource, not the bundle or formatting machinery between it and this class.
            instanceOfExclusions[0] = ResourceBundle.class;
            instanceOfExclusions[1] = java.util.ResourceBundle.class;
            instanceOfExclusions[2] = Format.class;
        }

        /**
         * Hides the constructor.
         */
        private ClassLoaderAssistant() {
            super();
        }

        /**
         * Adds a class exclusion to the list of exclusions.
         *
         * @param clazz is the exclusion to add to the list.
         */
        void addExclusion(final Class<?> clazz) {

            // Wait for the ready state.
            synchronized (this) {
                // Writers wait until no reader or other writer is active; the copy is then built
                // outside the monitor so readers are blocked only for the swap.
                boolean interrupted = false;
                while (state != STATE_READY) {
                    try {
                        wait();
                    } catch (final InterruptedException exception) {
                        // Remember the interrupt and restore it once the wait is over.
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Move to loading state.
                state = STATE_LOADING;
            }

            // Add class as an exclusion.
            final Set<Class<?>> exclusionSet = new HashSet<Class<?>>();
            for (final Class<?> element : exclusions) {
                exclusionSet.add(element);
            }
            exclusionSet.add(clazz);
            final Class<?>[] newExclusions = exclusionSet.toArray(new Class<?>[exclusionSet.size()]);
            // Sorting by hash code is required for the binary search in exclude; entries with
            // equal hash codes but unequal classes compare as 1, so the order among them is not
            // stable.
            java.util.Arrays.sort(newExclusions, HashCodeComparator.INSTANCE);

            // Wake every thread.
            synchronized (this) {
                exclusions = newExclusions;
                state = STATE_READY;
                notifyAll();
            }
        }

        /**
         * Adds an <code>instanceof</code> class exclusion to the list of exclusions.
         *
         * @param clazz is the instance-of exclusion to add to the list.
         */
        void addInstanceOfExclusion(final Class<?> clazz) {

            // Wait for the ready state.
            synchronized (this) {
                boolean interrupted = false;
                while (state != STATE_READY) {
                    try {
                        wait();
                    } catch (final InterruptedException exception) {
                        // Remember the interrupt and restore it once the wait is over.
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Move to loading state.
                state = STATE_LOADING;
            }

            // Add class as an exclusion.
            final Set<Class<?>> instanceOfExclusionSet = new HashSet<Class<?>>();
            for (final Class<?> element : instanceOfExclusions) {
                instanceOfExclusionSet.add(element);
            }
            instanceOfExclusionSet.add(clazz);
            final Class<?>[] newExclusions = instanceOfExclusionSet.toArray(new Class<?>[instanceOfExclusionSet.size()]);

            // Wake every thread.
            synchronized (this) {
                instanceOfExclusions = newExclusions;
                state = STATE_READY;
                notifyAll();
            }
        }

        /**
         * Resolves the class loader of the first class on the stack that is not excluded.
         *
         * @return the inferred caller's class loader, or {@code null} if none was found.
         */
        ClassLoader getInferredCaller() {

            // Wait while the exclusions are being changed.
            synchronized (this) {
                // Readers wait only for a writer; several readers may be active at once, and the
                // last one to leave restores the ready state.
                boolean interrupted = false;
                while (state == STATE_LOADING) {
                    try {
                        wait();
                    } catch (final InterruptedException exception) {
                        // Remember the interrupt and restore it once the wait is over.
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Move to reading state.
                state = STATE_READING;
                readers++;
            }

            // Walk the stack
            try {
                final Class<?>[] classStack = getClassContext();
                // Index 0 is this class and index 1 is its caller inside the bundle, so the walk
                // starts at index 2.
                for (int i = 2; i < classStack.length; i++) {
                    final Class<?> clazz = classStack[i];
                    if (exclude(clazz)) {
                        continue;
                    }
                    // The first class that is not excluded decides the loader; a null result also
                    // occurs when that class came from the bootstrap loader.
                    return clazz.getClassLoader();
                }
                return null;
            } finally {
                // Wake Others
                synchronized (this) {
                    // Decrementing in finally keeps the reader count balanced even if the stack
                    // walk throws, so writers are not blocked forever.
                    if (--readers == 0) {
                        state = STATE_READY;
                        notifyAll();
                    }
                }
            }
        }

        /**
         * Resolves whether the given class is to be excluded as the inferred caller or not.
         *
         * @param  clazz is the class to check.
         *
         * @return the result of the check. A value of {@code true} means exclude and {@code false} means accept.
         */
        private boolean exclude(final Class<?> clazz) {

            for (final Class<?> element : instanceOfExclusions) {
                if (element.isAssignableFrom(clazz)) {
                    return true;
                }
            }
            // Binary search requires exclusions to be sorted by HashCodeComparator, which
            // addExclusion does on every change.
            if (java.util.Arrays.binarySearch(exclusions,
                                              clazz,
                                              HashCodeComparator.INSTANCE) >= 0) {
                return true;
            }
            return false;
        }

    }

    /**
     * Provides a comparator ordering objects by their hash codes.
     */
    private static class HashCodeComparator implements Comparator<Object> {

        /**
         * The shared instance.
         */
        static final Comparator<Object> INSTANCE = new HashCodeComparator();

        /**
         * Hides the constructor.
         */
        private HashCodeComparator() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(final Object lhs,
                           final Object rhs) {

            final int lhsHashCode = lhs.hashCode();
            final int rhsHashCode = rhs.hashCode();
            if (lhsHashCode < rhsHashCode) {
                return -1;
            }
            if (lhsHashCode > rhsHashCode) {
                return 1;
            }
            // Equal hash codes with unequal objects return 1 so distinct classes are never treated
            // as the same entry.
            return lhs.equals(rhs) ? 0 : 1;
        }

    }

    /**
     * The locale associated with this bundle.
     */
    private final Locale locale;

    /**
     * A possible non-{@code null} reference provided by the service-loader. It takes precedence over the standard
     * bundle when resolving resources.
     *
     * @see #ResourceBundle(Locale)
     * @see #getKeys()
     */
    private Bundle bundle;

    /**
     * The standard bundle consulted after the service-loaded bundle.
     */
    private Bundle standardBundle;


    /**
     * Creates the bundle instance for the given locale.
     *
     * @param locale is the locale to be associated with this instance; it may be {@code null}.
     */
    public ResourceBundle(final Locale locale) {
        super();

        // Copy locale.
        this.locale = locale;
        // Lookup Service-Loaded Bundle.
        final Class<Bundle>[] serviceProviders = ServiceProviderLookupFacility.lookupServiceProviders(Bundle.class);
        if (serviceProviders.length > 0) {
            for (final Class<Bundle> element : serviceProviders) {
                // Only the first provider that can be constructed is used; later providers are
                // ignored even if they would also construct.
                bundle = (Bundle) ClassAssistant.instantiateClassQuietly(element);
                if (bundle != null) {
                    break;
                }
            }
        }
        // Init Service-Loaded Bundle.
        if (bundle != null) {
            // init is called only after a successful construction, so bundle is either null or
            // initialized with this locale.
            bundle.init(this.locale);
        }
        standardBundle = new StandardBundle();
        standardBundle.init(this.locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object handleGetObject(final String key) {

        if (key == null) {
            throw new NullPointerException("The key parameter is null.");
        }

        final ClassLoader ctxClassLoader = I18nContext.getContextClassLoader();
        // A loader is inferred only when the thread has none, so an explicitly set context loader
        // is left untouched.
        if (ctxClassLoader == null) {
            I18nContext.setContextClassLoader(ClassLoaderAssistant.INSTANCE.getInferredCaller());
        }

        try {
            return handleGetObjectImpl(key);
        } finally {
            // Only a loader this call inferred is cleared, so the thread's state after the call
            // matches its state before.
            if (ctxClassLoader == null) {
                I18nContext.setContextClassLoader(null);
            }
        }
    }

    /**
     * Provide a simplified context for resolving resources.
     *
     * @param key is the resource name.
     *
     * @return the resource contained in the bundle. If none is found, then the '!'-enclosed key is returned when
     *         exceptions are disabled, otherwise {@code null}.
     */
    private Object handleGetObjectImpl(final String key) {

        assert key != null;

        Object object = null;

        // The service-loaded bundle is consulted first, so its values override the standard bundle
        // for the same key.
        if (bundle != null) {
            object = bundle.getObject(key);
            if (object != null) {
                return object;
            }
        }

        object = standardBundle.getObject(key);
        if (object != null) {
            return object;
        }

        /*
         * Log a message when debugging is enabled.
         */
        final Logger logger = Logger.getLogger(getClass().getName());
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE,
                       "MISSING RESOURCE: key = [{0}], locale = [{1}]",
                       new Object[]{key, locale});
        }

        /*
         * Return '!'-enclosed key, otherwise null.
         */
        if (DISABLE_EXCEPTIONS) {
            // With exceptions disabled a missing key yields, for example, "!title!" for key
            // "title"; returning null instead lets getObject throw MissingResourceException.
            return '!' + key + '!';
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<String> getKeys() {

        /*
         * Collect the keys of the standard bundle and the service-loaded bundle.
         */
        final Set<String> keys = new ArraySet<String>(25);
        // Keys from both bundles are merged into a set, so a key present in both appears once.
        keys.addAll(standardBundle.getKeys());
        if (bundle != null) {
            keys.addAll(bundle.getKeys());
        }

        return IteratorAssistant.toEnumeration(keys.iterator());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Locale getLocale() {
        return locale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "ResourceBundle[locale=" + locale + ']';
    }

}
