package com.ixravio.system.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Provides a basic facility for service provider lookup, similar to the
 * {@link java.util.ServiceLoader} class.
 */
public class ServiceProviderLookupFacility
{
	/**
	 * Name of the class for logging purposes.
	 */
	private static final String CLASS_NAME = ServiceProviderLookupFacility.class.getName();
	
	/**
	 * Property which a user may specify to have us use TCCL before the classes
	 * class-loader.
	 */
	private static final boolean userContextClassLoader;

	/**
	 * Resource Bundle name.
	 */
	private static final String resourceBundle = "com.ixravio.system.util.messages";
	/**
	 * Log file for this service provider lookup facility.
	 */
	private static final Logger logger = Logger.getLogger(CLASS_NAME, resourceBundle);

	/**
	 * Read once when the class loads; changing the property later has no effect.
	 */
	static
	{
		boolean useContextClassLoader;
		try
		{
			// Boolean.getBoolean is true only when the property equals "true", ignoring case;
			// anything else, or no property, gives false.
			useContextClassLoader = Boolean.getBoolean(CLASS_NAME + ".useContextClassLoader");
		}
		catch (SecurityException e)
		{
			useContextClassLoader = false;
		}
		userContextClassLoader = useContextClassLoader;
		if (userContextClassLoader)
			logger.log(Level.FINE, CLASS_NAME + ".use_context_classloader_enabled");
	}

	/**
	 * Fills in the resource bundle for this log record.
	 */
	private static LogRecord setupLogRecord(LogRecord lr, Object[] params, Throwable t)
	{
		// Messages are keys that the bundle resolves at publish time, with params filled into the
		// pattern.
		assert lr != null;
		lr.setLoggerName(logger.getName());
		lr.setThrown(t);
		lr.setParameters(params);
		lr.setResourceBundleName(resourceBundle);
		lr.setResourceBundle(logger.getResourceBundle());
		return lr;
	}
	
	/**
	 * An object cannot be constructed. This is a static class, and therefore
	 * contains static methods only.
	 */
	private ServiceProviderLookupFacility()
	{
		super();
	}

	/**
	 * Returns one and only one implementation of the SPI specified.
	 * <p>
	 * Candidate implementations are looked up as in
	 * {@link #lookupServiceProviders(Class)}: first a system property with the
	 * name of the class whose value is the fully qualified name of the
	 * implementation, then all {@code META-INF/services} files for the class.
	 * The first candidate which can be instantiated is returned.
	 * <p>
	 * If no implementation of the class can be found (or <i>constructed</i>)
	 * an exception will be thrown.
	 * 
	 * @param clazz the class to use to find implementations of. May not be
	 * 			    {@code null}.
	 * @return one instance of the object specified.
	 * @throws IllegalStateException if unable to construct or create a new
	 * 								 instance of this class.
	 */
	public static <T> T constructServiceProvider(Class<T> clazz)
	{
		return constructServiceProvider(clazz, null);
	}

