/*
 * Binds one enterprise domain to a JAAS Subject and hands out call objects that run against that
 * domain. The constructor settles the subject, taken from the argument or else from the current
 * AccessController context. It then derives the user name from the subject's principals and
 * resolves the domain's time zone under that subject. The three call factories check their
 * arguments and look the Interface up in the shared InterfaceCache through getInterface. They then
 * pass this connection on, so the call implementations reach the domain, subject, cache and
 * interceptor chain through the package-private fields and getInterceptors. Every field is
 * assigned once, in the constructor.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.authentication.Principal;
import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.client.ScriptCall;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ServiceCall;
import com.ixravio.system.enterprise.client.ServiceDelegate;
import com.ixravio.system.enterprise.client.interceptor.InterceptorChain;
import com.ixravio.system.enterprise.client.interceptor.InterceptorRegistry;
import com.ixravio.system.enterprise.domain.DomainDirectory;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.security.jaas.DomainPrincipal;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;
import com.ixravio.system.enterprise.security.jaas.Subjects;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.TimeZone;

import javax.security.auth.Subject;

/**
 * The default implementation of Connection.
 * 
 */
final class ConnectionImpl implements Connection {
    /**
     * Used when getFundamentalCall gets a null resource, and always used by the service and script
     * call lookups.
     */
    private static final String DEFAULT_RESOURCE = "system";

    private static final Tracer tracer = TracerManager.getManager().getTracer(ConnectionImpl.class);

    /**
     * Package-private so call implementations in this package can read the domain, its time zone,
     * the subject and the cache directly.
     */
    final EnterpriseDomain domain;
    final TimeZone domainZone;
    final Subject subject;
    private final String user;
    /**
     * Never null, because the constructor falls back to InterfaceCache.getDefault() when given
     * none.
     */
    final InterfaceCache interfaceCache;

    /**
     * Runs as a PrivilegedAction so the constructor can do the directory lookup inside
     * Subject.doAs with this connection's subject.
     */
    private static class TimeZoneResolver implements PrivilegedAction<TimeZone> {
        private final EnterpriseDomain domain;

        TimeZoneResolver(EnterpriseDomain domain) {
            this.domain = domain;
        }

        @Override
        public TimeZone run() {
            // Looks the domain up by canonical name. If the directory lacks the domain the
            // connection was built for, the IllegalStateException escapes the constructor and no
            // connection is created.
            DomainDirectory dd = DomainDirectory.getDirectory();
            com.ixravio.system.enterprise.domain.Domain d = dd.getDomain(domain.getCanonicalName());
            if (d == null) {
                throw new IllegalStateException(
                        "A connection was granted to a domain that was not found in domain directory: "
                                + domain.getCanonicalName());
            }
            return d.getTimeZone();
        }
    }

    /**
     * Delegates with a null cache, so the default interface cache is used.
     */
    ConnectionImpl(Subject subject, EnterpriseDomain domain) {
        this(subject, domain, null);
    }

    ConnectionImpl(Subject subject, EnterpriseDomain domain, InterfaceCache interfaceCache) {
        // Checked first because every later step reads the domain's canonical name.
        if (domain == null) {
            throw new NullPointerException("Domain must not be null");
        }

        this.interfaceCache = interfaceCache == null ? InterfaceCache.getDefault() : interfaceCache;

        if (subject == null) {
            // With no subject given, the one bound to the calling thread's access control context
            // is used. If none is bound, this yields null and the check below throws.
            this.subject = Subject.getSubject(AccessController.getContext());
        } else {
            this.subject = subject;
        }

        if (this.subject == null) {
            throw new NoSubjectAvailableException(
                    "There is no subject on the current AccessController context", domain.getCanonicalName());
        }
        // Determine the user from the principal in the subject.
        EnterpriseUserPrincipal eup = Subjects.getEnterpriseUserPrincipal(this.subject, domain.getCanonicalName());
        // An EnterpriseUserPrincipal for this domain wins. A DomainPrincipal is accepted only when
        // it is missing, and a subject with neither is rejected before any time zone lookup.
        if (eup != null) {
            user = eup.getUserName();
        } else {
            // The client does not need to set an Enterprise Principal; thus if
            // no EnterpriseUserPrincipal was found, attempt to get a
            // DomainPrincipal.
            DomainPrincipal dp = Subjects.getDomainPrincipal(this.subject, domain.getCanonicalName());

            if (dp == null) {
                throw new InvalidDomainCredentialsException(
                        "Subject does not have a principal for the domain " + domain.getCanonicalName(),
                        domain.getCanonicalName());
            }
            // It is okay to find a DomainPrincipal, but trace that it was used.
            tracer.trace("The Connection's Subject does not contain an EnterpriseUserPrincipal.  "
                    + "The legacy DomainPrincipal will be used instead.");
            // The DomainPrincipal's whole name becomes the user, whereas the enterprise path uses
            // getUserName.
            user = dp.getName();
        }

        // Grab a reference to the domain.
        this.domain = domain;

        // Resolve the time zone that this connection's domain uses.
        this.domainZone = Subject.doAs(this.subject, new TimeZoneResolver(domain));
    }

    /**
     * Gets the name of the user associated with the credentials for this
     * connection.
     * 
     * @return The user.
     */
    @Override
    public String getUser() {
        return user;
    }

