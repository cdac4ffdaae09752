package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * The configuration and state of the DNS system.
 *
 */
public class Configuration {

    /**
     * Shared by the package, so classes with no tracer of their own can log under this class.
     */
    static final Tracer TRACER = TracerManager.getManager().getTracer(Configuration.class);

    /**
     * Created lazily by getDefault and kept for the life of the class; guarded by the class
     * monitor, not by lock.
     */
    private static Configuration defaultInstance;

    /**
     * Guards the swap of the two aggregators so a reader never sees servers from one renewal
     * paired with domains from another.
     */
    private final Object lock = new Object();
    private ResolverAggregator dnsServers;
    private ResolverAggregator searchDomains;

    private Configuration() {
    }

    /**
     * Package-private so tests can inject aggregators without running platform detection or the
     * resolvers.
     */
    Configuration(ResolverAggregator dnsServers, ResolverAggregator searchDomains) {
        this.dnsServers = dnsServers;
        this.searchDomains = searchDomains;
    }

    /**
     * Get the default DNS configuration instance. The name servers and search
     * domains of this configuration object are re-resolved each time the
     * {@link Configuration#renewResolvers()} method is called. The following
     * <code>Resolver</code>s are consulted, in this order:
     * <ol>
     * <li>System properties</li>
     * <li>System environment variables
     * _IXRAVIO_ENTERPRISE_DNS_SERVERS and _IXRAVIO_ENTERPRISE_SEARCH_DOMAINS,
     * comma separated lists of servers and domains</li>
     * <li>JRE resolver configuration</li>
     * <li>A platform specific native resolver</li>
     * </ol>
     * Search domains are additionally derived from reverse lookups of the local
     * addresses and of the DNS server addresses.
     *
     */
    public static synchronized Configuration getDefault() {
        if (defaultInstance != null) {
            return defaultInstance;
        }

        // Assigned before renewResolvers runs, but the whole method holds the class monitor, so no
        // other caller can see it half built.
        defaultInstance = new Configuration();
        defaultInstance.renewResolvers();
        return defaultInstance;
    }

    /**
     * Returns an iterator over a set of DNS server addresses.
     */
    public Iterator<String> getDNSServers() throws ResourceRegistryException {
        // Only the reference read is locked; iteration happens outside the lock, against whichever
        // aggregator was current at the call.
        synchronized (lock) {
            return dnsServers.iterator();
        }
    }

    /**
     * Returns an iterator over a set of search domains.
     */
    public Iterator<String> getSearchDomains() throws ResourceRegistryException {
        synchronized (lock) {
            return searchDomains.iterator();
        }
    }

    /**
     * Re-resolve all DNS servers and search domains
     */
    @SneakyThrows
    public void renewResolvers() {
        // Assumes the os.name property is set; if it is absent this line throws a
        // NullPointerException.
        String os = System.getProperty("os.name").toLowerCase(Locale.US);
        Resolver nativeResolver;
        // AIX and HP-UX need an exact match, Linux matches anywhere in the name, and macOS only as
        // a prefix; every other platform falls back to NativeResolver.
        if (os.equals("aix")
                || os.equals("hp-ux")
                || os.indexOf("linux") >= 0
                || os.indexOf("mac os x") == 0) {
            nativeResolver = new UnixResolver();
        } else {
            nativeResolver = new NativeResolver();
        }

        if (TRACER.isEnabled()) {
            TRACER.trace("Native resolver class: " + nativeResolver.getClass().getName());
        }

        // Order is priority order: explicit configuration is consulted first and the native
        // resolver last.
        final Resolver[] dnsServerResolvers = new Resolver[]{
            new PropertyResolver(),
            new EnvironmentResolver(),
            new JREResolver(),
            nativeResolver,};

        // The boolean differs between the two aggregators (true here, false for search domains);
        // the shown code does not reveal its meaning.
        final ResolverAggregator _dnsServers = new ResolverAggregator(dnsServerResolvers, true);

        // The two extra slots hold the reverse-lookup resolvers, which only make sense for search
        // domains.
        Resolver[] searchDomainResolvers = new Resolver[dnsServerResolvers.length + 2];
        System.arraycopy(dnsServerResolvers, 0, searchDomainResolvers, 0, dnsServerResolvers.length);

        searchDomainResolvers[dnsServerResolvers.length] = new LocalAddressResolver();
        searchDomainResolvers[dnsServerResolvers.length + 1] = new ReverseDnsResolver() {
            @Override
            protected Iterator<InetAddress> getAddresses() throws ResourceRegistryException {
                // Reads the new _dnsServers rather than the field, so reverse lookups use the
                // servers from this same renewal.
                return adaptStringIteratorToInetAddressIterator(_dnsServers.iterator());
            }
        };

        final ResolverAggregator _searchDomains = new ResolverAggregator(searchDomainResolvers, false);

        // Both fields are swapped together under lock; resolver construction happens outside it so
        // readers are never blocked by it.
        synchronized (lock) {
            this.dnsServers = _dnsServers;
            this.searchDomains = _searchDomains;
        }
    }
}
