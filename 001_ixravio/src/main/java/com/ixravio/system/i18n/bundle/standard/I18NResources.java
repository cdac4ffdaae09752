/*
 * Loads and caches the merged i18n resource properties for a locale and the class loader in use.
 * getResources first looks in a cache keyed by locale and loader. On a miss it marks a shared
 * state flag so that only one thread loads at a time, and other callers wait on the cache's
 * monitor. Loading builds candidate file paths from the base name plus language, country and
 * variant, reads every matching classpath resource, and merges them into one map.
 */
package com.ixravio.system.i18n.bundle.standard;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.util.ArrayMap;
import com.ixravio.system.util.Stack;
import com.ixravio.system.util.lang.HashAssistant;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class I18NResources {

	private static final String FILE_BASE_NAME = "properties/ixravio/i18n-resources";
	private static final String FILE_EXTENSION = ".properties";
	
	private static final int STATE_READY = 0;
	private static final int STATE_LOADING = 1;
	
	/**
	 * Shared flag guarded by the monitor of loadedResouceMaps: LOADING means some thread is
	 * building a map, and every other caller of getResources waits until it returns to READY.
	 */
	private static int state = STATE_READY;
	
	/**
	 * Only this class touches this cache, and it only ever adds entries, so a loaded map stays for
	 * the life of the class.
	 */
	private static final Map<Key,Map<String,Object>> loadedResouceMaps = new ArrayMap<Key,Map<String,Object>>();
	
	private static final Logger logger = Logger.getLogger(I18NResources.class.getName());
	
	/**
	 * Only one load runs at a time across all keys, not just per key. A waiting thread re-checks
	 * the cache after waking, so a map just loaded for its key is returned instead of being built
	 * twice.
	 */
	static Map<String,Object> getResources(Locale locale) {
		final ClassLoader classLoader = getClassLoader();
		final Key key = new Key(locale, classLoader);
		final Map<String,Object> resourceMap;
		boolean interrupted = false;
		synchronized (loadedResouceMaps) {
			// only one thread loads at a time; others wait until it is done
			while (state == STATE_LOADING) {
				try {
					loadedResouceMaps.wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			// The interrupt is remembered and restored rather than thrown, so the lookup still
			// completes and the caller can still see the interrupt.
			if (interrupted)
				Thread.currentThread().interrupt();
			resourceMap = loadedResouceMaps.get(key);
			if (resourceMap != null)
				return resourceMap;
			// The flag is set before the monitor is released, so the slow file loading happens
			// outside the lock while other threads stay parked in the wait loop.
			state = STATE_LOADING;
		}
		
		// If this load throws, the state is reset to READY so later callers can try again.
		Map<String,Object> newMap = null;
		try {
			newMap = loadResourcesFor(locale, classLoader);
		} finally {
			synchronized(loadedResouceMaps) {
				// newMap is still null when loadResourcesFor threw; nothing is cached then, and
				// the exception propagates after waiters are released.
				if (newMap != null)
					loadedResouceMaps.put(key, newMap);
				state = STATE_READY;
				loadedResouceMaps.notifyAll();
			}
		}
		return newMap;
	}

	private static Map<String,Object> loadResourcesFor(Locale locale, ClassLoader classLoader) {
		final java.util.List<String> pathList = calculatePossiblePaths(locale);
		final int pathListSize = pathList.size();
		// The capacity of two entries per path is only a starting size; a path can match any
		// number of classpath resources.
		final Stack<Properties> propertiesStack = new Stack<Properties>(pathListSize * 2);
		int mapSizeHint = 0;
		// Walks the list from the most specific path back to the base name.
		for (int i = pathListSize - 1 ; i > -1 ; --i) {
			final String path = pathList.get(i) + FILE_EXTENSION;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Trying to load property files at {0}.", path);
			}
			Enumeration<?> resURLs;
			try {
				// getResources can return several URLs for one name, for example the same
				// properties file in more than one jar, and every one of them is read.
				resURLs = classLoader.getResources(path);
			} catch (IOException ex) {
				continue;
			}
			while (resURLs.hasMoreElements()) {
				final URL resURL = (URL) resURLs.nextElement();
				try {
					final InputStream leIS = resURL.openStream();
					final Properties leProperties = new Properties();
					try {
						leProperties.load(leIS);
					} finally {
						leIS.close();
					}
					propertiesStack.push(leProperties);
					// This sum counts a key again each time it appears in another file, so it only
					// hints at the map's capacity.
					mapSizeHint += leProperties.size();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Loaded file - " + resURL.toExternalForm());
					}
				} catch (IOException ex) {
					logger.log(Level.FINE, "Error loading file - " + resURL.toExternalForm(), ex);
				}
			}
		}
		Map<String,Object> resourceMap =
			new com.ixravio.system.util.ArrayMap<String,Object>(mapSizeHint);
		// A later put replaces an earlier one, so the order in which the stack yields its files
		// decides which value wins for a key defined more than once.
		for (Properties props : propertiesStack) {
			if (logger.isLoggable(Level.FINER)) {
				final StringWriter sw = new StringWriter(1024);
				final PrintWriter writer = new PrintWriter(sw);
				writer.println("Coalescing the following properties: ");
				String name;
				for (Object obj : props.keySet()) {
					name = (String) obj;
					writer.print("\t key = [");
					writer.print(name);
					writer.print("], value = [");
					writer.print(props.getProperty(name));
					writer.println("]");
				}
				logger.log(Level.FINER, sw.getBuffer().toString());
			}
			for (Map.Entry<Object, Object> entry : props.entrySet())
				resourceMap.put((String) entry.getKey(), entry.getValue());
		}
		return resourceMap;
	}

	/**
	 * Builds the paths from general to specific, stopping at the first empty tail. For example,
	 * fr_CA gives base, base_fr and base_fr_CA. An empty language with country US still appends
	 * it, giving base, base_ and base__US. The root locale gives only base.
	 */
	private static java.util.List<String> calculatePossiblePaths(Locale locale) {
		final java.util.List<String> result = new ArrayList<String>(4);
		final String language = locale.getLanguage();
		final int languageLength = language.length();
		final String country = locale.getCountry();
		final int countryLength = country.length();
		final String variant = locale.getVariant();
		final int variantLength = variant.length();
		result.add(FILE_BASE_NAME);
		if (languageLength + countryLength + variantLength == 0) {
			return result;
		}
		final StringBuilder temp = new StringBuilder(128);
		temp.append(FILE_BASE_NAME);
		temp.append('_');
		temp.append(language);
		result.add(temp.toString());
		if (countryLength + variantLength == 0) {
			return result;
		}
		temp.append('_');
		temp.append(country);
		result.add(temp.toString());
		if (variantLength == 0) {
			return result;
		}
		temp.append('_');
		temp.append(variant);
		result.add(temp.toString());
		return result;
	}
	
	/**
	 * Prefers the loader supplied by I18nContext, then this class's own loader, and falls back to
	 * the system loader if that call is refused with a SecurityException.
	 */
	private static ClassLoader getClassLoader() {
		ClassLoader loader = I18nContext.getContextClassLoader();
		if (loader == null) {
			try {
				loader = I18NResources.class.getClassLoader();
			} catch (SecurityException ex) {
				loader = ClassLoader.getSystemClassLoader();
			}
		}
		return loader;
	}

	private I18NResources() {}
	
	private static class Key {
		
		private final Locale locale;
		/**
		 * A soft reference, so the cache key does not by itself keep the class loader strongly
		 * reachable; a null loader is stored as a null reference.
		 */
		private final SoftReference<ClassLoader> classLoader;
		
		/**
		 * Computed once in the constructor, so the hash stays stable even after the soft reference
		 * is cleared; with a null loader only the locale is hashed.
		 */
		private final int hash;
		
		Key(Locale locale, ClassLoader classLoader) {
			this.locale = locale;
			this.classLoader =
				(classLoader == null ? null : new SoftReference<ClassLoader>(classLoader));
			if (classLoader == null) {
				this.hash = HashAssistant.hash(3, 7, locale);
			} else {
				this.hash = HashAssistant.hash(3, 7, locale, classLoader);
			}
		}
		
		@Override
		public int hashCode() {
			return hash;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (this == obj)
				return true;
			final Key that;
			try {
				that = (Key) obj;
			} catch (ClassCastException ex) {
				return false;
			}
			if (this.hash != that.hash)
				return false;
			if (!this.locale.equals(that.locale))
				return false;
			// Loaders are compared by identity of the referents; two keys whose soft references
			// have both been cleared compare equal, since both get() calls return null.
			if (this.classLoader == null)
				return (that.classLoader == null) ? true : false;
			else
				return (that.classLoader == null) ? false
					: (this.classLoader.get() == that.classLoader.get());
		}
	}
}
