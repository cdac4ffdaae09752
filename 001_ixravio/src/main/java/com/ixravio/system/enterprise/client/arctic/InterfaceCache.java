/*
 * Resolves Interface definitions by name, resource and domain, and keeps the ones it finds in a
 * soft-reference cache sized from a system property. lookup first checks the cache while locking
 * the map. On a miss it picks a Library from the resource string: the bundled core file, a
 * TDBLibrary for the connection's subject and domain, or a lib: classpath file. It then loads the
 * definition and stores it. Keys compare all three parts without regard to case. Static helpers
 * apply a mask to a binding name and copy an Interface with a new service and message id.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.interfaces.Library;
import com.ixravio.system.enterprise.messaging.interfaces.ResourceLibrary;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.IOException;
import java.net.URL;

import javax.security.auth.Subject;

/**
 * <p>
 * <b>Defines the type responsible for Interface caching.</b>
 * 
 * <p>
 * Defines the type responsible for resource interface caching.
 */
final class InterfaceCache {

    private static final String CACHE_SIZE = "com.ixravio.system.enterprise.client.arctic.interface.cache.size"; //$NON-NLS-1$
    private static final int DEFAULT_CACHE_SIZE = 100;
    private static final Tracer TRACER = TracerManager.getManager().getTracer(InterfaceCache.class);

    /**
     * Created during class initialization, so the cache-size property is read when this class is
     * first loaded.
     */
    private static final InterfaceCache defaultInstance = new InterfaceCache();

    private final SoftReferenceCache<InterfaceCacheKey, Interface> cacheMap;

    InterfaceCache() {
        int cache;
        // Integer.getInteger yields 100 when the property is absent or not an integer; any value
        // below 1 becomes 1, for example -5 gives a capacity of 1.
        cache = Integer.getInteger(CACHE_SIZE, DEFAULT_CACHE_SIZE);
        if (cache < 1)
            cache = 1;
        if (TRACER.isEnabled())
            TRACER.trace("The interfaces cache size is [{0}]", Integer.toString(cache));
        this.cacheMap = new SoftReferenceCache<InterfaceCacheKey, Interface>(cache);
    }

    /**
     * <p>
     * Provide the default instance of InterfaceCache.
     * <p>
     * This convenience method provides a default instance of InterfaceCache.
     * All calls use a single default instance and it is suitable for general
     * usage.
     * 
     * @return The default {@link InterfaceCache}.
     */
    static InterfaceCache getDefault() {
        return defaultInstance;
    }

    private static final class InterfaceCacheKey {
        private static final int HASH_PRIME = 2797;
        private final String name;
        private final String resource;
        private final String domain;
        private final int hash;

