package com.ixravio.system.registry;

import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.exception.ThrowableAdapter;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.ArrayMap;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  A Registry is a simple hierarchical data abstraction of Contexts and Values.
 *  Each Registry implementation is unique to a ClassLoader and is discovered
 *  through the ServiceProvider mechanism; subclasses are the providers.
 *  
 *  The relationships are:
 *  
 *  <pre>
 *  ClassLoader --> Registry : 1 -> (0 | 1)
 *  Registry --> Context : 1 -> 0*
 *  Context --> Context : 1 -> 0*
 *  Context --> Value : 1 -> 1
 *  </pre>
 *  
 *  <p>
 *  Another way to think of a Registry is as a pointer to a Context and a Context as a 
 *  generalized pointer to a list of String values and further child Contexts.</p>
 */
public abstract class Registry {

    /**
     *  Shared Value used where no Context can be found.
     *  
     *  @see NullValue
     */
    public static final Value NULL_VALUE = new NullValue();

    /**
     *  Shared non-modifiable Context used where no Context exists.
     *  
     *  @see NullContext
     */
    public static final Context NULL_CONTEXT = new NullContext();
    
    /**
     * registryClass and classLoaderClass are assigned by these static initializers on first use;
     * the fields are declared further down but are set here, when these constants are built.
     */
    private static final Class[] REGISTRY_CONSTRUCTOR_SIG = new Class[] { 
        Registry.classLoaderClass != null ? Registry.classLoaderClass : (Registry.classLoaderClass = classForName("java.lang.ClassLoader")) }; 
    
    private static final Tracer TRACER = TracerManager.getManager().getTracer(
        Registry.registryClass != null ? Registry.registryClass : (Registry.registryClass = classForName("com.ixravio.system.registry.Registry")));
    private static final ErrorReporter ERROR_REPORTER = ErrorReporterManager.getManager().getErrorReporter(
        Registry.registryClass != null ? Registry.registryClass : (Registry.registryClass = classForName("com.ixravio.system.registry.Registry")));

    /**
     * Holds one Registry per ClassLoader; access is guarded by synchronizing on this map.
     */
    private static final Map REGISTRIES = new ArrayMap();
    
    /**
     *  Gets a reference to a Registry instance. A Registry instance is tied to a ClassLoader
     *  and is discovered via the ServiceProvider mechanism.
     *  If loader is null, the ClassLoader of this class is used, or the System ClassLoader
     *  if that is not available.
     *
     *  @param loader ClassLoader used to locate the factory implementation for
     *  the system registry we wish to locate.
     *  @return A reference to the specified system registry.  There is only one instance
     *  of Registry per ClassLoader instance.
     *  @throws IllegalStateException Thrown if a Registry ServiceProvider can NOT be found.
     */
    public static Registry registry(ClassLoader loader) {
        // A null loader falls back to this class's loader, then to the system loader when this
        // class was loaded by the bootstrap loader.
        if (loader == null) {
            loader = (registryClass != null ? registryClass : (registryClass = classForName("com.ixravio.system.registry.Registry"))).getClassLoader();
            if (loader == null) {
                loader = ClassLoader.getSystemClassLoader();
                if (TRACER.isEnabled()) {
                    TRACER.trace("The System ClassLoader is being used.");
                }
            }
        }
        Registry registry = null;
        synchronized (REGISTRIES) {
            registry = (Registry)REGISTRIES.get(loader);
            // containsKey tells "never tried" apart from "tried and failed", so a failed discovery
            // is stored as null and not retried for that loader.
            if (registry == null  && !REGISTRIES.containsKey(loader)) {
                // Discovery runs while holding the lock, so concurrent callers for the same loader
                // get one instance.
                registry = discover(loader);
                REGISTRIES.put(loader,registry);
            }
        }
        // This throws on every call for a loader whose discovery failed, since the null stays
        // cached.
        if (registry == null) {
            throw new IllegalStateException(
                "A Registry provider could not be found and/or constructed.");
        }
        return registry;
    }
    
    /**
     *  Convenience method for registry discovery through the ServiceProviderLookupFacility.
     *  
     *  @return A registry
     *  @see ServiceProviderLookupFacility
     *  @see #registry(ClassLoader)
     */
    public static Registry registry() {
        return registry(null);
    }