    /**
     * The principal name is the user qualified with the canonical domain name, as the enterprise
     * user principal names it.
     * 
     * @see Connection#getPrincipal()
     */
    @Override
    public String getPrincipal() {
        return user + "@" + domain.getCanonicalName();
    }

    /**
     * @see Connection#getEnterprisePrincipal()
     */
    @Override
    public Principal getEnterprisePrincipal() {
        // The name is computed once here, so the returned principal keeps it, while its getDomain
        // looks the domain up again on each call.
        final String name = getPrincipal();
        return new Principal() {
            public String getName() {
                return name;
            }

            public com.ixravio.system.enterprise.domain.Domain getDomain() {
                return DomainDirectory.getDirectory().getDomain(domain.getCanonicalName());
            }

            public String getUser() {
                return user;
            }
        };
    }

    /**
     * @see Connection#getDomain()
     */
    @Override
    public com.ixravio.system.enterprise.client.Domain getDomain() {
        // Uses the client-package directory, unlike getEnterprisePrincipal and the constructor,
        // which use the domain-package directory. The lookup runs on every call.
        return com.ixravio.system.enterprise.client.DomainDirectory.getDirectory().getDomain(domain.getCanonicalName());
    }

    /**
     * @see Connection#getDomainName()
     */
    @Override
    @Deprecated
    public String getDomainName() {
        // Returns the simple name, whereas every lookup in this class uses the canonical name.
        return domain.getSimpleName();
    }

    /**
     * @see Connection#getCanonicalDomainName()
     */
    @Override
    public String getCanonicalDomainName() {
        return domain.getCanonicalName();
    }

    /**
     * @see Connection#getFundamentalCall(String, String,
     *      com.ixravio.system.enterprise.client.FundamentalDelegate)
     */
    @Override
    public <T> FundamentalCall<T> getFundamentalCall(String name, String resource, FundamentalDelegate<T> delegate) {
        // Passes no mask, so the binding stays as the cache returns it.
        return getFundamentalCall(name, resource, null, delegate);
    }

    /**
     * @see Connection#getFundamentalCall(String, String, String,
     *      com.ixravio.system.enterprise.client.FundamentalDelegate)
     */
    @Override
    public <T> FundamentalCall<T> getFundamentalCall(String name, String resource, String mask,
            FundamentalDelegate<T> delegate) {
        // Both checks run before any interface lookup, so a missing argument fails without
        // touching the cache.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        if (delegate == null) {
            throw new NullPointerException("delegate is null");
        }

        // Use the default resource if none is provided
        final String _resource = resource == null ? DEFAULT_RESOURCE : resource;

        // Use related method to look up the interface and apply the mask
        Interface iface = getInterface(name, _resource, mask);

        // The mask was already applied to the binding by getInterface and is also handed to the
        // call object.
        return new FundamentalCallImpl<T>(iface, _resource, delegate, this, name, mask);
    }

    /**
     * @see Connection#getServiceCall(String,
     *      com.ixravio.system.enterprise.client.ServiceDelegate)
     */
    @Override
    public <T> ServiceCall<T> getServiceCall(String name, ServiceDelegate<T> delegate) {
        // Passes a null mask.
        return getServiceCall(name, null, delegate);
    }

    /**
     * @see Connection#getServiceCall(String, String,
     *      com.ixravio.system.enterprise.client.ServiceDelegate)
     */
    @Override
    public <T> ServiceCall<T> getServiceCall(String name, String mask, ServiceDelegate<T> delegate) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        if (delegate == null) {
            throw new NullPointerException("delegate is null");
        }

        // Use related method to get the interface
        Interface iface = getInterface(name, DEFAULT_RESOURCE, null);

        // The interface is looked up under the default resource and without the mask, so the mask
        // reaches only the ServiceCallImpl.
        return new ServiceCallImpl<T>(iface, delegate, this, name, mask);
    }

    /**
     * @see Connection#getScriptCall(String,
     *      com.ixravio.system.enterprise.client.ScriptDelegate)
     */
    @Override
    public <T> ScriptCall<T> getScriptCall(String name, ScriptDelegate<T> delegate) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        if (delegate == null) {
            throw new NullPointerException("delegate is null");
        }

        // Use related method to get the interface
        Interface iface = getInterface(name, DEFAULT_RESOURCE, null);

        // Script calls take no resource or mask, and the call object is not given the name.
        return new ScriptCallImpl<T>(iface, delegate, this);
    }

    /**
     * Fetches the chain registered for this domain's canonical name on every call instead of
     * holding it.
     */
    InterceptorChain getInterceptors() {
        return InterceptorRegistry.getChain(getCanonicalDomainName());
    }

    /**
     * @see Connection#getSubject()
     */
    @Override
    public Subject getSubject() {
        return subject;
    }

    /**
     * Asks the cache by resource, then name. A non-null mask, even an empty one, rewrites the
     * service binding through decorateBinding and swaps in an override carrying that binding. A
     * null mask returns the looked-up interface as is.
     */
    private Interface getInterface(String name, String resource, String mask) {
        // Find an interface connected to a fundamental with the given resource
        Interface iface = interfaceCache.lookup(this, resource, name);
        if (mask != null) {
            String binding = InterfaceCache.decorateBinding(iface.getService(), mask);
            iface = InterfaceCache.override(iface, binding);
        }
        return iface;
    }

}