        InterfaceCacheKey(String name, String resource, String domain) {
            this.name = name;
            this.resource = resource;
            this.domain = domain;
            // Computed once from the case-insensitive hashes of the three parts, weighted by 1,
            // 2797 and 7823209; int overflow simply wraps.
            this.hash = CaseInsensitiveAssistant.hashCodeIgnoreCase(name) + HASH_PRIME *
                    CaseInsensitiveAssistant.hashCodeIgnoreCase(resource) + 7823209 * CaseInsensitiveAssistant.hashCodeIgnoreCase(domain);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof InterfaceCacheKey))
                return false;
            InterfaceCacheKey ik = (InterfaceCacheKey) obj;
            // Differing hashes reject a key before the three case-insensitive string comparisons
            // are made.
            if (this.hash != ik.hash)
                return false;
            return CaseInsensitiveAssistant.equalsIgnoreCase(this.name, ik.name) && CaseInsensitiveAssistant.equalsIgnoreCase(this.domain, ik.domain)
                    && CaseInsensitiveAssistant.equalsIgnoreCase(this.resource, ik.resource);
        }

        @Override
        public int hashCode() {
            return this.hash;
        }

        public String toString() {
            // Produces resource:name@domain, which is the form shown in the trace message of
            // lookup.
            return this.resource + ':' + this.name + '@' + this.domain;
        }
    }

    /**
     * <p>
     * Applies a name mask to a binding name.
     * 
     * <p>
     * Each {@code %} in the mask is replaced with the binding name, and
     * {@code %%} yields a literal {@code %}; all other characters are copied.
     * 
     * @param pdi the binding name as determined by a connection
     *            {@link ConnectionProfile}.
     * @param mask the name mask
     * @return the decorated binding name
     * @throws NullPointerException if mask is {@code null}.
     */
    static String decorateBinding(String pdi, String mask) {
        StringBuffer buf = new StringBuffer(128);

        char c;
        int i = 0;
        int len = mask.length();
        // Example: binding "abc" with mask "x%y%%" gives "xabcy%". A lone % at the end of the mask
        // also inserts the binding, and an empty mask gives an empty string.
        while (i < len) {
            c = mask.charAt(i++);
            if (c == '%') {
                if (i < len && mask.charAt(i) == '%') {
                    buf.append('%');
                    i++;
                } else {
                    buf.append(pdi);
                }
            } else
                buf.append(c);
        }
        return buf.toString();
    }

    static Interface override(final Interface iface, final String service) {
        return override(iface, service, iface.getId());
    }

    static Interface override(final Interface iface, final String service, final long messageId) {
        // Builds a new Interface with the given service and message id, copying the name, exchange
        // pattern, request and reply from iface.
        return new Interface(messageId, iface.getName(), service, iface.getExchangePattern(), iface.getRequest(), iface.getReply());
    }

    Interface lookup(ConnectionImpl conn, String name) {
        // Resolves against the "system" resource, which getLibrary maps to a TDBLibrary.
        return lookup(conn, "system", name); //$NON-NLS-1$
    }

    Interface lookup(ConnectionImpl conn, String resource, String name) {

        InterfaceCacheKey ik = new InterfaceCacheKey(name, resource, conn.getCanonicalDomainName());
        Interface iface;
        // Only the cache read and the cache write hold the lock; loading happens between them, so
        // two threads that miss on the same key can both load it, and each stores its result.
        synchronized (this.cacheMap) {
            Object cacheableInter = this.cacheMap.get(ik);
            if (cacheableInter != null) {
                iface = (Interface) cacheableInter;
                return iface;
            }
        }

        try {

            Library library = getLibrary(conn.getSubject(), conn.domain, resource);
            iface = library.lookup(name);
            // A missing definition is not cached, so the next lookup of the same key asks the
            // library again.
            if (iface == null)
                throw new ArcticInterfaceNotFoundException(name, conn);

            synchronized (this.cacheMap) {
                this.cacheMap.put(ik, iface);
            }

        } catch (IOException e) {
            // I/O failures become call failures naming the interface, domain and user; the
            // IllegalArgumentException from getLibrary is not caught here.
            throw new GeneralDomainCallException(name, conn.getCanonicalDomainName(), conn.getUser(), e);
        }
        // Traced only after a load; a cache hit returns earlier.
        if (TRACER.isEnabled())
            TRACER.trace("Added [{0}] to interface cache", ik.toString());
        return iface;
    }

    private static Library getLibrary(Subject subject, EnterpriseDomain domain, String resource) throws IOException {
        if (resource == null)
            throw new IllegalArgumentException("resource may not be null");

        // Resource names match case-insensitively; "core" and "lib:core" both load the core.il
        // file found relative to this class.
        if ("core".equalsIgnoreCase(resource) || "lib:core".equalsIgnoreCase(resource)) //$NON-NLS-1$ //$NON-NLS-2$
            return getCoreLibrary();

        if ("system".equalsIgnoreCase(resource)) //$NON-NLS-1$
            return getSystemLibrary(subject, domain);

        Library lib;
        // Needs more than the bare prefix: "lib:" alone counts as unknown, while "lib:foo" loads
        // /interfaces/ixravio/foo.il. A missing file returns null and ends in the unknown-resource
        // error.
        if (resource.length() > 4 && "lib:".equalsIgnoreCase(resource.substring(0, 4))) //$NON-NLS-1$
            if ((lib = getILResourceLibrary(resource.substring(4))) != null)
                return lib;

        throw new IllegalArgumentException("Unknown library resource: " + resource);
    }

    private static Library getSystemLibrary(Subject subject, EnterpriseDomain domain) throws IOException {
        // A new library is created on every cache miss for the system resource.
        return new TDBLibrary(subject, domain);
    }

    private static Library getCoreLibrary() throws IOException {
        URL libraryURL = InterfaceCache.class.getResource("core.il"); //$NON-NLS-1$
        return ResourceLibrary.load(libraryURL);
    }

    private static Library getILResourceLibrary(String name) throws IOException {
        URL libraryURL = InterfaceCache.class.getResource("/interfaces/ixravio/" + name + ".il"); //$NON-NLS-1$ //$NON-NLS-2$
        return libraryURL != null ? ResourceLibrary.load(libraryURL) : null;
    }
}
