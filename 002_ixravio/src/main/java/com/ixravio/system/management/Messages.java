package com.ixravio.system.management;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to externalized messages.
 */
class Messages {

	static final String BUNDLE_NAME = "com.ixravio.system.management.messages";

	/**
	 * Returns the message with the specified key. The key must exist in the resource bundle.
	 * 
	 * @param key Message key.
	 * @return Localized message, or "!key!" when the bundle or the key is missing.
	 */
	static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		}
		catch (Exception e) {
			Logger logger = Logger.getLogger(Messages.class.getName());
			logger.log(Level.FINEST, e.toString(), e);
			return '!' + key + '!';
		}
	}

}
