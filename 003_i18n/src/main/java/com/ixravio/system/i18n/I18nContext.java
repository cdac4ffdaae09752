package com.ixravio.system.i18n;

import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.lang.ClassAssistant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Provides global localization context variables bound to the current thread. The locale, time zone and class loader
 * are kept in thread local storage. When no thread local locale or time zone is set, the system defaults apply.
 * Registered change listeners are notified whenever the locale or time zone associations are changed.
 *
 */
public class I18nContext {

    /**
     * Stores locale information.
     */
    private static final ThreadLocal<Locale> tlsLocale = new ThreadLocal<Locale>();

    /**
     * Stores time-zone information.
     */
    private static final ThreadLocal<TimeZone> tlsTimeZone = new ThreadLocal<TimeZone>();

    /**
     * Stores class-loader information.
     */
    private static final ThreadLocal<ClassLoader> tlsClassLoader = new ThreadLocal<ClassLoader>();

    /**
     * Holds a reference to the listeners that receive state change notifications.
     */
    private static I18nContextChangeListener[] changeListeners;

    /**
     * Resolves all the change listeners.
     */
    static {
        // Cache a reference to a logger.
        final Logger logger = Logger.getLogger(I18nContext.class.getName());
        // Lookup the listeners.
        final Class<I18nContextChangeListener>[] serviceProviders = ServiceProviderLookupFacility.lookupServiceProviders(I18nContextChangeListener.class);
        // An empty lookup leaves changeListeners null, so every publish method returns early
        // instead of iterating an empty array.
        if (serviceProviders.length > 0) {
            logger.fine("There were " + serviceProviders.length + " I18nContextChangeListeners registered.");
            final List<I18nContextChangeListener> listeners = new ArrayList(serviceProviders.length);
            for (final Class<I18nContextChangeListener> clazz : serviceProviders) {
                // Providers that fail to construct yield null and are skipped, so one broken
                // listener class does not stop the others from registering.
                final I18nContextChangeListener listener = (I18nContextChangeListener) ClassAssistant.instantiateClassQuietly(clazz);
                logger.fine("Construction of " + clazz.getName() + " produced " + listener + '.');
                if (listener != null) {
                    listeners.add(listener);
                }
            }
            // When every provider failed to construct, the field stays null rather than an empty
            // array, matching the no-provider case.
            if (listeners.isEmpty()) {
                changeListeners = null;
            } else {
                // The array is built once during class initialization and never reassigned
                // afterwards, so the publish methods read it without locking.
                changeListeners = listeners.toArray(new I18nContextChangeListener[listeners.size() ]);
            }
        } else {
            changeListeners = null;
        }
    }

    /**
     * Publishes a locale change notification to all the listeners.
     *
     * @param  previousLocale is the thread local locale that existed prior to the change; it may be {@code null}.
     * @param  newLocale is the thread local locale to become effective after this change; it may be {@code null}.
     */
    private static void publishLocaleChange(final Locale previousLocale,
                                            final Locale newLocale) {
        // Listeners are called on the calling thread in lookup order; an exception from one
        // listener propagates and skips the rest.
        if (changeListeners == null) {
            return;
        }
        for (final I18nContextChangeListener element : changeListeners) {
            element.localeChanged(previousLocale, newLocale);
        }
    }

    /**
     * Broadcasts a system locale change to all the listeners.
     *
     * @param  previousLocale is the property value that existed prior to the change.
     * @param  newLocale is the property value to become effective after this change.
     */
    private static void publishSystemLocaleChange(final Locale previousLocale,
                                                  final Locale newLocale) {
        if (changeListeners == null) {
            return;
        }
        for (final I18nContextChangeListener element : changeListeners) {
            element.systemLocaleChanged(previousLocale, newLocale);
        }
    }

    /**
     * Publishes a time zone change notification to all the listeners.
     *
     * @param  previousTimeZone is the thread local time zone that existed prior to the change; it may be
     *         {@code null}.
     * @param  newTimeZone is the thread local time zone to become effective after this change; it may be {@code null}.
     */
    private static void publishTimeZoneChange(final TimeZone previousTimeZone,
                                              final TimeZone newTimeZone) {
        if (changeListeners == null) {
            return;
        }
        for (final I18nContextChangeListener element : changeListeners) {
            element.timeZoneChanged(previousTimeZone, newTimeZone);
        }
    }

    /**
     * Broadcasts a system time zone change to all the listeners.
     *
     * @param  previousTimeZone is the property value that existed prior to the change.
     * @param  newTimeZone is the property value to become effective after this change; it may be {@code null}.
     */
    private static void publishSystemTimeZoneChange(final TimeZone previousTimeZone,
                                                    final TimeZone newTimeZone) {
        if (changeListeners == null) {
            return;
        }
        for (final I18nContextChangeListener element : changeListeners) {
            element.systemTimeZoneChanged(previousTimeZone, newTimeZone);
        }
    }