    /*
     * Discover a ServiceProvider for the declared Registry interface.
     */
    private static Registry discover(ClassLoader loader) {
        Class[] classes = ServiceProviderLookupFacility.lookupServiceProviders(
            registryClass != null ? registryClass : (registryClass = classForName("com.ixravio.system.registry.Registry")));
        // The first provider that builds without error wins; errors are reported and the next
        // class is tried.
        for (int i = 0, c = classes.length; i < c; i++) {
            try {
                // Providers must have a public constructor taking a single ClassLoader.
                Constructor ctor = classes[i].getConstructor(REGISTRY_CONSTRUCTOR_SIG);
                Registry registry = (Registry)ctor.newInstance(loader);
                if (TRACER.isEnabled()) {
                    TRACER.trace("serviceProvider = {0}, classLoader = {1}",
                        registry.getClass().getName(),loader);
                }
                return registry;
            }catch (NoSuchMethodException x) {
                ERROR_REPORTER.report((registryClass != null ? registryClass : (registryClass = classForName(
                    "com.ixravio.system.registry.Registry"))).getName()+".error.NoSuchMethod",
                    new Object[] {
                        classes[i].getName()},
                    x);
            }catch (InstantiationException x) {
                ERROR_REPORTER.report((registryClass != null ? registryClass : (registryClass = classForName(
                    "com.ixravio.system.registry.Registry"))).getName()+".error.Instantiation",
                    new Object[] {
                        classes[i].getName()},
                    x);
            }catch (IllegalAccessException x) {
                ERROR_REPORTER.report((registryClass != null ? registryClass : (registryClass = classForName(
                    "com.ixravio.system.registry.Registry"))).getName()+".error.Instantiation",
                    new Object[] {
                        classes[i].getName()},
                    x);
            }catch (IllegalArgumentException x) {
                ERROR_REPORTER.report((registryClass != null ? registryClass : (registryClass = classForName(
                    "com.ixravio.system.registry.Registry"))).getName()+".error.Instantiation",
                    new Object[] {
                        classes[i].getName()},
                    x);
            }catch (InvocationTargetException x) {
                // The constructor's own exception is reported, not the reflection wrapper.
                Throwable t = x.getTargetException();
                // Unwrap adapter Throwables to report the original
                if (t instanceof ThrowableAdapter) {
                    t = ((ThrowableAdapter)t).original();
                }else if (t instanceof ExceptionAdapter) {
                    t = ((ExceptionAdapter)t).original();
                }
                ERROR_REPORTER.report((registryClass != null ? registryClass : (registryClass = classForName(
                    "com.ixravio.system.registry.Registry"))).getName()+".error.Invocation",
                    new Object[] { 
                        classes[i].getName(),
                        t.getMessage() },
                    t);
            }
        }
        // Null means no provider worked; registry() caches this and throws IllegalStateException.
        return null;
    }
    
    protected Registry() {}

    /**
     *  Retrieves a starting path context.  For example
     *  if we have key <code>/personal/address/home</code>
     *  then a start path of <code>/personal/address</code>
     *  is specified as a parameter, and the context of /home
     *  is sought.
     *  A null pointer is returned if for whatever reason the
     *  context cannot be found.
     * 
     *  @param path the starting path of a context.
     *  @return A reference to a Context instance or null.
     */
    public abstract Context lookup(String path);

    /**
     * Retrieves a Value instance for a given path.
     * If a Context cannot be found
     * for path parameter then the value returned will be
     * a reference to the NullValue (NullObject pattern) value.</p> 
     *
     * <p>This operation is a higher level convenience when only the value is of
     * concern.</p>
     * 
     * @param path the starting path of a context to retrieve the value from.
     * @return A Value instance of a Context for path if present, otherwise a reference to
     * a "null" value as described above.
     *  
     */
    public Value value(String path) {
        Context context = lookup(path);
        // A missing context gives NULL_VALUE instead of null.
        return (context == null ? (Value)Registry.NULL_VALUE : context.value());
    }

    /**
     *  Retrieves a collection of Context objects for a given path.
     *  If a Context cannot be found for the 
     *  path parameter then the List returned will be
     *  an empty List.</p> 
     * 
     *  @param path the starting path of a context to retrieve a list of children from.
     *  @return A collection of Context instances or the empty
     *  List as described above. 
     */    
    public List contexts(String path) {
        Context context = lookup(path);
        // A missing context gives an empty list instead of null.
        return (context == null ? (List)Collections.EMPTY_LIST : context.contexts());
    }
    
