package com.ixravio.system.unmanaged;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A utility to load native libraries by copying them from class path resources into a local directory before loading
 * them.
 * <p>
 * Native libraries are looked up as resources and copied to a temporary file in a native path before being loaded. The
 * native path is the value of the "ixravio.native.path" system property if it is set. Otherwise the entries of the
 * "java.library.path" system property are checked for a writable directory, preferring directories whose path
 * contains "ixravio". If no native path can be determined, the library is loaded as a system library without copying.
 * <p>
 * Resources are looked up at "jni/&lt;arch&gt;/&lt;os&gt;/library" first and then at "jni/&lt;arch&gt;/library". If
 * an explicit platform is configured, only "jni/&lt;platform&gt;/library" is considered. If no resource is found, the
 * library is loaded as a system library.
 * <p>
 * <strong>Note:</strong>
 * When the library is loaded as a system library, platforms whose system library search path includes the current
 * directory may pick up a local file whose name matches the library name.
 * <p>
 * Copied library files can be left behind if a virtual machine terminates abruptly. Stale copies are removed from the
 * native path, with collection attempted at most once per minute.
 * <p>
 * Loading into alternative (non-system) class loaders is supported through a {@link Delegate}.
 * <p>
 * The following system properties are used:
 * <ol>
 *   <li><i>"ixravio.native.path"</i> the directory into which library files are copied.
 *   <li><i>"ixravio.native.platform"</i> (deprecated) supports an explicit directory name instead of the operating
 *       system and architecture detection logic
 *   <li><i>"ixravio.native.os"</i> overrides the operating system name (i.e. "linux", "solaris", etc)
 *   <li><i>"ixravio.native.arch"</i> overrides the system architecture (i.e. "x86", "ia64", "x86_64", etc)
 * </ol>
 */
public class NativeLoader {
	private static final String CLASS_NAME = NativeLoader.class.getName();
	/** Minimum number of milliseconds after a file is touched it becomes candidate for deletion */
	private static final long CLEAN_PERIOD = 60 * 1000;
	/** Buffer size for copying native library file */
	private static final int TRANSFER_SIZE = 8 * 1024;
	/** Name of native system property used to look up native path */
	private static final String NATIVE_PATH_PROP = "ixravio.native.path";
	/** Name of native system property used to support explicit directory names */
	@Deprecated
	private static final String NATIVE_PLATFORM_PROP = "ixravio.native.platform";
	/** Name of system property to specify OS name for native library look up */
	private static final String NATIVE_OS_PROP = "ixravio.native.os";
	/** Name of system property to specify OS architecture for native library look up */
	private static final String NATIVE_ARCH_PROP = "ixravio.native.arch";
	/** Local path to use as temporary location to copy native library file */
	private static final String nativePath;
	private static final Logger logger = Logger.getLogger(CLASS_NAME, "com.ixravio.system.unmanaged.messages");
	/** System time when temporary working folder was cleansed */
	private static long cleansed = 0;
	/** Lock used for synchronized access to {@link NativeLoader#cleansed}  */
	private static final Object cleansedLock = new Object();

	private NativeLoader() {
		super();
	}

	static {
		// Resolved once at class initialization, so setting or changing the native path property
		// after this class is first used has no effect for the rest of the virtual machine's life.
		nativePath = determineNativePath();
	}

	public static void load(String library) {
		load(library, null);
	}

