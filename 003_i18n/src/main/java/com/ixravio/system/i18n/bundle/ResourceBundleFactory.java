package com.ixravio.system.i18n.bundle;

import com.ixravio.system.i18n.I18nContext;

import java.util.Locale;

/**
 * Provides a central factory method for obtaining resource bundles.
 */
public class ResourceBundleFactory {

    /**
     * Provides the resource bundle for the current context locale.
     *
     * @return the resource bundle.
     *
     * @see    I18nContext#getLocale()
     * @see    java.util.ResourceBundle#getBundle(String,Locale)
     */
    public static java.util.ResourceBundle getBundle() {

        // The locale is resolved at call time, so it follows the calling thread's locale or else
        // the current system default.
        return getBundle(I18nContext.getLocale());
    }

    /**
     * Provides the resource bundle for the given locale.
     *
     * @param  locale is the localization to be applied to the bundle.
     *
     * @return the resource bundle.
     *
     * @see    java.util.ResourceBundle#getBundle(String,Locale)
     */
    public static java.util.ResourceBundle getBundle(final Locale locale) {

        // java.util.ResourceBundle.getBundle caches bundles per base name and locale, so repeated
        // calls reuse instances instead of constructing new ones.
        return java.util.ResourceBundle.getBundle(com.ixravio.system.i18n.bundle.locales.ResourceBundle.BASE_NAME,
                                                  locale);
    }

    /**
     * Not intended for instantiation.
     */
    private ResourceBundleFactory() {
    }

}
