/*
 * Reads interceptor definitions once, at construction, from the registry context
 * "Default/System/Enterprise/Client/Interceptor", and keeps a name-to-class map of the entries
 * whose class loads, implements Interceptor and has a public (String, Map) constructor.
 * createInterceptor later looks a name up in that map and calls that constructor reflectively with
 * the name and policy. Entries that fail any check are logged or reported and then skipped, so
 * they behave like unknown names, for which createInterceptor returns null.
 */
package com.ixravio.system.enterprise.client.interceptor.impl;

import com.ixravio.system.enterprise.client.interceptor.Interceptor;
import com.ixravio.system.enterprise.client.interceptor.InterceptorFactory;
import com.ixravio.system.enterprise.client.interceptor.InterceptorInitializationException;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ArrayMap;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default {@link InterceptorFactory} implementation.
 */
public class InterceptorFactoryImpl extends InterceptorFactory {

    /**
     * Interceptor constructor signature.
     */
    private static final Class[] INTERCEPTOR_CONSTRUCTOR_SIG = new Class[] { String.class, Map.class };

    /**
     * Implementation class' logger.
     */
    private static final Logger logger = LoggerManager.getManager().getLogger(InterceptorFactoryImpl.class);

    /**
     * Implementation class' error reporter.
     */
    private static final ErrorReporter errorReporter = ErrorReporterManager.getManager().getErrorReporter(InterceptorFactoryImpl.class);

    /**
     * Map of interceptor implementation classes indexed by interceptor name.
     */
    private Map interceptors;

    /**
     * Construct factory instance.
     */
    public InterceptorFactoryImpl() {
        // The registry is chosen by this class's loader; Class.forName below also resolves names
        // against this class's defining loader.
        Registry reg = Registry.registry(getClass().getClassLoader());
        List contexts = reg.contexts("Default/System/Enterprise/Client/Interceptor");
        if (contexts.size() == 0) {
            // With no definitions every lookup misses, so createInterceptor returns null for any
            // name.
            interceptors = Collections.EMPTY_MAP;
        } else {
            interceptors = new ArrayMap(contexts.size());
            for (Iterator it = contexts.iterator(); it.hasNext();) {
                Registry.Context _context = (Registry.Context) it.next();
                String name = _context.name();
                String clsname = _context.value("Class").get();
                if (clsname == null) {
                    // A missing Class value is only logged, not reported as an error, and the
                    // entry is skipped.
                    logger.log(new StringBuffer().append(InterceptorFactoryImpl.class.getName()).append(".log_class_key_missing").toString(), name, Keys.constructAbsoluteKey(new CharSequence[] { _context.path(), "Class" }));
                } else {
                    Class cls;
                    try {
                        cls = Class.forName(clsname);
                    } catch (Exception e) {
                        // Load failures are reported with the interceptor name and class name, and
                        // the loop moves on to the next entry.
                        errorReporter.report(new StringBuffer().append(InterceptorFactoryImpl.class.getName()).append(".error_interceptor_load").toString(), new Object[] { name, clsname }, e);
                        continue;
                    }
                    if (!Interceptor.class.isAssignableFrom(cls)) {
                        errorReporter.report(new StringBuffer().append(InterceptorFactoryImpl.class.getName()).append(".error_interface").toString(), name, clsname, Interceptor.class.getName());
                        continue;
                    }
                    try {
                        // Checking the constructor now rejects unusable classes at startup instead
                        // of at first use; getConstructor finds only public constructors.
                        cls.getConstructor(INTERCEPTOR_CONSTRUCTOR_SIG);
                    } catch (NoSuchMethodException e) {
                        errorReporter.report(new StringBuffer().append(InterceptorFactoryImpl.class.getName()).append(".error_required_constructor").toString(), new Object[] { name, clsname }, e);
                        continue;
                    }
                    interceptors.put(name, cls);
                }
            }
        }
    }

    /**
     * @see com.ixravio.system.enterprise.client.interceptor.InterceptorFactory#createInterceptor(java.lang.String, java.util.Map)
     */
    public Interceptor createInterceptor(String name, Map policy) throws InterceptorInitializationException {
        if (name == null) {
            // A null name is rejected outright, while an unknown name returns null rather than
            // throwing.
            throw new NullPointerException();
        }
        Class cls = (Class) interceptors.get(name);
        if (cls == null) {
            return null;
        }
        try {
            Constructor ctor = cls.getConstructor(INTERCEPTOR_CONSTRUCTOR_SIG);
            if (policy == null) {
                // A null policy becomes an empty map, so constructors that read the policy
                // directly, such as CountingInterceptor's, still get a usable map.
                policy = Collections.EMPTY_MAP;
            }
            return (Interceptor) ctor.newInstance(name, policy);
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown inside the interceptor's own
            // constructor, is wrapped together with the interceptor name.
            throw new InterceptorInitializationExceptionImpl(name, e);
        }
    }
}
