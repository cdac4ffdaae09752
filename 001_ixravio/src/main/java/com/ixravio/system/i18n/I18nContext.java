package com.ixravio.system.i18n;

import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.lang.ClassAssistant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Provides access to the current internationalization (i18n) context (general locale and time zone).
 * Also provides static methods to change the base context settings (default locale and default time zone).
 * By default, the <i>current</i> locale and time zone will use the <i>default</i> locale and time zone as 
 * defined by {@link Locale#getDefault()} and {@link TimeZone#getDefault()}. However, these settings can be 
 * thread-specific via the various set* methods for this class. The general idea is that when a thread 
 * uses the set* methods to change the <i>current</i> locale or time zone, it will not override the 
 * <i>default</i> locale. This class will correctly retrieve the <i>current</i> locale for a thread 
 * based on a fallback mechanism.
 * @see Locale#getDefault()
 * @see TimeZone#getDefault()
 * 
 */
public class I18nContext {
    private static final ThreadLocal<Locale> tlsLocale = new ThreadLocal<Locale>();
    private static final ThreadLocal<TimeZone> tlsTimeZone = new ThreadLocal<TimeZone>();
    private static final ThreadLocal<ClassLoader> tlsClassLoader = new ThreadLocal<ClassLoader>();
    
    /**
     * This stays null when no listener could be constructed, so the publish methods can skip with
     * a single check; it is written only in the static block.
     */
    private static I18nContextChangeListener[] changeListeners;
    
    static {
        Logger logger = Logger.getLogger(I18nContext.class.getName());
        // Listeners are discovered once at class load, so providers added later are never picked
        // up.
        Class<I18nContextChangeListener>[] listenerProviders = ServiceProviderLookupFacility.lookupServiceProviders(I18nContextChangeListener.class);
        
        if (listenerProviders.length > 0) {
            logger.fine("There were " + listenerProviders.length + " " + I18nContextChangeListener.class.getSimpleName() + "s registered.");
            
            List<I18nContextChangeListener> listeners = new ArrayList<I18nContextChangeListener>(listenerProviders.length);
            for (Class<I18nContextChangeListener> clazz : listenerProviders) {
                // Construction failures yield null and are only logged at fine level, so a broken
                // provider is dropped without stopping the rest.
                I18nContextChangeListener instance = ClassAssistant.instantiateClassQuietly(clazz);
                logger.fine("Construction of " + clazz.getName() + " produced " + instance + ".");
                if (instance != null) {
                    listeners.add(instance);
                }
            }
            
            if (listeners.isEmpty()) {
                changeListeners = null;
            } else {
                changeListeners = listeners.toArray(new I18nContextChangeListener[listeners.size()]);
            }
        } else {
            changeListeners = null;
        }
    }
    
    /**
     * Listeners run on the calling thread in discovery order, and an exception from one skips the
     * remaining listeners.
     */
    private static void publishLocaleChange(Locale previous, Locale next) {
        if (changeListeners == null) {
            return;
        }
        for (I18nContextChangeListener element : changeListeners) {
            element.localeChanged(previous, next);
        }
    }
    
    private static void publishSystemLocaleChange(Locale previous, Locale next) {
        if (changeListeners == null) {
            return;
        }
        for (I18nContextChangeListener element : changeListeners) {
            element.systemLocaleChanged(previous, next);
        }        
    }
    
    private static void publishTimeZoneChange(TimeZone previous, TimeZone next) {
        if (changeListeners == null) {
            return;
        }
        for (I18nContextChangeListener element : changeListeners) {
            element.timeZoneChanged(previous, next);
        }
    }
    
    private static void publishSystemTimeZoneChange(TimeZone previous, TimeZone next) {
        if (changeListeners == null) {
            return;
        }
        for (I18nContextChangeListener element : changeListeners) {
            element.systemTimeZoneChanged(previous, next);
        }
    }
    
    /**
     * Prevent construction by others.
     */
    private I18nContext() {}
    
    /**
     * Clears the i18n context settings for the current thread. {@link #getLocale()} and {@link #getTimeZone()}
     *  will fall back to the default locale/time zone after calling this method.
     */
    public static void clearContext() {
        // This also resets the class loader, which publishes no change event.
        setLocale(null);
        setTimeZone(null);
        setContextClassLoader(null);
    }
    
    /**
     * Sets the current locale for this thread. If the locale argument is null, the locale will
     * be cleared for this thread and {@link #getLocale()} will fall back to the default locale.
     * @param locale the locale to activate for this thread
     */
    public static void setLocale(Locale locale) {
        Locale current = tlsLocale.get();
        
        // remove() is called only when a value exists, but the change is published even when
        // nothing changed, e.g. null to null.
        if (locale == null && current != null) {
            tlsLocale.remove();
        } else if (locale != null) {
            tlsLocale.set(locale);
        }
        
        // The new value is reported as passed in, so listeners may see null meaning the thread now
        // falls back to the system default.
        publishLocaleChange(current, locale);
    }
    
    /**
     * Gets the current locale for this thread.
     * @return the current locale for this thread; if none was set for the thread, then the
     * default locale will be returned
     */
    public static Locale getLocale() {
        Locale current = tlsLocale.get();
        
        // The fallback is read on every call, so a later change to the system default is seen by
        // threads without their own locale.
        return current == null ? getSystemLocale() : current;
    }
    
    /**
     * Sets the default locale for the entire system (this changes the default locale for the JVM).
     * @param locale the locale to make the default locale for the system
     */
    public static void setSystemLocale(Locale locale) {
        Locale previous = Locale.getDefault();
        // This affects every thread that has no locale of its own.
        Locale.setDefault(locale);
        
        publishSystemLocaleChange(previous, locale);
    }
    
    /**
     * Gets the default locale for the entire system (this is obtained from the JVM).
     * @return the default locale for the system
     */
    public static Locale getSystemLocale() {
        return Locale.getDefault();
    }
    
    /**
     * Sets the current time zone for this thread. If the time zone argument is null, the time zone will
     * be cleared for this thread and {@link #getTimeZone()} will fall back to the default time zone.
     * @param timeZone the time zone to activate for this thread
     */
    public static void setTimeZone(TimeZone timeZone) {
        TimeZone current = tlsTimeZone.get();
        
        // remove() is called only when a value exists, but the change is published even when
        // nothing changed, e.g. null to null.
        if (timeZone == null && current != null) {
            tlsTimeZone.remove();
        } else if (timeZone != null) {
            tlsTimeZone.set(timeZone);
        }
        
        publishTimeZoneChange(current, timeZone);
    }
    
    /**
     * Gets the current time zone for this thread.
     * @return the current time zone for this thread; if none was set for the thread, then the
     * default time zone will be returned
     */
    public static TimeZone getTimeZone() {
        TimeZone current = tlsTimeZone.get();
        
        // The fallback is read on every call, so a later change to the system default is seen by
        // threads without their own time zone.
        return current == null ? getSystemTimeZone() : current;
    }
    
    /**
     * Sets the default time zone for the entire system (this changes the default time zone for the JVM).
     * @param timeZone the time zone to make the default time zone for the system
     */
    public static void setSystemTimeZone(TimeZone timeZone) {
        TimeZone previous = TimeZone.getDefault();
        // This affects every thread that has no time zone of its own.
        TimeZone.setDefault(timeZone);
        
        publishSystemTimeZoneChange(previous, timeZone);
    }
    
    /**
     * Gets the default time zone for the entire system (this is obtained from the JVM).
     * @return the default time zone for the system
     */
    public static TimeZone getSystemTimeZone() {
        return TimeZone.getDefault();
    }
    
    /**
     * Sets the current context class loader for this thread. If the class loader argument is null, the
     * class loader will be cleared for this thread and {@link #getContextClassLoader()} will return null.
     * @param classLoader the class loader to activate for this thread
     */
    public static void setContextClassLoader(ClassLoader classLoader) {
        // Unlike locale and time zone, this has no fallback and no listener notification; it is
        // independent of Thread.getContextClassLoader().
        ClassLoader current = tlsClassLoader.get();
        
        if (classLoader == null && current != null) {
            tlsClassLoader.remove();
        } else if (classLoader != null) {
            tlsClassLoader.set(classLoader);
        }
    }
    
    /**
     * Gets the current context class loader for this thread.
     * @return the current context class loader for this thread; if none was set for the thread, then
     * null will be returned
     */
    public static ClassLoader getContextClassLoader() {
        return tlsClassLoader.get();
    }
}
