package com.ixravio.system.instrument.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up internationalized messages for this package.
 */
final class Messages {

    /**
     * The bundle of this package, also named by the package's <code>java.util.logging</code> loggers.
     */
    static final String BUNDLE_NAME = "com.ixravio.system.instrument.logging.messages"; //$NON-NLS-1$

    /**
     * Returns the internationalized message for the specified key, formatted with the arguments. Never throws: a message that can't be found or
     * formatted gives "!key!" followed by the arguments.
     * 
     * @param key The message key.
     * @param args The arguments.
     * @return The message.
     */
    static String get(final String key, final Object... args) {
        final String message;
        try {
            message = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (Exception e) {
            Logger.getLogger(Messages.class.getName()).log(Level.FINEST, e.toString(), e);
            return toErrorString(key, args);
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return MessageFormat.format(message, args);
        } catch (Exception e) {
            Logger.getLogger(Messages.class.getName()).log(Level.FINEST, e.toString(), e);
            return toErrorString(message, args);
        }
    }

    /**
     * Builds the fallback text used when a message cannot be resolved.
     * 
     * @param key The message key or pattern.
     * @param args The arguments.
     * @return The key enclosed in '!', followed by the arguments if any.
     */
    private static String toErrorString(final String key, final Object... args) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append('!').append(key).append('!');
        if (args != null && args.length > 0) {
            buffer.append(' ').append(Arrays.toString(args));
        }
        return buffer.toString();
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private Messages() {
    }
}
