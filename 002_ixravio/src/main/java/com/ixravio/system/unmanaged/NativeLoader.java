package com.ixravio.system.unmanaged;

import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.util.Attribute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Loads a native library stored as a class loader resource.
 * <p/>
 * Users of this class should typically call the {@link #load(String, Delegate)} method from their static initializer.
 * <p/>
 * Conceptually, this class finds a suitable directory on the file system to store native files -- in the absence of any
 * explicitly configured directory, it processes file directories on the library path to find a suitable directory,
 * falling back to java.io.tmpdir. For every load request, it copies the proper native library resource into that
 * directory, using the temporary files API. It then loads the library, either through the System API or through the
 * delegate.
 * <p/>
 * Resources are stored as follows:
 * <ol>
 * <li>jni/arch/os/library</li>
 * <li>jni/arch/library</li>
 * </ol>
 * The first mapping specifies the architecture and OS at the same time, while the second just maps to the architecture.
 * The mechanism first attempts to locate element (1), and if unavailable, will follow up with element (2).
 * <p/>
 * <h3>Configuration</h3>
 * The properties listed below should usually be left undefined to allow the mechanism to do the right thing. They can
 * be passed into the VM with -D.
 * <p/>
 * <dl>
 * <dt>ixravio.native.path</dt>
 * <dd>A configured file system directory into which native libraries are copied.</dd>
 * <dt>ixravio.native.arch</dt>
 * <dd>Replaces the detected architecture when computing the resource directory. Not usually set.</dd>
 * <dt>ixravio.native.os</dt>
 * <dd>Replaces the detected OS name when computing the resource directory. Not usually set.</dd>
 * </dl>
 */
public class NativeLoader {
    /**
     * Allows client-specified ClassLoader and loading mechanism for doing library loading.
     */
    public static abstract class Delegate {

        /**
         * Loads the named library (names only, no paths).
         *
         * @param name library name
         */
        public abstract void loadLibrary(String name);

        /**
         * Selects a ClassLoader to load the JNI library resource from
         *
         * @return class loader to use; null falls back to the class loader of NativeLoader
         */
        public ClassLoader getLibraryClassLoader() {
            // Defaults to the loader of the concrete Delegate subclass, not that of NativeLoader.
            return getClass().getClassLoader();
        }
    }

    private static final String CLASS_NAME = NativeLoader.class.getName();

    /**
     * Files untouched for more than 60000 ms, one minute, are eligible for deletion, and clean
     * runs at most once per minute.
     */
    private static final long CLEAN_PERIOD = 60000L;

    /**
     * Bytes copied per read when extracting a library resource.
     */
    private static final int TRANSFER_SIZE = 8192;

    /**
     * Specify the directory into which native libraries should go.
     * <p/>
     * By default, NativeLoader tries to guess the right directory by processing java.library.path to determine a
     * suitable file system location.
     */
    private static final String NATIVE_PATH_PROP = "ixravio.native.path";

    /**
     * Enables client to set the platform resource directory, used instead of architecture and OS.
     *
     * @deprecated Use {@link #NATIVE_ARCH_PROP} and {@link #NATIVE_OS_PROP} instead.
     */
    @Deprecated
    private static final String NATIVE_PLATFORM_PROP = "ixravio.native.platform";

    /**
     * Enables client to set normalized OS name, e.g. <code>hpux</code>.
     */
    private static final String NATIVE_OS_PROP = "ixravio.native.os";

    /**
     * Enables client to set normalized architecture name, e.g. <code>ia64</code>.
     */
    private static final String NATIVE_ARCH_PROP = "ixravio.native.arch";

    /**
     * Computed once in the static initializer; null means no directory is used and libraries load
     * by name only.
     */
    private static final String nativePath;

    /**
     * Log keys are resolved through the message bundle, so most messages here are bundle keys
     * rather than text.
     */
    private static final Logger logger = Logger.getLogger(CLASS_NAME, Messages.BUNDLE_NAME);

    static {
        // configure the path once, not on each run
        nativePath = determineNativePath();
    }

    /**
     * Needed for LogRecords built by hand, which carry no logger name or bundle until these are
     * set.
     */
    private static LogRecord setupLogRecord(LogRecord lr, Object[] params, Throwable t) {
        assert lr != null;
        lr.setLoggerName(logger.getName());
        lr.setThrown(t);
        lr.setParameters(params);
        lr.setResourceBundleName(Messages.BUNDLE_NAME);
        lr.setResourceBundle(logger.getResourceBundle());
        return lr;
    }

    /**
     * Checks the system property, {@link #NATIVE_ARCH_PROP}, and if the property was specified, uses it as the
     * resource architecture. This is rarely used, and is probably only handy when you aren't quite sure what the
     * internal architecture detection mechanism will return.
     *
     * @return arch name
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
     * Checks the system property to see if the user has configured the OS name, otherwise uses the detected one.
     *
     * @return os name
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

    private static String lookupPlatform() {
        String platform = System.getProperty(NATIVE_PLATFORM_PROP);
        if (platform != null) {
            logger.log(setupLogRecord(new LogRecord(Level.CONFIG, CLASS_NAME + ".platform_prop_set"), null, null));
        }
        return platform;
    }

    private static String determineNativePath() {
        // An explicitly configured path is used as is, without checking that it is writable.
        String nativePath = System.getProperty(NATIVE_PATH_PROP);
        if (nativePath != null) {
            logger.log(Level.FINE, CLASS_NAME + ".configured_path", nativePath);
            return nativePath;
        }

        logger.log(Level.FINE, CLASS_NAME + ".path_system_property_undefined");
        // The library path is tokenized in reverse, so later entries are considered before earlier
        // ones.
        List<File> paths = tokenizePath(System.getProperty("java.library.path"));
        nativePath = findSuitablePath(paths);
        if (nativePath != null) {
            logger.log(Level.FINE, CLASS_NAME + ".path_found", nativePath);
        } else {
            // search for writable directory failed, fall back to temporary directory
            nativePath = System.getProperty("java.io.tmpdir");
        }
        return nativePath;
    }

    public static void load(String library) {
        load(library, (Delegate) null);
    }

    /**
     * Copies the native library from the resources of the delegate's class loader (or this class's loader) into the
     * native path and loads it.
     *
     * @param library  native library resource name
     * @param delegate optional delegate that loads the library, may be null
     * @see #load(String)
     */
    public static void load(String library, Delegate delegate) {
        String canonicalLibrary = null;
        String absoluteLibrary = null;

        Attribute nativeLib = null;
        if (nativePath != null) {
            try {
                // Returns null when no resource matches, leaving the plain library name for the
                // system loader.
                nativeLib = copyLibrary(library, (delegate == null) ? null : delegate.getLibraryClassLoader());
                if (nativeLib != null) {
                    canonicalLibrary = nativeLib.getName();
                    absoluteLibrary = nativeLib.getValue();
                }
            } catch (IOException e) {
                // IO failures are wrapped unchecked because load is usually called from a static
                // initializer.
                throw new ExceptionAdapter(e);
            }
            // Runs after the copy, so the fresh file is newer than the clean period and is not
            // deleted.
            clean();
        }

        if (canonicalLibrary == null) {
            canonicalLibrary = library;
        }

        if (absoluteLibrary == null) {
            absoluteLibrary = library;
        }

        logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".loading_library"), new Object[]{library,
                canonicalLibrary, absoluteLibrary}, null));

        // A relative fallback name means the copy did not happen and the library name is loaded
        // through java.library.path.
        boolean isAbsolute = absoluteLibrary != null ? (new File(absoluteLibrary)).isAbsolute() : false;

        if (delegate == null) {
            if (isAbsolute) {
                System.load(absoluteLibrary);
            } else {
                System.loadLibrary(canonicalLibrary);
            }
        } else {
            // The delegate receives only the canonical name, so it must find the copy on its own
            // search path.
            delegate.loadLibrary(canonicalLibrary);
        }
    }

    /**
     * Cleans the given native directory of any unused files. Note this is relatively intensive to call, so use
     * sparingly.
     */
    public static void clean() {
        if (nativePath == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // run at most once per clean period, whichever thread calls
        synchronized (cleansedLock) {
            // A run within the last CLEAN_PERIOD ms is skipped; the timestamp is claimed before
            // the slow directory scan.
            if (cleansed >= (now - CLEAN_PERIOD)) {
                return;
            }

            cleansed = now;
        }

        File dir = new File(nativePath);
        logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".clean_dir"),
                new Object[]{dir.getAbsolutePath()}, null));

        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File entry = files[i];
            if (candidate(entry)) {
                logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".deleting_file"),
                        new Object[]{entry.getAbsolutePath()}, null));
                // A library still mapped by a process may fail to delete; this is only logged.
                if (!entry.delete()) {
                    logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".deleting_file_failure"),
                            new Object[]{entry.getAbsolutePath()}, null));
                }
            }
        }
    }

    /**
     * Returns true if the passed in java.io.File references a NativeLoader file which hasn't been modified within the
     * clean period.
     *
     * @param file the File under consideration.
     * @return if we should be deleting this file or not.
     */
    private static boolean candidate(File file) {
        // we'll delete it if it's a file and it contains "_jni_", we can safely assume it's a NativeLoader file, as we
        // control the creates.
        return file.isFile() && (file.getName().indexOf("_jni_") != -1)
                && (file.lastModified() < System.currentTimeMillis() - CLEAN_PERIOD);
    }

    /**
     * Copies the given library resource from the given class loader to the native code path.
     *
     * @param library     the library to export.
     * @param classLoader the class loader from which to pull the resource.
     * @return the library name of the copy and its absolute file system path, or null if not found
     */
    private static Attribute copyLibrary(String library, ClassLoader classLoader) throws IOException {
        assert nativePath != null;

        if (classLoader == null) {
            classLoader = NativeLoader.class.getClassLoader();
        }

        /*
         Resources are looked up as jni/[Architecture]/[OS]/[Library] and then jni/[Architecture]/[Library].
         */

        String libraryFileName = System.mapLibraryName(library);
        // Splits the platform file name around the library name, e.g. "foo" mapped to "libfoo.so"
        // gives prefix "lib" and suffix ".so".
        int pos = libraryFileName.indexOf(library);
        String prefix = libraryFileName.substring(0, pos);
        String suffix = libraryFileName.substring(pos + library.length(), libraryFileName.length());

        // A set deprecated platform property skips the arch/os lookup and goes straight to
        // jni/platform/library.
        String platform = lookupPlatform();
        String arch = lookupArch();
        String os = lookupOS();

        String resource = null;
        InputStream input = null;

        if (platform == null) {
            resource = "jni/" + arch + '/' + os + '/' + libraryFileName;
            logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_mapping"), new Object[]{
                    library, resource}, null));
            input = classLoader.getResourceAsStream(resource);

            /*
            Case for compatibility between getCanonicalOsName(), which reports windows, and resources stored under
            win32.
          */
            if (input == null && os.equals(SystemProperties.OS_NAME_WINDOWS)) {
                resource = "jni/" + arch + '/' + SystemProperties.OS_NAME_WIN32 + '/' + libraryFileName;
                logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_mapping"), new Object[]{
                        library, resource}, null));
                input = classLoader.getResourceAsStream(resource);
            }

            if (input == null) {
                logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_missing"),
                        new Object[]{resource}, null));
            }
        }

        // Falls back to the architecture-only directory when the OS-specific resource is absent.
        if (input == null) {
            if (platform != null) {
                resource = "jni/" + platform + '/' + libraryFileName;
            } else {
                resource = "jni/" + arch + '/' + libraryFileName;
            }
            logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_mapping"), new Object[]{library,
                    resource}, null));
            input = classLoader.getResourceAsStream(resource);
        }

        if (input == null) {
            logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".resource_missing"),
                    new Object[]{resource}, null));
            return null;
        }

        // copies are named with "_jni_" so that clean() can find and remove old ones
        try {
            // Temp names are unique, so concurrent loads of the same library never overwrite a
            // file in use.
            File file = File.createTempFile(prefix + "_jni_", suffix, new File(nativePath));

            // Delete is deferred to JVM exit because a loaded library file may not be removable
            // while mapped.
            file.deleteOnExit();

            resource = file.getAbsolutePath();
            logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".creating_temp_file"),
                    new Object[]{resource}, null));

            FileOutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[TRANSFER_SIZE];
                int total = 0;
                int count;

                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                }

                logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".file_copy"), new Object[]{resource,
                        String.valueOf(total)}, null));
            } finally {
                output.close();
            }

            String fileName = file.getName();
            // Strips prefix and suffix to give a name usable with loadLibrary, e.g.
            // "lib_jni_123.so" gives "_jni_123".
            return new Attribute(fileName.substring(prefix.length(), fileName.length() - suffix.length()), resource);
        } finally {
            // Closes the resource stream even if the temp file could not be created or written.
            input.close();
        }
    }

    /**
     * Uses the directories of java.library.path to find a suitable, writable directory into which we can drop a JNI
     * library.
     * <p/>
     * Directories whose path contains "ixravio" are tried first; all other directories are only tried if none of those
     * is suitable.
     *
     * @param paths collection of java.io.Files, presumably from {@link #tokenizePath(String)}
     * @return some suitable full file system directory name, or <code>null</code> if no location could be found
     * @see #tokenizePath(String)
     */
    private static String findSuitablePath(List<File> paths) {
        LinkedList<File> alternates = new LinkedList<File>();
        Iterator<File> it = paths.iterator();
        while (it.hasNext()) {
            File path = it.next();

            try {
                if (!path.isDirectory()) {
                    continue;
                }

                // Directories without "ixravio" in their path are kept for a second pass and not
                // tested yet.
                if (!jargon(path)) {
                    alternates.add(path);
                    continue;
                }

                if (!suitable(path)) {
                    continue;
                }
            } catch (SecurityException e) {
                // not accessible under the security manager
                continue;
            }

            return path.getAbsolutePath();
        }

        // The second pass has no SecurityException handler, so such an exception escapes to the
        // caller.
        Iterator<File> alternateIt = alternates.iterator();
        while (alternateIt.hasNext()) {
            File path = alternateIt.next();

            if (suitable(path)) {
                return path.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Determines if the given path is suitable to write a JNI library to.
     * <p/>
     * The test is if we can create a file in the path using temporary file API, and then if so, write something into
     * it.
     *
     * @param path directory in which to create a temporary file
     * @return if and only if a temporary file can be created and written into
     */
    private static boolean suitable(File path) {
        logger.log(setupLogRecord(new LogRecord(Level.FINE, CLASS_NAME + ".test_dir"),
                new Object[]{path.getAbsolutePath()}, null));
        try {
            // Probes writability by actually writing, since a directory can exist and still refuse
            // new files.
            File file = File.createTempFile("_bogus_", null, path);
            try {
                FileOutputStream fstream = new FileOutputStream(file);
                try {
                    fstream.write("test".getBytes("UTF-8"));
                } finally {
                    fstream.close();
                }
            } finally {
                // The probe file is removed whether or not the write succeeded.
                file.delete();
            }
        } catch (SecurityException e) {
            return false;
        } catch (IOException e) {
            // can't write to it?
            return false;
        }
        return true;
    }

    /**
     * Tests if the given path contains "ixravio" (case insensitive), which marks it as a preferred location for native
     * libraries.
     *
     * @param path path to test
     * @return if and only if the path contains "ixravio"
     */
    private static boolean jargon(File path) {
        // Uses the default locale for lowercasing.
        String lowerPath = path.getAbsolutePath().toLowerCase();
        return lowerPath.indexOf("ixravio") != -1;
    }

    /**
     * Splits the given path at the platform path separator.
     *
     * @param path path delimited by the path separator
     * @return collection of java.io.Files, in reverse order
     */
    private static List<File> tokenizePath(String path) {
        LinkedList<File> paths = new LinkedList<File>();
        // Empty entries between adjacent separators become File objects with an empty path, which
        // then fail isDirectory.
        while (path.length() > 0) {
            int pos = path.indexOf(File.pathSeparator);
            String token;
            if (pos == -1) {
                token = path;
                path = "";
            } else {
                token = path.substring(0, pos);
                path = path.substring(pos + 1, path.length());
            }
            // addFirst reverses the order, e.g. "a:b" gives [b, a].
            paths.addFirst(new File(token));
        }
        return paths;
    }

    /**
     * Time of the last clean run, in milliseconds.
     */
    private static long cleansed = 0L;

    private static final Object cleansedLock = new Object();

}
