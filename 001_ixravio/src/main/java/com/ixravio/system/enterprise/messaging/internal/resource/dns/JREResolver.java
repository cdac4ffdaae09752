/*
 * Reads the name servers and search list from the JRE's resolver configuration class by
 * reflection, once per instance. The first success caches both lists as read-only. The first
 * failure is cached as well, so every later call rethrows it without trying again. Both getters
 * call init, which runs initPriv as a privileged action. The lock serializes that initialization
 * across threads.
 */
package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Reads the DNS servers and search domains from the JRE's internal resolver
// configuration through reflection
class JREResolver extends Resolver {

    private static final Tracer TRACER = TracerManager.getManager().getTracer(JREResolver.class);
    private static final String JRE_RESOLVER_CLASS = "sun.net.dns.ResolverConfiguration";
    private List<String> dnsServers;
    private List<String> searchDomains;
    /**
     * Set once on failure and never cleared. Its presence makes every later call fail at once.
     */
    private Throwable error;
    private final Object lock = new Object();

    void initPriv() throws ResolverException {
        synchronized (lock) {
            if (error != null) {
                throw new ResolverException(error);
            }

            // Both lists are assigned together on success, so both being set means initialization
            // has finished.
            if (dnsServers != null && searchDomains != null) {
                return;
            }

            try {
                Class<?> jreClass;
                try {
                    // A loader whose parent is null delegates to the bootstrap loader. If that
                    // lookup throws, Class.forName falls back to this class's own loader.
                    jreClass = Class.forName(JRE_RESOLVER_CLASS, false, new BootClassLoader());
                } catch (Exception e) {
                    jreClass = Class.forName(JRE_RESOLVER_CLASS);
                }

                Method openMethod = jreClass.getMethod("open", (Class[]) null);
                // The method is invoked below with a null receiver, which only works for a static
                // method.
                if (!Modifier.isStatic(openMethod.getModifiers())) {
                    throw new ResolverException("open method is not static");
                }

                Method nameServersMethod = jreClass.getMethod("nameservers", (Class[]) null);

                Method searchListMethod = jreClass.getMethod("searchlist", (Class[]) null);

                Object jreObject = openMethod.invoke(null);

                if (!jreClass.isInstance(jreObject)) {
                    throw new ClassCastException(JRE_RESOLVER_CLASS);
                }

                List<String> nameServers = (List<String>) nameServersMethod.invoke(jreObject);
                List<String> searchList = (List<String>) searchListMethod.invoke(jreObject);

                List<String> checkedNameServers = new ArrayList<String>();
                // Each server entry goes through InetAddress.getByName and is stored in numeric
                // form. An entry that cannot be resolved throws, and the catch below turns that
                // into this instance's permanent error.
                for (Iterator<String> i = nameServers.iterator(); i.hasNext();) {
                    InetAddress ia = InetAddress.getByName(i.next());
                    checkedNameServers.add(ia.getHostAddress());
                }

                List<String> checkedSearchList = new ArrayList<String>();
                for (Iterator<String> i = searchList.iterator(); i.hasNext();) {
                    String item = i.next();
                    checkedSearchList.add(item);
                }

                // The lists are fixed after this point. The getters hand out iterators over them
                // without copying.
                dnsServers = Collections.unmodifiableList(checkedNameServers);
                searchDomains = Collections.unmodifiableList(checkedSearchList);

                if (TRACER.isEnabled()) {
                    TRACER.trace("DNS Servers: {0}", dnsServers);
                    TRACER.trace("Search Domains: {0}", searchDomains);
                }
            } catch (Throwable t) {
                // Catches every Throwable, Errors included, so any reflection or lookup failure is
                // cached and rethrown as a ResolverException.
                error = t;
                if (TRACER.isEnabled()) {
                    TRACER.trace("unable to access {0}", t, new Object[]{JRE_RESOLVER_CLASS});
                }
                throw new ResolverException(t);
            }

        }
    }

    private void init() throws ResolverException {
        try {
            // Runs the reflection and address lookups with this code's own permissions when a
            // security manager is active.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws Exception {
                    initPriv();
                    return null;
                }
            });
        } catch (PrivilegedActionException pae) {
            final Throwable cause = pae.getCause();
            if (cause instanceof ResolverException) {
                throw (ResolverException) cause;
            }
            // A cause other than ResolverException becomes an IllegalStateException, with the
            // privileged-action exception kept as its cause.
            throw (IllegalStateException) new IllegalStateException(pae.toString()).initCause(pae);
        }
    }

    @Override
    Iterator<String> getDNSServers() throws ResolverException {
        init();
        // init either throws or leaves both lists set, so the list is non-null here.
        return dnsServers.iterator();
    }

    @Override
    Iterator<String> getSearchDomains() throws ResolverException {
        init();
        return searchDomains.iterator();
    }

    private static class BootClassLoader extends ClassLoader {

        public BootClassLoader() {
            super(null);
        }
    }
}
