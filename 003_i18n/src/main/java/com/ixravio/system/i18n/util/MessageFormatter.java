package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.ResourceBundle;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * <p>Commonly used class for handling formatting of messages</p>
 * <p>This class builds on {@link MessageFormat} by
 * using the state of the currently executing thread. Rather than being
 * required to set the locale explicitly, simply allow {@link I18nContext} to
 * determine the correct locale.</p>
 * <p>The following methods use the {@link I18nContext} locale when a null
 * locale is passed:</p>
 * <ul>
 * <li>{@link #formatMessageByKey(String, Locale, Object...)}</li>
 * <li>{@link #formatMessage(String, Locale, Object...)}</li>
 * <li>{@link #getMessageFormat(String, Locale)}</li>
 * <li>{@link #getMessageFormatByKey(String, Locale)}</li>
 * </ul>
 * @see I18nContext
 */
public class MessageFormatter {

    static {
        // This class is registered as a caller exclusion, presumably so resource lookups made
        // through it are not attributed to this class.
        ResourceBundle.addInferredCallerExclusion( MessageFormatter.class );
    }

    /**
     * Factory to return a message pattern with modifiable formatting properties.
     * @param pattern the MessageFormat-compatible pattern
     * @param locale the locale - if null, uses the I18nContext default
     * @return a MessageFormat instance configured with the given pattern
     */
    public static MessageFormat getMessageFormat(final String pattern,
        Locale locale) {

        if (locale==null) {
            locale = I18nContext.getLocale();
        }
        // Built for the locale, so that the subformats of typed placeholders follow it.
        return new MessageFormat(pattern, locale);
    }
   
    /**
     * Factory to return a message pattern with modifiable formatting properties.
     * @param pattern the MessageFormat-compatible pattern
     * @return a MessageFormat instance configured with the given pattern
     */
    public static MessageFormat getMessageFormat(final String pattern) {
        return getMessageFormat(pattern, null);
    }
    
    /**
     * Look up the specified message and construct a new
     * MessageFormat based on that message. Return that MessageFormat.
     * @param key the message key
     * @param locale the locale - if null, uses the I18nContext default
     * @return a MessageFormat instance representing the given key and locale
     */
    public static MessageFormat getMessageFormatByKey(final String key,
        Locale locale) {
        if (locale==null) {
            // The null locale is resolved before the lookup, so the pattern and the formatter
            // always use the same locale.
            locale = I18nContext.getLocale();
        }
        final String pattern = ResourceAssistant.getString(key, locale);

        return getMessageFormat(pattern, locale);
    }
   
    /**
     * Look up the specified message and construct a new
     * MessageFormat based on that message, using the I18nContext locale.
     * @param key the message key
     * @return a MessageFormat instance representing the given key
     */
    public static MessageFormat getMessageFormatByKey(final String key) {
        // The cast selects the Locale overload; without it, a null second argument would be
        // ambiguous with the varargs overloads.
        return getMessageFormatByKey(key, (Locale) null);
    }
    
    /**
     * Format a standard message with the given arguments.
     * @param pattern the pattern for formatting
     * @param locale the locale - if null, uses the I18nContext default
     * @param arguments variable length argument
     * @return the formatted message
     */
    public static String formatMessage(final String pattern,
        final Locale locale, final Object... arguments) {

        // A new MessageFormat is built on every call, so no formatter is shared between threads.
        return getMessageFormat(pattern, locale).format(arguments);
    }
    
    /**
     * @deprecated Provided for backwards compatibility.
     */
    @Deprecated
    public static String formatMessage(final String pattern, final Object arguments) {
        // An Object[] argument supplies the argument list itself; any other value is the single
        // argument.
        return formatMessage(pattern, null, (arguments == null || arguments instanceof Object[]) ? (Object[])arguments : new Object[] { arguments });
    }
    
    /**
     * Format a standard message with the given arguments.
     * @param pattern the pattern for formatting
     * @param arguments variable length argument
     * @return the formatted message
     */
    public static String formatMessage(final String pattern,
        final Object... arguments) {

        return formatMessage(pattern, null, arguments);
    }

    /**
     * Format a standard message with the given arguments. This is a convenience
     * method that retrieves the pattern from the appropriate ResourceBundle.
     * @param key the message key
     * @param locale the locale - if null, uses the I18nContext default
     * @param arguments the arguments
     * @return the formatted message
     */
    public static String formatMessageByKey(final String key,
        Locale locale, final Object... arguments) {
        if (locale==null) {
            locale = I18nContext.getLocale();
        }
        final String pattern = ResourceAssistant.getString(key, locale);

        return formatMessage(pattern, locale, arguments);
    }

    /**
     * @deprecated Provided for backwards compatibility.
     */
    @Deprecated
    public static String formatMessageByKey(final String key,
        final Object arguments) {
        // As in formatMessage, an Object[] is the argument list and any other value the single
        // argument.
        return formatMessageByKey(key, (Locale) null, (arguments == null || arguments instanceof Object[]) ? (Object[])arguments : new Object[] { arguments });
    }
    
    /**
     * Format a standard message with the given arguments.
     * This is a convenience method that retrieves
     * the pattern from the appropriate ResourceBundle
     * NOTE: This method uses the I18nContext Locale.
     * @param key the message key
     * @param arguments variable length argument
     * @return the formatted message
     * @see I18nContext#getLocale()
     */
    public static String formatMessageByKey(final String key,
        final Object... arguments) {

        return formatMessageByKey(key, (Locale) null, arguments);
    }

    /**
     * Suppress public constructor
     */
    private MessageFormatter() {
    }
}
