package com.ixravio.system.unmanaged;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements utilities for convenient access to the resource bundle.
 */
class Messages {

    static final String BUNDLE_NAME = "com.ixravio.system.unmanaged.messages";

    /**
     * Looks up and formats a message. Never throws: if the bundle, the key or
     * the formatting fails, an error string built from the key (or message)
     * and the arguments is returned instead.
     *
     * @see #getResourceBundle()
     */
    static String get(String key, Object[] args) {
        // A null bundle yields an error string rather than an exception.
        ResourceBundle rb = getResourceBundle();
        if (rb == null) {
            return toErrorString(key, args);
        }

        String message;
        try {
            // A missing key is logged at FINEST and reported through the key itself.
            message = rb.getString(key);
        } catch (Exception e) {
            Logger logger = Logger.getLogger(Messages.class.getName());
            logger.log(Level.FINEST, e.toString(), e);
            return toErrorString(key, args);
        }

        // Without arguments the text is returned raw, so quotes and braces are not processed by
        // MessageFormat.
        if (args == null || args.length == 0) {
            // no anticipated macro substitution
            return message;
        }

        try {
            return MessageFormat.format(message, args);
        } catch (Exception e) {
            Logger logger = Logger.getLogger(Messages.class.getName());
            logger.log(Level.FINEST, e.toString(), e);
            // Uses the looked-up message, not the key, so the error string shows the pattern that
            // failed to format.
            return toErrorString(message, args);
        }
    }

    /**
     * Loads the message bundle.
     *
     * @return the bundle, or null if it can't be loaded
     */
    static ResourceBundle getResourceBundle() {
        try {
            // Loaded on every call.
            return ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (Exception e) {
            Logger logger = Logger.getLogger(Messages.class.getName());
            logger.log(Level.FINEST, e.toString(), e);
            return null;
        }
    }

    /**
     * Marks unresolved text with bangs, e.g. key "a.b" and args {1} give "!a.b! [1]".
     */
    private static String toErrorString(String key, Object[] args) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('!');
        buffer.append(key);
        buffer.append('!');
        if (args != null && args.length > 0) {
            buffer.append(' ');
            buffer.append(Arrays.toString(args));
        }
        return buffer.toString();
    }
}