    /**
     *  Builds a textual version of the Registry tree.
     *  @return A string containing a version of the Registry sub-tree.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(256);
        // The empty path is used as the root, so only what lookup("") returns is printed.
        List contexts = contexts("");
        for (Iterator itr = contexts.iterator();itr.hasNext();) {
            Context context = (Context)itr.next();
            toString(buffer,0,context);
        }
        return buffer.toString();
    }

    /*
     * Recursive method for constructing the
     * string buffer.
     */
    private static void toString(StringBuffer buffer, int spaces, Context context) {
        // Each nesting level indents four more spaces; a child line ends with " {}" or opens a
        // block closed at the parent's indent.
        appendSpaces(buffer,spaces);
        buffer.append(context.name());
        Value value = context.value();
        // Values are shown only when there are elements, as name = "a", "b".
        if (value.count() > 0) {
            buffer.append(" = \"");
            for (Iterator itr = value.elements().iterator();itr.hasNext();) {
                String e = (String)itr.next();
                buffer.append(e);
                if (itr.hasNext()) buffer.append("\", \"");
            }
            buffer.append("\"");
        }
        List contexts = context.contexts();
        if (contexts.isEmpty()) {
            buffer.append(" {}\n");   
        }else {
            buffer.append(" {\n");
            for (Iterator itr = contexts.iterator();itr.hasNext();) {
                Context node = (Context)itr.next();    
                toString(buffer,spaces+4,node);
            }
            appendSpaces(buffer,spaces);
            buffer.append("}\n");
        }
    }
    
    private static void appendSpaces(StringBuffer buffer, int spaces) {
        if (spaces == 0) return;
        for (int i=0;i<spaces;i++) {
            buffer.append(' ');
        }
    }
    
    static Class classLoaderClass;
    static Class registryClass;
    
    /**
     * A missing class becomes NoClassDefFoundError carrying the original cause, so static
     * initializers fail with an Error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch (ClassNotFoundException x) {
            NoClassDefFoundError e = new NoClassDefFoundError();
            e.initCause(x);
            throw e;
        }
    }

    /**
     *  Allows a client to examine system data
     */
    public static interface Context {
        
        public String name();
        
        public String path();

        public Context lookup(String path);	
        
        public Value value();
	    
        public Value value(String path);
	    
        public List contexts();
	    
        public List contexts(String path);
        
        public Set attributes();
        
        public Context create(String path, Set<Attribute> attributes);
        
        public void delete();
        
    }
    
    /**
     *  Represents a key value that has a list of String elements.
     *  Value is a slightly more generic means of implementing
     *  the same thing as Properties and Preferences: here a String, list pair
     *  is supported.
     */
    public static interface Value {
        
        public int count();
        
        public List elements();

        public String get(int index);
        
        public String get();
        
        public void add(String element);
        
        public void add(Collection elements);

        public void set(String element);
        
        public void set(Collection elements);

        public void clear();
        
    }
    
    /**
     *  Represents a consumable attribute of a context.
     *  
     *
     */   
    public static class Attribute {
        
        public static final Attribute READ_ONLY = new Attribute("READ_ONLY");

        public static final Attribute READ_WRITE = new Attribute("READ_WRITE");

        public static final Attribute TRANSIENT = new Attribute("TRANSIENT");

        public static final Attribute PERSISTENT = new Attribute("PERSISTENT");

        public static final Attribute CREATE_IF = new Attribute("CREATE_IF");
        
        /**
         * Maps each name to its constant for valueOf; valueOf returns null for unknown names and
         * is case-sensitive.
         */
        private static final Map VALUES = new ArrayMap(5);

        static {
            VALUES.put(READ_ONLY.toString(),READ_ONLY);
            VALUES.put(READ_WRITE.toString(),READ_WRITE);
            VALUES.put(TRANSIENT.toString(),TRANSIENT);
            VALUES.put(PERSISTENT.toString(),PERSISTENT);
            VALUES.put(CREATE_IF.toString(),CREATE_IF);
        }
        
        private String name;
        
        private Attribute(String name) {
            super();
            this.name = name;
        }
        
        public String toString() {
            return this.name;
        }
        
        public static Attribute valueOf(String name) {
            return (Attribute)VALUES.get(name);
        }
        
        public static Attribute[] values() {
            final Attribute[] _values = new Attribute[VALUES.size()];
            // The order follows the map's iteration order.
            return (Attribute[])VALUES.values().toArray(_values);
        }
    }
}