    /**
     * Clears the current thread local variables for this context, so that the system defaults apply again.
     */
    public static void clearContext() {

        // Each setter publishes its own change notification, so clearing fires a locale and then a
        // time zone notification, even when nothing was set.
        setLocale(null);
        setTimeZone(null);
        setContextClassLoader(null);
    }

    /**
     * Associates the given locale to the current thread and marks it as the thread local locale.
     *
     * @param locale is taken as the new locale for the current thread; it may be set to {@code null} to remove and
     *        resign the locale thread variable.
     */
    public static void setLocale(final Locale locale) {

        final Locale oldLocale = tlsLocale.get();

        // Removing rather than setting null drops the thread's map entry; when both old and new
        // are null nothing is stored, yet listeners are still notified with (null, null).
        if (locale == null && oldLocale != null) {
            tlsLocale.remove();
        } else if (locale != null) {
            tlsLocale.set(locale);
        }

        // Listeners receive the thread local values, not the effective locale, so a null here
        // means the system default now applies.
        publishLocaleChange(oldLocale, locale);
    }

    /**
     * Returns the current locale.
     *
     * @return the this thread's current locale. If there is none, then returns the system locale.
     */
    public static Locale getLocale() {

        final Locale result = tlsLocale.get();
        // The fallback is read on every call, so a later setSystemLocale takes effect for threads
        // without their own locale.
        return result == null ? getSystemLocale() : result;
    }

    /**
     * Associates a new locale as the system locale. The change notification is immediately broadcasted to all the
     * listeners.
     *
     * @param  locale is the system locale.
     */
    public static void setSystemLocale(final Locale locale) {

        final Locale oldLocale = Locale.getDefault();
        // Locale.setDefault rejects null with a NullPointerException, in which case no
        // notification is published.
        Locale.setDefault(locale);
        publishSystemLocaleChange(oldLocale, locale);
    }

    /**
     * Gets the system locale value.
     *
     * @return the system locale.
     */
    public static Locale getSystemLocale() {
        return Locale.getDefault();
    }

    /**
     * Associates the given time zone with the current thread.
     *
     * @param timeZone is taken as the new time zone for the current thread; it may be set to {@code null} to remove and
     *        resign the time zone thread variable.
     */
    public static void setTimeZone(final TimeZone timeZone) {

        final TimeZone oldTimeZone = tlsTimeZone.get();

        // Same removal rule as setLocale: a null argument removes the entry and listeners see null
        // meaning "fall back to the system time zone".
        if (timeZone == null && oldTimeZone != null) {
            tlsTimeZone.remove();
        } else if (timeZone != null) {
            tlsTimeZone.set(timeZone);
        }

        publishTimeZoneChange(oldTimeZone, timeZone);
    }

    /**
     * Returns the current time zone.
     *
     * @return the this thread's current time zone. If there is none, then returns the system time zone.
     */
    public static TimeZone getTimeZone() {

        final TimeZone result = tlsTimeZone.get();
        return result == null ? getSystemTimeZone() : result;
    }

    /**
     * Associates a new time zone as the system time zone. The change notification is immediately broadcasted to all the
     * listeners.
     *
     * @param  timeZone is the system time zone; it may be {@code null}.
     */
    public static void setSystemTimeZone(final TimeZone timeZone) {

        final TimeZone oldTimeZone = TimeZone.getDefault();
        // TimeZone.setDefault accepts null, which resets the default to the platform's original
        // zone; listeners still receive null as the new value.
        TimeZone.setDefault(timeZone);
        publishSystemTimeZoneChange(oldTimeZone, timeZone);
    }

    /**
     * Gets the system time zone value.
     *
     * @return the system time zone.
     */
    public static TimeZone getSystemTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Associates the given class loader to the current thread and marks it as the thread's context class loader.
     *
     * @param  classLoader is taken as the new class loader for the current thread; it may be set to {@code null} to
     *         remove and resign the class loader thread variable.
     */
    public static void setContextClassLoader(final ClassLoader classLoader) {

        final ClassLoader oldClassLoader = tlsClassLoader.get();

        // Unlike the locale and time zone setters, class loader changes publish no notification.
        if (classLoader == null && oldClassLoader != null) {
            tlsClassLoader.remove();
        } else if (classLoader != null) {
            tlsClassLoader.set(classLoader);
        }
    }

    /**
     * Returns the current class loader.
     *
     * @return the this thread's current class loader. If there is none, then returns {@code null}.
     */
    public static ClassLoader getContextClassLoader() {

        // No fallback applies: null means no loader was associated with this thread.
        return tlsClassLoader.get();
    }

    /**
     * Not intended for instantiation.
     */
    private I18nContext() {
    }

}