	/**
	 * Returns one and only one implementation of the SPI specified.
	 * <p>
	 * Candidate implementations are looked up as in
	 * {@link #lookupServiceProviders(Class, ClassLoader)}: first a system
	 * property with the name of the class whose value is the fully qualified
	 * name of the implementation, then all {@code META-INF/services} files for
	 * the class. The first candidate which can be instantiated is returned.
	 * <p>
	 * This version of the method allows you specify the class-loader to use.
	 * If no implementation of the class can be found (or <i>constructed</i>)
	 * an exception will be thrown.
	 * 
	 * @param clazz the class to use to find implementations of. May not be
	 * 			    {@code null}.
	 * @param classLoader which class-loader to use. May be {@code null}, in which
	 * 					  case a default class loader is determined. This parameter
	 * 					  takes <b>precedence</b> over the system property
	 * 					  that specifies whether to use the context class loader.
	 * @return one instance of the object specified.
	 * @throws IllegalStateException if unable to construct or create a new
	 * 								 instance of this class.
	 */
	public static <T> T constructServiceProvider(Class<T> clazz, ClassLoader classLoader)
	{
		// Array order sets priority: the system property entry first, then the service files in
		// the order getResources returns them.
		Class<T>[] clazzes = lookupServiceProviders(clazz, classLoader);
		Exception causingException = null;
		if (clazzes.length != 0)
		{
			for (Class<T> newClazz : clazzes)
			{
				T object;
				try
				{
					// Needs an accessible no-argument constructor; failing classes are logged and
					// skipped.
					object = newClazz.newInstance();
					/* All is good. */
					return object;
				}
				catch (Exception e)
				{
					// Only the last failure becomes the cause; earlier ones appear only in the
					// log.
					causingException = e;
					logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".construction_error"), new Object[] { newClazz.getName(), clazz.getName() }, e));
				}
			}
			IllegalStateException ise = new IllegalStateException(Messages.get(CLASS_NAME + ".exception.no_success", clazz.getName()));
			if (causingException != null)
				ise.initCause(causingException);
			throw ise;
		}
		else
			throw new IllegalStateException(Messages.get(CLASS_NAME + ".exception.none_found", clazz.getName()));
	}
	
	/**
	 * Similar to <code>constructServiceProvider(*)</code> except that this
	 * returns the set of classes instead of the provider themselves. Useful 
	 * for determining what implementations of a particular object are around 
	 * without creating new instances of them.
	 * <p>
	 * Returns an array of length zero if none are found.
	 * 
	 * @param clazz the class to use to find implementations of. May not be
	 * 			    {@code null}.
	 * @return the set of classes for the implementations that were found
	 *         accessible by the runtime system.
	 */
	public static <T> Class<T>[] lookupServiceProviders(Class<T> clazz)
	{
		return lookupServiceProviders(clazz, null);
	}
	
	/**
	 * Similar to <code>constructServiceProvider(*)</code> except that this
	 * returns the set of classes instead of the provider themselves. Useful 
	 * for determining what implementations of a particular object are around 
	 * without creating new instances of them.
	 * <p>
	 * This version of the method allows you specify the class-loader to use.
	 * <p>
	 * Returns an array of length zero if none are found.
	 * 
	 * @param clazz the class to use to find implementations of. May not be
	 * 			    {@code null}.
	 * @param loader which class-loader to use. May be {@code null}, in which
	 * 					  case a default class loader is determined. This parameter
	 * 					  takes <b>precedence</b> over the system property
	 * 					  that specifies whether to use the context class loader.
	 * @return the set of classes for the implementations that were found
	 *         accessible by the runtime system.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T>[] lookupServiceProviders(final Class<T> clazz, ClassLoader loader)
	{
		// Checked before anything else, so a bad argument throws before any lookup or logging.
		if (clazz == null)
			throw new NullPointerException(Messages.get(CLASS_NAME + ".exception.class_parameter_null"));
		if (clazz.isArray())
			throw new IllegalArgumentException(Messages.get(CLASS_NAME + ".exception.class_parameter_array"));
		if (clazz.isPrimitive())
			throw new IllegalArgumentException(Messages.get(CLASS_NAME + ".exception.class_parameter_primitive"));

		final String classname = clazz.getName();
		// A loader passed in is used as is and skips the context loader setting.
		if (loader == null)
			loader = getClassLoader(clazz);
		List<Class<T>> providers = new ArrayList<Class<T>>();

		readSystemProperty:
		{
			String propertyValue;
			try
			{
				propertyValue = System.getProperty(classname);
			}
			catch (SecurityException e)
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_reading_system_property"), new Object[] { classname }, e));
				/* Move on. */
				break readSystemProperty;
			}
			// An empty property value counts as unset.
			if (propertyValue != null && propertyValue.length() > 0)
			{
				/* Read from the system property, store if we found something. */
				try
				{
					Class<T> impl = (Class<T>) loader.loadClass(propertyValue);
					// A class that is not a subtype is left out rather than thrown, so the
					// returned array only holds subtypes of clazz.
					if (clazz.isAssignableFrom(impl))
						providers.add(impl);
					else
						logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_not_assignable"), new Object[] { propertyValue, "system property", classname }, null));
				}
				catch (ClassNotFoundException e)
				{
					/* We couldn't find this class at all, so we'll just log it 
					 * and move on. Returning nothing as a providers is a 
					 * valid behavior. Just unfortunate. */
					logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_class_not_found"), new Object[] { propertyValue, "system property" }, e));
				}
			}
		}

		// 18 for "META-INF/services/" plus the class name, with some room to spare.
		StringBuilder buffer = new StringBuilder(classname.length() + 25);
		buffer.append("META-INF/services/");
		buffer.append(classname);
		final String serviceFile = buffer.toString();

		readServiceFiles:
		{
			Enumeration<URL> resources;
			try
			{
				resources = loader.getResources(serviceFile);
			}
			catch (IOException e)
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_loading_resources"), new Object[] { serviceFile, classname }, e));
				/* Move on. */
				break readServiceFiles;
			}
			while (resources.hasMoreElements())
			{
				final URL res = resources.nextElement();
				InputStream in;
				try
				{
					in = res.openStream();
				}
				catch (IOException e)
				{
					// A file that cannot be opened is logged and skipped.
					logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_opening_file"), new Object[] { res.toExternalForm() }, e));
					continue;
				}
				try
				{
					try
					{
						final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						String line = reader.readLine();
						while (line != null)
						{
							// Anything after '#' is a comment, and blank lines are skipped.
							int idx = line.indexOf('#');
							if (idx != -1)
								line = line.substring(0, idx);
							line = line.trim();
							if (line.length() != 0)
							{
								/* Examine this line. */
								try
								{
									Class<T> impl = (Class<T>) loader.loadClass(line);
									// Classes that are not subtypes are dropped here without any
									// log.
									if (clazz.isAssignableFrom(impl))
										providers.add(impl);
								}
								catch (ClassNotFoundException e)
								{
									logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_class_not_found"), 
											new Object[] { line, res.toExternalForm() }, e));
								}
							}
							line = reader.readLine();
						}
					}
					catch (UnsupportedEncodingException e)
					{
						/* This should never happen. UTF-8 is amongst the JVM minimum supported
						 * character sets, which means it's guaranteed to exist. */
						throw new AssertionError(e);
					}
					catch (IOException e)
					{
						logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_reading_file"), new Object[] { res.toExternalForm(), classname }, e));
					}
				}
				finally
				{
					try
					{
						// Closed in finally so a read error does not leave the stream open.
						in.close();
					}
					catch (IOException e)
					{
						logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_closing_file"), new Object[] { res.toExternalForm() }, e));
					}
				}
			}
		}

		// The list of names is built only when FINE is enabled, so nothing is built otherwise.
		if (logger.isLoggable(Level.FINE))
		{
			StringBuilder buffer1 = new StringBuilder(100);
			Iterator<Class<T>> i = providers.iterator();
			while (i.hasNext())
			{
				Class<T> iClazz = i.next();
				buffer1.append(iClazz.getName());
				if (i.hasNext())
					buffer1.append(", ");
			}
			logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".number_of_spis_found"), 
					new Object[] { String.valueOf(providers.size()), classname, buffer1.toString() }, null));
		}
		
		// Always returns an array, never null, so callers can test the length.
		if (providers.isEmpty())
			return newClassArray(0);
		return providers.toArray(newClassArray(providers.size()));
	}

	/**
	 * Creates an <i>unchecked</i> array of this generic type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Class<T>[] newClassArray(int size)
	{
		// Generic arrays cannot be created directly; the cast cannot be checked at run time.
		return (Class<T>[])new Class[size];
	}

	/**
	 * Determines what class loader to use.
	 */
	private static ClassLoader getClassLoader(Class<?> clazz)
	{
		/*
		 * If enabled, try the thread's context class loader first. Otherwise, or
		 * if that yields nothing, use the class loader of the given class, then
		 * the class loader of this facility, and as a last resort the system
		 * class loader.
		 */
		ClassLoader loader = null;
		// The system property only matters when no loader was given.
		if (userContextClassLoader)
			try
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".loading_context_classloader"), null, null));
				loader = Thread.currentThread().getContextClassLoader();
			}
			catch (SecurityException e)
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_loading_context_classloader"), new Object[] { e.toString() }, e));
				loader = null;
			}
		if (loader == null)
			try
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".loading_class_classloader"), new Object[] { clazz.getName() }, null));
				// A null here means the class came from the bootstrap loader, so the next fallback
				// is tried.
				loader = clazz.getClassLoader();
			}
			catch (SecurityException e)
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".error_loading_class_classloader"), new Object[] { clazz.getName(), e.toString() }, e));
				loader = null;
			}
		if (loader == null)
		{
			try
			{
				loader = ServiceProviderLookupFacility.class.getClassLoader();
			}
			catch (SecurityException e)
			{
				loader = null;
			}
			if (loader == null)
			{
				// Last resort, so the method never returns null.
				loader = ClassLoader.getSystemClassLoader();
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".using_system_classloader"), null, null));
			}
			else
			{
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".using_facility_classloader"), null, null));
			}
		}
		return loader;
	}
}
