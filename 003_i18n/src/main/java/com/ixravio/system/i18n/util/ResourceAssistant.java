package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.ResourceBundle;
import com.ixravio.system.i18n.bundle.ResourceBundleFactory;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Assistant to make getting a localized String resource easier.
 * 
 */
public class ResourceAssistant {
    static {
        // Registered so that ResourceBundle skips this class when it infers the calling class.
        ResourceBundle.addInferredCallerExclusion(ResourceAssistant.class);
    }

    /**
     * Gets a string from the bundle chain based on the inferred caller class and the given sub-key. Uses the Locale found
     * in the context.
     * 
     * @param subKey
     * @return
     */
    public static String getString(String subKey) {
        return getString(subKey, I18nContext.getLocale());
    }

    /**
     * Gets a string from the bundle chain based on the inferred caller class and the given sub-key. Uses the Locale given
     * in the call.
     * 
     * @param subKey
     * @param locale
     * @return
     */
    public static String getString(String subKey, Locale locale) {
        // The bundle depends only on the locale; the sub-key alone is the lookup key here.
        java.util.ResourceBundle rb = ResourceBundleFactory.getBundle(locale);

        try {
            return rb.getString(subKey);
        } catch (MissingResourceException mre) {
            // A missing key returns null instead of throwing, so callers must check for null.
            return null;
        }
    }

    /**
     * Gets a string from the bundle chain based on the given class and the given sub-key. Uses the Locale found in the
     * context.
     * 
     * @param clazz
     * @param subKey
     * @return
     */
    public static String getString(Class<?> clazz, String subKey) {
        return getString(clazz, subKey, I18nContext.getLocale());
    }

    /**
     * Gets a string from the bundle chain based on the given class and the given sub-key. Uses the Locale given in the call.
     * 
     * @param clazz
     * @param subKey
     * @param locale
     * @return
     */
    public static String getString(Class<?> clazz, String subKey, Locale locale) {
        // The key is the fully qualified class name, a dot, then the sub-key, for example
        // com.x.Foo.title.
        return getString(clazz.getName() + "." + subKey, locale);
    }

    private ResourceAssistant() {
        // not to be used
    }
}
