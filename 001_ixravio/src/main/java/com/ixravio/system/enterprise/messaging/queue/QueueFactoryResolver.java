/*
 * Supplies one process-wide resolver that maps an enterprise domain to the queue factories serving
 * it. The instance is chosen once during class initialisation. A service provider lookup is tried
 * first, and a WebSphere-based resolver is used when that lookup throws IllegalStateException. Any
 * other exception or linkage error is reported and kept, so getInstance can attach it as the
 * cause. Domain names are turned into domains through EnterpriseDomainResolver, then passed on to
 * the abstract two-argument resolve.
 */
package com.ixravio.system.enterprise.messaging.queue;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.queue.internal.websphere.WebsphereQueueFactoryResolver;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.Iterator;

public abstract class QueueFactoryResolver {
    private static final ErrorReporter ERROR = ErrorReporterManager.getManager()
        .getErrorReporter(QueueFactoryResolver.class);
    
    /**
     * Null when the lookup and the fallback both failed; getInstance then throws on every call.
     */
    private static final QueueFactoryResolver INSTANCE;
    
    /**
     * The failure from class initialisation, or null when an instance was built.
     */
    private static final Throwable spLookupError;
    
    static {
        QueueFactoryResolver instance = null;
        Throwable err = null;
        try {
            try {
                instance =
                    ServiceProviderLookupFacility
                        .constructServiceProvider(QueueFactoryResolver.class);
            } catch (IllegalStateException ise) {
                // Fallback taken only when the lookup signals IllegalStateException; an exception
                // or linkage error from this constructor falls to the outer handlers instead.
                instance = new WebsphereQueueFactoryResolver();
            }
        } catch (Exception e) {
            err = e;
            ERROR.report("com.ixravio.system.enterprise.messaging.common.spi.bad", e,
                new Object[] {QueueFactoryResolver.class.getName()});
        } catch (LinkageError le) {
            err = le;
            ERROR.report("com.ixravio.system.enterprise.messaging.common.spi.bad", le,
                new Object[] {QueueFactoryResolver.class.getName()});
        }
        // Assigned after the try so both final fields get a value on every path, whether the
        // lookup worked or failed.
        INSTANCE = instance;
        spLookupError = err;
    }
    
    protected QueueFactoryResolver() {
        // no-op
    }
    
    public static QueueFactoryResolver getInstance() {
        // Fails fast after a failed lookup and keeps the original lookup error as the cause, so
        // the reason is not lost.
        if (INSTANCE == null) {
            IllegalStateException ise = new IllegalStateException();
            ise.initCause(spLookupError);
            throw ise;
        }
        return INSTANCE;
    }
    
    @Deprecated
    public Iterator<QueueFactory> resolve(String domainName) throws QueueFactoryResolverException {
        // Rejects both null and empty names with IllegalArgumentException.
        if (domainName == null || domainName.length() < 1) {
            throw new IllegalArgumentException("domainName is null");
        }
        EnterpriseDomain domain;
        try {
            domain = EnterpriseDomainResolver.getInstance().resolve(domainName);
            return this.resolve(domain);
        } catch (EnterpriseDomainNotFoundException e) {
            // A domain that cannot be found surfaces as a checked resolver exception that wraps
            // the lookup exception.
            throw new QueueFactoryResolverException("Unable to resolve domain", e);
        }
    }
    
    /**
     * @param domain
     * @return an iterator containing zero or more QueueFactory objects.
     * @throws QueueFactoryResolverException 
     */
    public Iterator<QueueFactory> resolve(EnterpriseDomain domain)
        throws QueueFactoryResolverException {
        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        // Defaults to pooled connections by passing nonpooling as false.
        return this.resolve(domain, false);
    }
    
    /**
     * @param domain
     * @param nonpooling
     * @return an iterator containing zero or more QueueFactory objects.
     * @throws QueueFactoryResolverException 
     */
    public abstract Iterator<QueueFactory> resolve(EnterpriseDomain domain, boolean nonpooling)
        throws QueueFactoryResolverException;
}
