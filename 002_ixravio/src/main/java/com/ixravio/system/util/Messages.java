package com.ixravio.system.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up internationalized messages for this package.
 */
class Messages {

	/**
	 * The logger in ServiceProviderLookupFacility names the same bundle.
	 */
	static final String BUNDLE_NAME = "com.ixravio.system.util.messages";

	/**
	 * Returns the internationalized message for the specified key, and applies
	 * the provided arguments
	 *
	 * @param key
	 *            the message key
	 * @param args
	 *            the arguments
	 * @return the string
	 */
	static String get(final String key, final Object... args) {
		// The bundle is loaded again on every call; ResourceBundle keeps its own cache.
		final ResourceBundle rb = getResourceBundle();
		if (rb == null)
			return toErrorString(key, args);
		final String message;
		try {
			// A missing key returns "!key!" with the arguments instead of throwing.
			message = rb.getString(key);
		} catch (Exception e) {
			final Logger logger = Logger.getLogger(Messages.class.getName());
			logger.log(Level.FINEST, e.toString(), e);
			return toErrorString(key, args);
		}
		// Without arguments the text is returned as is, so no MessageFormat quote or brace
		// handling applies.
		if (args == null || args.length == 0)
			return message;
		try {
			// A bad pattern falls back to the unformatted message text, not the key.
			return MessageFormat.format(message, args);
		} catch (Exception e) {
			final Logger localLogger = Logger.getLogger(Messages.class.getName());
			localLogger.log(Level.FINEST, e.toString(), e);
			return toErrorString(message, args);
		}
	}

	/*
	 * Loads the message bundle, or returns null if it cannot be loaded.
	 */
	static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (Exception e) {
			final Logger logger = Logger.getLogger(Messages.class.getName());
			logger.log(Level.FINEST, e.toString(), e);
		}
		return null;
	}

	/**
	 * Builds the fallback text used when a message cannot be resolved.
	 *
	 * @param key
	 *            the message key or pattern
	 * @param args
	 *            the arguments
	 * @return the key enclosed in '!', followed by the arguments if any
	 */
	private static String toErrorString(final String key, final Object... args) {
		// Example: key "a.b" with arguments 1 and 2 gives "!a.b! [1, 2]".
		final StringBuilder buffer = new StringBuilder();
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