	/**
	 * Load a native library by first copying it into a temporary location and then attempting to load the library.
	 * 
	 * @param library name of library to load
	 * @param delegate the delegate that processes the class loader and load library requests - can be {@code null}
	 */
	public static void load(String library, Delegate delegate) {
		String resolved = null;
		if (nativePath != null) {
			try {
				// A delegate's loader is used only to find the resource; with no delegate this
				// class's own loader is used.
				resolved = copyLibrary(library, delegate == null ? null : delegate.getLibraryClassLoader());
			} catch (IOException e) {
				// The checked IOException is wrapped so callers of load need no throws clause; no
				// fallback to a plain system load is tried after a failed copy.
				throw new ExceptionAdapter(e);
			}
			// Runs after the copy, which is safe because the new copy's modification time is
			// recent and it is not a deletion candidate for at least CLEAN_PERIOD.
			clean();
		}
		// If the library couldn't be copied then load it by its plain name
		if (resolved == null) {
			// Reached when no native path exists or no resource was found, leaving the normal
			// library path search to find the library.
			resolved = library;
		}
		logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".loading_library"), new Object[] {library, resolved}, null));
		if (delegate == null) {
			// The resolved name is mapped back to a file name and searched on the library path, so
			// the temporary copy is found by its generated name rather than by the original name.
			System.loadLibrary(resolved);
		} else {
			delegate.loadLibrary(resolved);
		}
	}

	public static void clean() {
		if (nativePath == null) {
			return;
		}
		// Determine that enough time has expired that we should try to collect old files
		long now = System.currentTimeMillis();
		synchronized (cleansedLock) {
			// The timestamp is read and advanced under the lock, so at most one thread per minute
			// goes on to scan the directory; the others return at once without waiting for that
			// scan.
			if (cleansed >= now - CLEAN_PERIOD) {
				return;
			}
			// Recorded before the scan starts, so a scan that fails or finds nothing still counts
			// toward the once-per-minute limit.
			cleansed = now;
		}
		// Attempt to collect stale library copies
		File dir = new File(nativePath);
		logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".clean_dir"), new Object[] {dir.getAbsolutePath()}, null));
		File files[] = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (candidate(file)) {
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".deleting_file"), new Object[] {
					file.getAbsolutePath()
				}, null));
				if (!file.delete()) {
					logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".deleting_file_failure"), new Object[] {
						file.getAbsolutePath()
					}, null));
				}
			}
		}
	}

	/**
	 * Determine if a file is a candidate for cleaning.
	 * <p>
	 * Only files that look like they could be ones created by {@link NativeLoader} and that have not been modified
	 * recently are considered.
	 * 
	 * @param file the file object under consideration
	 * @return whether or not to consider the file for deletion
	 */
	private static boolean candidate(File file) {
		// Check that file is a file, has the pattern in its name, and has a last modified time stamp indicating
		// that it hasn't been played with in a while...
		return file.isFile() && file.getName().indexOf("_jni_") != -1 && file.lastModified() < System.currentTimeMillis() - CLEAN_PERIOD;
	}

	/**
	 * Find the library as a resource, and copy it to the local file system.
	 * <p>
	 * The method resolves native libraries at these resource paths:
	 * <ol>
	 *   <li>"jni/&lt;arch&gt;/&lt;os&gt;/library", unless an explicit platform is configured.
	 *   <li>"jni/&lt;platform&gt;/library" if an explicit platform is configured, "jni/&lt;arch&gt;/library"
	 *       otherwise.
	 * </ol>
	 * 
	 * @param library short name of library that Java will know to resolve to the platform naming convention (i.e.
	 *        "hello" maps to "libhello.so" on Unixes and "hello.dll" on Windows
	 * @param classLoader the class loader to use to find the native library resource
	 * @return the library name of the local file that was written, or {@code null} if no resource was found
	 */
	private static String copyLibrary(String library, ClassLoader classLoader) throws IOException {
		assert nativePath != null;
		if (classLoader == null) {
			classLoader = NativeLoader.class.getClassLoader();
		}
		// Resolve the short library name to the mapped library name that JNI and Java's library path loading look for
		String libraryFileName = System.mapLibraryName(library);
		// Determine the library prefix and suffix around the short library name
		int pos = libraryFileName.indexOf(library);
		// For example, on a Unix platform "hello" maps to "libhello.so", giving pos 3, prefix
		// "lib" and suffix ".so"; on Windows "hello.dll" gives prefix "" and suffix ".dll".
		String prefix = libraryFileName.substring(0, pos);
		String suffix = libraryFileName.substring(pos + library.length(), libraryFileName.length());
		String platform = lookupPlatform();
		String arch = lookupArch();
		String os = lookupOS();
		String resource = null;
		InputStream input = null;
		// Look up the long form resource if we don't have an explicit platform name
		if (platform == null) {
			// For example, arch "x86_64", os "linux" and library "hello" give
			// "jni/x86_64/linux/libhello.so".
			resource = "jni/" + arch + '/' +  os + '/' + libraryFileName;
			logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_mapping"), new Object[] {library, resource}, null));
			input = classLoader.getResourceAsStream(resource);
			if (input == null) {
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_missing"), new Object[] {resource}, null));
			}
		}
		// Resort to intermediate form
		if (input == null) {
			if (platform != null) {
				// An explicit platform replaces both the architecture and the OS level, so the
				// long form is never tried in this case.
				resource = "jni/" + platform + '/' + libraryFileName;
			} else {
				resource = "jni/" + arch + '/' + libraryFileName;
			}
			logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_mapping"), new Object[] {library, resource}, null));
			input = classLoader.getResourceAsStream(resource);
		}
		if (input == null) {
			logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_missing"), new Object[] {resource}, null));
			return null;
		}
		try {
			// Create a temporary file in the native path with the Java "File#createTempFile" method
			File file = File.createTempFile(prefix + "_jni_", suffix, new File(nativePath));
			// This removes the copy only on normal termination; copies left by an abrupt exit are
			// removed later by clean().
			file.deleteOnExit();
			resource = file.getAbsolutePath();
			logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".creating_temp_file"), new Object[] {resource}, null));
			// Copy from resource stream into local file object
			FileOutputStream output = new FileOutputStream(file);
			try {
				byte buffer[] = new byte[TRANSFER_SIZE];
				int count;
				// Used only for the log message; counting bytes does not affect the copy.
				int total = 0;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
					total += count;
				}
				logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".file_copy"), new Object[] {resource, String.valueOf(total)}, null));
			} finally {
				output.close();
			}
			// Return an Java friendly version of the library name (i.e. no "lib" prefix or ".so" suffix...)
			String fileName = file.getName();
			// Strips the platform prefix and suffix back off, for example "lib_jni_1234.so" yields
			// "_jni_1234", which mapLibraryName turns back into the copied file's name.
			return fileName.substring(prefix.length(), fileName.length() - suffix.length());
		} finally {
			// The resource stream is closed even when creating the temporary file or copying into
			// it fails.
			input.close();
		}
	}

	/**
	 * Split a path into its entries using the system path separator.
	 * <p>
	 * The entries are returned in reverse order (initial list A:B:C yields C, B, A).
	 *
	 * @param path list of path entries delimited by the system path separator
	 * @return ordered list of files (expected to be) representing directories to check
	 */
	private static List<File> tokenizePath(String path) {
		LinkedList<File> paths = new LinkedList<File>();
		while (path.length() > 0) {
			// Adjacent separators give an empty token, whose File is not a directory, so
			// findSuitablePath skips it.
			int pos = path.indexOf(File.pathSeparator);
			String token;
			if (pos == -1) {
				token = path;
				path = "";
			} else {
				token = path.substring(0, pos);
				path = path.substring(pos + 1, path.length());
			}
			// Adding at the front reverses the order, so for "A:B:C" the last entry, C, is tested
			// first.
			paths.addFirst(new File(token));
		}
		return paths;
	}

	/**
	 * Find a suitable directory where temporary write operations can be successfully tested.
	 * <p>
	 * Directories that have {@link NativeLoader#jargon(File) jargon} in their name are tested first; the other
	 * directories are revisited afterwards. An attempt to create and delete a temporary file is made on these paths as
	 * a way to {@link NativeLoader#suitable(File) determine} suitability.
	 * 
	 * @param paths list of paths presumed to represent directories
	 * @return the absolute path of a suitable directory (can be {@code null})
	 */
	private static String findSuitablePath(List<File> paths) {
		LinkedList<File> alternates = new LinkedList<File>();
		// Find all possible paths using the cheap tests
		for (File path : paths) {
			try {
				if (!path.isDirectory()) {
					continue;
				}
				// Directories without the marker are only deferred, keeping their reversed order,
				// and are tried after all marked directories.
				if (!jargon(path)) {
					alternates.add(path);
					continue;
				}
				// A marked directory that fails the write test is dropped; it is not retried among
				// the alternates.
				if (suitable(path)) {
					return path.getAbsolutePath();
				}
			} catch (final SecurityException e) {
				// Skip paths that can't be inspected
			}
		}
		// And now check others that don't look like they are dedicated for use in their name
		for (File path : alternates) {
			// Unlike the first loop, this loop catches no SecurityException, so one thrown here
			// propagates out of class initialization.
			if (suitable(path)) {
				return path.getAbsolutePath();
			}
		}
		// Nothing good left on the path...
		return null;
	}

	/**
	 * Determine if a directory can be used as a target for the native library.
	 * <p>
	 * Basically try to create and delete a temporary file here.
	 *
	 * @param path directory to test
	 * @return whether or not the directory is reasonable for our needs
	 */
	private static boolean suitable(File path) {
		logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".test_dir"), new Object[] {path.getAbsolutePath()}, null));
		// This is the only portable way to confirm rights
		try {
			// Suitability depends only on creating the file; the result of the delete is ignored,
			// so a failed delete can leave a "_bogus_" file behind.
			File file = File.createTempFile("_bogus_", null, path);
			file.delete();
			return true;
		} catch (final SecurityException e) {
			return false;
		} catch (final IOException e) {
			return false;
		}
	}

	/** Marker that looks something like "ixravio" (case insensitive) */
	private static boolean jargon(File path) {
		// Cheap means to find a path that is more likely desirable
		String lowerPath = path.getAbsolutePath().toLowerCase();
		// The match is a substring of the whole absolute path, so a marker in any parent directory
		// name also counts.
		return lowerPath.indexOf("ixravio") != -1;
	}

	/**
	 * Determine the path where the native library should be temporarily written.
	 * <p>
	 * The path is determined (in order) using the following approach:
	 * <ol>
	 *   <li>The value of the {@link NativeLoader#NATIVE_PATH_PROP} system property.
	 *   <li>A suitable directory among the entries of the "java.library.path" system property.
	 * </ol>
	 * 
	 * @return the path where native libraries should be stored for temporary loading (may be {@code null})
	 */
	private static String determineNativePath() {
		String nativePath = System.getProperty(NATIVE_PATH_PROP);
		if (nativePath != null) {
			// The configured value is used as given, without checking that it exists or is
			// writable.
			logger.log(Level.FINE, CLASS_NAME + ".configured_path", nativePath);
			return nativePath;
		}
		logger.log(Level.FINE, CLASS_NAME + ".path_system_property_undefined");
		// Entries of the library path are preferred because the copied library must later be found
		// there by System.loadLibrary.
		List<File> paths = tokenizePath(System.getProperty("java.library.path"));
		nativePath = findSuitablePath(paths);
		if (nativePath != null) {
			logger.log(Level.FINE, CLASS_NAME + ".path_found", nativePath);
		}
		return nativePath;
	}

	/**
	 * Look up the configured operating system type, falling back to the detected one.
	 * 
	 * @return operating system type
	 */
	private static String lookupOS() {
		String osSysProp = System.getProperty(NATIVE_OS_PROP);
		if (osSysProp != null) {
			logger.log(Level.FINE, CLASS_NAME + ".os_system_property_defined", osSysProp);
			return osSysProp;
		}
		logger.log(Level.FINE, CLASS_NAME + ".os_system_property_undefined");
		return SystemProperties.getCanonicalOsName();
	}

	/**
	 * Look up the configured architecture type, falling back to the detected one.
	 * 
	 * @return architecture type
	 */
	private static String lookupArch() {
		String archSysProp = System.getProperty(NATIVE_ARCH_PROP);
		if (archSysProp != null) {
			logger.log(Level.FINE, CLASS_NAME + ".arch_system_property_defined", archSysProp);
			return archSysProp;
		}
		logger.log(Level.FINE, CLASS_NAME + ".arch_system_property_undefined");
		return SystemProperties.getCanonicalOsArch();
	}

	/**
	 * Possibly lookup explicitly defined JNI resource path.
	 * 
	 * @return JNI resource directory (may be {@code null})
	 */
	@SuppressWarnings("deprecation")
	private static String lookupPlatform() {
		String platform = System.getProperty(NATIVE_PLATFORM_PROP);
		if (platform != null) {
			// Only the fact that the property is set is logged, at CONFIG level, because the
			// property is deprecated.
			logger.log(setupLogRecord(new LogRecord(Level.CONFIG, CLASS_NAME + ".platform_prop_set"), null, null));
		}
		return platform;
	}

	/**
	 * Populate the fields of a LogRecord in a uniform fashion.
	 * 
	 * @param lr the LogRecord instance
	 * @param params the parameters to the message
	 * @param t Throwable associated with log message (may be {@code null})
	 * @return the same LogRecord instance that was passed to the method
	 */
	private static LogRecord setupLogRecord(LogRecord lr, Object[] params, Throwable t) {
		assert lr != null;
		lr.setLoggerName(logger.getName());
		lr.setThrown(t);
		lr.setParameters(params);
		lr.setResourceBundleName("com.ixravio.system.unmanaged.messages");
		// Setting the bundle as well as its name lets handlers localize the message keys without
		// looking the bundle up again.
		lr.setResourceBundle(logger.getResourceBundle());
		return lr;
	}

	/**
	 * Delegate used to find and load the library, allowing libraries to be loaded through class loaders other than
	 * the system one.
	 */
	public static abstract class Delegate {
		
		/**
		 * Provide the class loader to use to find the native library resource.
		 * <p>
		 * The default implementation returns the class loader that loaded {@code this}.
		 * 
		 * @return ClassLoader used to load resource
		 */
		public ClassLoader getLibraryClassLoader() {
			// Subclasses defined in another class loader therefore look up resources through their
			// own loader unless they override this method.
			return this.getClass().getClassLoader();
		}
		
		/**
		 * Load a native library by delegating to another method.
		 * <p>
		 * Implementations can decide to register the native libraries with other class loaders as needed.
		 * 
		 * @param resolved the library name to load
		 */
	    public abstract void loadLibrary(String resolved);
	    
	}

}
