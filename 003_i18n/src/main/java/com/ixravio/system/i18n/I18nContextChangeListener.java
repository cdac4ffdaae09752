package com.ixravio.system.i18n;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Defines the interface for listening to property changes associated with the {@link I18nContext}-class. This interface
 * should be registered via the JRE service provider technology.
 *
 */
public interface I18nContextChangeListener {

    /**
     * A thread local locale update notification. This is invoked by the thread that made the change. To ensure the
     * behaviour of this method is consistent, implementers should work directly off the arguments and not rely on the
     * locale resolved via {@link I18nContext}.
     *
     * @param  previousLocale is the locale value that existed prior to the change; it may be {@code null}.
     * @param  newLocale is the locale associated as a result of the change; it may be {@code null}.
     */
    void localeChanged(final Locale previousLocale,
                       final Locale newLocale);

    /**
     * A thread local time zone update notification. This is invoked by the thread that made the change. To ensure the
     * behaviour of this method is consistent, implementers should work directly off the arguments and not rely on the
     * time zone resolved via {@link I18nContext}.
     *
     * @param  previousTimeZone is the time zone value that existed prior to the change; it may be {@code null}.
     * @param  newTimeZone is the time zone associated as a result of the change; it may be {@code null}.
     */
    void timeZoneChanged(final TimeZone previousTimeZone,
                         final TimeZone newTimeZone);

    /**
     * A system locale update notification. This is invoked after the update of the system locale has already been
     * performed by {@link I18nContext#setSystemLocale(Locale)}.
     *
     * @param  oldSystemLocale is the locale property value that existed prior to the change.
     * @param  newSystemLocale is the locale property value associated as a result of the change.
     */
    void systemLocaleChanged(final Locale oldSystemLocale,
                             final Locale newSystemLocale);

    /**
     * A system time zone update notification. This is invoked after the update of the system time zone has already
     * been performed by {@link I18nContext#setSystemTimeZone(TimeZone)}.
     *
     * @param oldSystemTimeZone is the time zone property value that existed prior to the change.
     * @param newSystemTimeZone is the time zone property value associated as a result of the change; it may be {@code
     *                          null}.
     */
    void systemTimeZoneChanged(final TimeZone oldSystemTimeZone,
                               final TimeZone newSystemTimeZone);
}
