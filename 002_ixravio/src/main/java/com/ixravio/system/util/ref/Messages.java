package com.ixravio.system.util.ref;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to externalized messages.
 */
class Messages {

	static final String BUNDLE_NAME = "com.ixravio.system.util.ref.messages";

	/**
	 * Returns the message with the specified key formatted accordingly to java.text.MessageFormat with the specified
	 * arguments. The key must exist in the resource bundle same as the specified arguments must be compatible with its
	 * message format.
	 * 
	 * @param key Message key.
	 * @param args Arguments for message format.
	 * @return Localized message.
	 */
	static String get(String key, Object... args) {
		ResourceBundle rb = getResourceBundle();
		if (rb == null) {
			// If the bundle is missing, the result is "!key!" followed by the arguments, rather
			// than an exception.
			return toErrorString(key, args);
		}
		String message;

		try {
			message = rb.getString(key);
		}
		catch (Exception e) {
			Logger logger = Logger.getLogger(Messages.class.getName());
			logger.log(Level.FINEST, e.toString(), e);
			// A missing key is logged only at FINEST and then shown as "!key!" in the output.
			return toErrorString(key, args);
		}

		// Without arguments the raw message is returned unformatted, so quotes and braces in it
		// stay as written.
		if ((args == null) || (args.length == 0)) {
			return message;
		}

		try {
			return MessageFormat.format(message, args);
		}
		catch (Exception e) {
			Logger logger = Logger.getLogger(Messages.class.getName());
			logger.log(Level.FINEST, e.toString(), e);
			// If formatting fails, the raw message, not the key, is placed inside the !...!
			// markers.
			return toErrorString(message, args);
		}
	}

	/**
	 * Returns the resource bundle associated with the {@link #BUNDLE_NAME bundle name}.
	 * 
	 * @return resource bundle or null in case of errors when retrieving the bundle.
	 */
	static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME);
		}
		catch (Exception e) {
			Logger logger = Logger.getLogger(Messages.class.getName());
			logger.log(Level.FINEST, e.toString(), e);
			return null;
		}
	}

	/**
	 * Returns an error string for the specified message key and arguments.
	 * 
	 * @param key message key.
	 * @param args message arguments.
	 * @return error string.
	 */
	private static String toErrorString(String key, Object... args) {
		StringBuilder buffer = new StringBuilder();
		buffer.append('!');
		buffer.append(key);
		buffer.append('!');
		if ((args != null) && (args.length > 0)) {
			buffer.append(' ');
			buffer.append(Arrays.toString(args));
		}

		return buffer.toString();
	}

}
