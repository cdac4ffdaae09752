/*
 * Builds and caches one map of message keys per locale and class loader, merged from every
 * matching properties file that the loader can find. getResources guards a single shared loading
 * flag with the cache map's monitor. A caller waits while any load runs, returns a cached map if
 * one exists, or else marks loading and builds the map outside the lock. loadResourcesFor walks
 * the candidate paths from most specific to the base name and pushes each file found onto a stack.
 * It then copies every entry into one map in the stack's iteration order, so a key found in
 * several files keeps the value from the file that comes last. Key pairs the locale with a soft
 * reference to the loader.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Loads and caches the i18n resource property files per locale and class loader. */
class I18NResources
 {
  private static final String FILE_BASE_NAME = "properties/ixravio/i18n-resources" ;
  private static final String FILE_EXTENSION = ".properties" ;
  
  private I18NResources() { /* prevents instantiation. */ }
  
  private static final int STATE_READY = 0 ;
  private static final int STATE_LOADING = 1 ;
  /**
   * Read and written only while holding the loadedResouceMaps monitor; it is global, so one load
   * in progress blocks lookups for every key.
   */
  private static int state = STATE_READY ;
  
  /**
   * Serves both as the cache and as the lock and wait/notify object for state.
   */
  private static final Map<Key, Map<String, Object>> loadedResouceMaps = new ArrayMap<Key, Map<String, Object>>() ;
  
  private static final Logger logger = Logger.getLogger(I18NResources.class.getName()) ;
  
  static Map<String, Object> getResources(final Locale locale) {
    final ClassLoader classLoader = getClassLoader() ;
    final Key key = new Key(locale, classLoader) ;
    Map<String, Object> resourceMap ;
    boolean interrupted = false ;
    synchronized (loadedResouceMaps) {
      // Waits while any load is in progress, even one for a different key. An interrupt is
      // remembered, the loop rechecks the state after each wake-up, and the interrupt is restored.
      while (state == STATE_LOADING) try { loadedResouceMaps.wait() ; } catch (InterruptedException ie) { interrupted = true ; }
      if (interrupted) { Thread.currentThread().interrupt() ; }
      resourceMap = loadedResouceMaps.get(key) ;
      if (resourceMap != null) { return resourceMap ; }
      // Set before the lock is released, so other callers block until this load ends and the same
      // key is never loaded twice at once.
      state = STATE_LOADING ;
    }
    try {
      resourceMap = loadResourcesFor(locale, classLoader) ;
    } catch (RuntimeException re) {
      /* release waiting threads if loading failed */
      synchronized (loadedResouceMaps) {
        // Without this reset and notify, waiting threads would block forever; nothing is cached,
        // so the next call retries the load.
        state = STATE_READY ;
        loadedResouceMaps.notifyAll() ;
      }
      throw re ;
    }
    synchronized (loadedResouceMaps) {
      // The map is stored before the flag is cleared, so woken threads find it on their recheck.
      loadedResouceMaps.put(key, resourceMap) ;
      state = STATE_READY ;
      loadedResouceMaps.notifyAll() ;
    }
    return resourceMap ;
   }
  
  private static Map<String, Object> loadResourcesFor(final Locale locale, final ClassLoader classLoader) {
    final List<String> pathList = calculatePossiblePaths(locale) ;
    final int pathListSize = pathList.size() ;
    final Stack<Properties> propertiesStack = new Stack<Properties>(pathListSize * 2) ;
    Enumeration<?> resURLs ;
    int mapSizeHint = 0 ;
    // Runs from the last path to index 0; for en_US that is base_en_US, then base_en, then the
    // base name.
    for (int i = pathListSize - 1; i > -1; i--) {
      String path = pathList.get(i) + FILE_EXTENSION ;
      if (logger.isLoggable(Level.FINE)) { logger.log(Level.FINE, "Trying to load property files at {0}.", path) ; }
      // A path whose lookup throws is skipped and the remaining paths are still tried.
      try { resURLs = classLoader.getResources(path) ; } catch (IOException ioe) { continue ; }
      while (resURLs.hasMoreElements()) {
        final URL resURL = (URL)resURLs.nextElement() ;
        try {
          final InputStream leIS = resURL.openStream() ;
          Properties leProperties = new Properties() ;
          // The stream is closed even when parsing fails.
          try { leProperties.load(leIS) ; } finally { leIS.close() ; }
          propertiesStack.push(leProperties) ;
          // Sums the entry counts of all files, so keys repeated across files make this an upper
          // bound on the final size.
          mapSizeHint += leProperties.size() ;
          if (logger.isLoggable(Level.FINE)) { logger.log(Level.FINE, "Loaded file - " + resURL.toExternalForm()) ; }
         } catch (IOException ioe) {
          // A file that cannot be opened or parsed is logged and skipped, and the files already
          // loaded are kept.
          logger.log(Level.FINE, "Error loading file - " + resURL.toExternalForm(), ioe) ;
         }
       }
     }
    final Map<String, Object> resourceMap = new ArrayMap<String, Object>(mapSizeHint) ;
    for (Properties props : propertiesStack) {
      if (logger.isLoggable(Level.FINER)) {
        StringWriter sw = new StringWriter(1024) ;
        PrintWriter writer = new PrintWriter(sw) ;
        writer.println("Coalescing the following properties: ") ;
        for (Object name : props.keySet()) {
          String key = (String)name ;
          writer.print("\t key = [") ;
          writer.print(key) ;
          writer.print("], value = [") ;
          writer.print(props.getProperty(key)) ;
          writer.println("]") ;
         }
        logger.log(Level.FINER, sw.getBuffer().toString()) ;
       }
      for (Map.Entry<Object,Object> entry : props.entrySet()) { resourceMap.put((String)entry.getKey(), entry.getValue()) ; }
     }
    return resourceMap ;

   }
  
  /**
   * For en_US with no variant this yields the base name, base_en and base_en_US; for a locale with
   * all parts empty it yields only the base name.
   */
  private static List<String> calculatePossiblePaths(final Locale locale) {
    /* base name, then base_language, base_language_country, base_language_country_variant */
    final List<String> result = new ArrayList<String>(4) ;
    final String language = locale.getLanguage() ;
    final int languageLength = language.length() ;
    final String country = locale.getCountry() ;
    final int countryLength = country.length() ;
    final String variant = locale.getVariant() ;
    final int variantLength = variant.length() ;
    result.add(FILE_BASE_NAME) ;
    if (languageLength + countryLength + variantLength == 0) { return result ; }
    StringBuilder temp = new StringBuilder(128) ;
    temp.append(FILE_BASE_NAME).append('_').append(language) ;
    result.add(temp.toString()) ;
    // With an empty language and country US, the earlier step has already added base_, and this
    // step goes on to add base__US.
    if (countryLength + variantLength == 0) { return result ; }
    temp.append('_').append(country) ;
    result.add(temp.toString()) ;
    if (variantLength == 0) { return result ; }
    temp.append('_').append(variant) ;
    result.add(temp.toString()) ;
    return result ;
   }
  
  private static ClassLoader getClassLoader() {
    // Prefers the loader set on I18nContext; the throwables set it to their own class's loader
    // while building a message.
    ClassLoader loader = I18nContext.getContextClassLoader() ;
    if (loader == null) {
      try { loader = I18NResources.class.getClassLoader() ; } 
      catch (SecurityException se) { loader = ClassLoader.getSystemClassLoader() ; }
     }
    return loader ;
   }
  
  private static class Key 
   {
    private final Locale locale ;
    private final SoftReference<ClassLoader> classLoader ;
    private final int hash ;
    
    Key(Locale locale, ClassLoader classLoader) {
      this.locale = locale ;
      // The soft reference lets the cache key avoid holding the loader strongly; a null loader is
      // hashed from the locale alone.
      this.classLoader = (classLoader == null) ? null : new SoftReference<ClassLoader>(classLoader) ;
      if (classLoader == null) { hash = HashAssistant.hash(3, 7, locale) ; }
      else { hash = HashAssistant.hash(3, 7, new Object[] { locale, classLoader }) ; }
     }
    
    /** @return The pre-calculated value. */
    @Override
    public int hashCode() { return hash ; }
    
    @Override
    public boolean equals(Object obj) { 
      /* Proactive Null Check and Reflexivity Check */
      if (obj == null) { return false ; }
      if (this == obj) { return true ; }
      Key that ;
      try { that = (Key)obj ; } catch (ClassCastException cce) { return false ; }
      // The precomputed hash is compared first as a cheap way to reject a mismatch.
      if (this.hash != that.hash) { return false ; }
      if (!locale.equals(that.locale)) { return false ; }
      if (classLoader == null) { return that.classLoader == null ; }
      // Loaders are compared by identity of the referents, not by equals.
      return that.classLoader == null ? false : (this.classLoader.get() == that.classLoader.get()) ;

     }
   }
  
 }
