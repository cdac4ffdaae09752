package com.ixravio.system.enterprise.messaging.internal.resource;

import com.ixravio.system.enterprise.messaging.internal.resource.dns.Configuration;
import com.ixravio.system.enterprise.messaging.internal.resource.dns.DnsClient;
import com.ixravio.system.enterprise.messaging.internal.resource.dns.DnsClientImpl;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingDiagnosticContext;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Lightweight (minimal external dependency) implementation of the resource
 * registry that looks for resources in the registry, or failing that uses a
 * DNS lookup as the fallback.
 */
final class BasicResourceRegistry extends ResourceRegistry
{
    /**
     * {@code Tracer} instance for this class.
     */
    static final Tracer tracer = TracerManager.getManager().getTracer(
            BasicResourceRegistry.class);

    /**
     * {@code Logger} instance for this class.
     */
    static final Logger logger = LoggerManager.getManager().getLogger(
            BasicResourceRegistry.class);

    /**
     * Name of the registry entry containing the cache time-to-live.
     */
    static final String REGISTRY_DNS_TTL_KEY = "Config/System/Enterprise/DNSCache/TTL";

    /**
     * Name of the environment entry containing the cache time-to-live in
     * milliseconds.
     */
    static final String ENV_ENTRY_DNS_TTL_KEY = "java:comp/env/system/enterprise/dnscache/ttl";

    /**
     * The system property that contains the cache time-to-live in
     * milliseconds.
     */
    static final String SYS_PROP_DNS_TTL_KEY = "com.ixravio.system.enterprise.messaging.resource.dns.cache.ttl";

    /**
     * The environment variable that contains the cache time-to-live in
     * milliseconds.
     */
    static final String ENV_VAR_DNS_TTL_KEY = "_IXRAVIO_ENTERPRISE_DNS_CACHE_TTL";

    /**
     * This object is used to lookup the current DNS entry in the diagnostic context
     * when logging a message.
     */
    private static final Object DIAGNOSTIC_CONTEXT_KEY_TYPE = new Object();

    /**
     * Pattern used to extract the domain name from a resource record name
     * provided by the DNS.
     */
    static final Pattern SRV_RECORD_PATTERN = Pattern
            .compile("^[^.]++\\.[^.]++\\.([^.].*?)\\.?+$");

    /**
     * Resolves the domain directory resource.
     */
    private final GlobalResourceResolver domainDirectoryResolver;

    /**
     * Resolves service manager resources.
     */
    private final DomainResourceResolver serviceManagerResolver;

    /**
     * Resolves queue manager resources.
     */
    private final DomainResourceResolver queueManagerResolver;

    /**
     * Resolves LDAP resources.
     */
    private final CombinationResourceResolver ldapResolver;

    /**
     * Keeps references to all the resources resolved in the past.
     */
    private final TreeMap<String, Object>[] resourceCacheByTypeOrdinal;

    /**
     * Object for querying the registry.
     */
    private final Registry registry;

    /**
     * DNS client.
     */
    private DnsClient dns;

    /**
     * The amount of time in milliseconds that will elapse before references to
     * the DNS provider should time-out or be discarded. A negative value
     * indicates that the reference will not expire.
     */
    private final long dnsTTL;

    /**
     * The last time the cached DNS values were updated in milliseconds.
     */
    private long lastDNSLookup;

    /**
     * Provides synchronization so that only a single refresh operation is
     * performed at a time.
     */
    private static final Object DNS_LOCK = new Object();

    /**
     * Retrieves the cache time-to-live in milliseconds either from the registry, the
     * environment entries, a system property, or an environment variable --
     * determined to be the first non-null value.
     * 
     * @return time-to-live represented in milliseconds or <code>-1</code> in
     * the case where no valid value is configured.
     */
    private long getCacheTimeToLive() {
        boolean tracing = tracer.isEnabled();

        /*
         * Check to see if the value was configured in the registry.
         */
        if (tracing) {
            tracer
                    .trace("Attempting to read a configured cache time-to-live from the registry.");
        }

        // Sources are tried in order: registry, JNDI environment entry, system property, then
        // environment variable. The first one that holds a non-negative number wins.
        Registry.Context ctx = getRegistry().lookup(REGISTRY_DNS_TTL_KEY);
        if (ctx != null) {
            try {
                String val = ctx.value().get();
                long ttl = Long.parseLong(val);
                // Zero is accepted and means "refresh on every lookup". A negative value does not
                // return here and falls through to the next source.
                if (ttl > -1) {
                    if (tracing) {
                        tracer
                                .trace(
                                        "The registry was configured with the value of {0} milliseconds.",
                                        val);
                    }
                    return ttl;
                }

                if (tracing) {
                    tracer
                            .trace(
                                    "The registry was configured with a negative value [{0}].  Values must be positive integers to enable caching.  Negative values will be defaulted to [-1].",
                                    val);
                }
            }
            catch (NumberFormatException nfe) {
                // An unparsable value is logged and the next source is tried.
                logger.log(BasicResourceRegistry.class.getName()
                        + ".invalid.dns.ttl.registry", ctx.value().get(),
                        REGISTRY_DNS_TTL_KEY);
            }
        }

        /*
         * Check to see if the value was configured as an environment entry.
         */
        if (tracing) {
            tracer
                    .trace("Attempting to read a configured cache time-to-live from an environment entry.");
        }

        String envEntry = null;
        try {
            Context envContext = new InitialContext();
            // Any NamingException, including having no JNDI environment, leaves envEntry null so
            // the next source is tried. A non-String bound value would throw ClassCastException
            // here instead.
            envEntry = (String) envContext.lookup(ENV_ENTRY_DNS_TTL_KEY);
        }
        catch (NamingException e) {
            /* Nothing to do, future steps will handle. */
        }

        if (envEntry != null) {
            try {
                long ttl = Long.parseLong(envEntry);
                if (ttl > -1) {
                    if (tracing) {
                        tracer
                                .trace(
                                        "The environment entry was configured with the value of {0} milliseconds.",
                                        envEntry);
                    }
                    return ttl;
                }

                if (tracing) {
                    tracer
                            .trace(
                                    "The environment entry was configured with a negative value [{0}].Values must be positive integers to enable caching. Negative values will be defaulted to [-1].",
                                    envEntry);
                }
            }
            catch (NumberFormatException nfe) {
                logger.log(BasicResourceRegistry.class.getName()
                        + ".invalid.dns.ttl.envEntry", envEntry,
                        ENV_ENTRY_DNS_TTL_KEY);
            }
        }

        /*
         * Check to see if the value was configured as a system property.
         */
        if (tracing) {
            tracer
                    .trace("Attempting to read a configured cache time-to-live from a system property.");
        }

        String jvmProp = System.getProperty(SYS_PROP_DNS_TTL_KEY);
        if (jvmProp != null) {
            try {
                long ttl = Long.parseLong(jvmProp);
                if (ttl > -1) {
                    if (tracing) {
                        tracer
                                .trace(
                                        "The system property was configured with the value of {0} milliseconds.",
                                        jvmProp);
                    }
                    return ttl;
                }

                if (tracing) {
                    tracer
                            .trace(
                                    "The system property was configured with a negative value [{0}]. Values must be positive integers to enable caching. Negative values will be defaulted to [-1].",
                                    jvmProp);
                }
            }
            catch (NumberFormatException nfe) {
                logger.log(BasicResourceRegistry.class.getName()
                        + ".invalid.dns.ttl.sysProperty", jvmProp, SYS_PROP_DNS_TTL_KEY);
            }
        }

        /*
         * Attempt to read the environment variable.
         * The environment variable is not read on a 1.4 JVM.
         */
        if (tracing) {
            tracer
                    .trace("Attempting to read a configured cache time-to-live from an environment variable.");
        }
        // System.getenv is skipped on 1.4 runtimes.
        if (!System.getProperty("java.specification.version").startsWith("1.4")) {
            String envTimeout = System.getenv(ENV_VAR_DNS_TTL_KEY);

            if (envTimeout != null) {
                try {
                    long ttl = Long.parseLong(envTimeout);
                    if (ttl > -1) {
                        if (tracing) {
                            tracer
                                    .trace(
                                            "The environment variable was configured with a value of {0} milliseconds",
                                            envTimeout);
                        }
                        return ttl;
                    }

                    if (tracing) {
                        tracer
                                .trace(
                                        "The environment variable was configured with a negative value [{0}].  Values must be positive integers to enable caching.  Negative values will be defaulted to [-1].",
                                        envTimeout);
                    }
                }
                catch (NumberFormatException nfe) {
                    logger.log(BasicResourceRegistry.class.getName()
                            + ".invalid.dns.ttl.envVariable", envTimeout,
                            ENV_VAR_DNS_TTL_KEY);
                }
            }
        }
        else if (tracing) {
            tracer
                    .trace("Invalid JVM version detected, will not attempt to read the environment variable for the cache TTL.");
        }

        if (tracing) {
            tracer
                    .trace("No values configured for the cache time-to-live.  The DNS entries will not be refreshed.");
        }
        // -1 means the cached entries never expire; see refresh.
        return -1;
    }

    /**
     * Convenience constructor that uses the default DNS client and the
     * default registry.
     */
    public BasicResourceRegistry() {
        this(null, null);
    }

    /**
     * Task with initializing the class.
     * 
     * @param dnsClient The client for interacting with the DNS.
     * @param registryToUse the registry to use
     */
    BasicResourceRegistry(DnsClient dnsClient, Registry registryToUse) {
        // A null argument falls back to the default registry, so getRegistry never returns null.
        this.registry = (registryToUse != null) ? registryToUse : 
                Registry.registry(getClass().getClassLoader());
        if (dnsClient == null) {
            Configuration configuration = Configuration.getDefault();
            dns = new DnsClientImpl(configuration);
        }
        else {
            dns = dnsClient;
        }

        this.domainDirectoryResolver = new GlobalResourceResolver(
                Resource.Type.DOMAIN_DIRECTORY, "_ixravio_directory._tcp.",
                "Config/System/Enterprise/DomainDirectory/Resources");
        this.serviceManagerResolver = new DomainResourceResolver(
                Resource.Type.SERVICE_MANAGER, "_ixravio_", "._tcp.",
                "Config/System/Enterprise/Domain/", "/Transport/Bus/Manager/Resources");
        this.queueManagerResolver = new DomainResourceResolver(
                Resource.Type.QUEUE_MANAGER, "_ixravio_", "_mqclient._tcp.",
                "Config/System/Enterprise/Domain/", "/Transport/Queue/Manager/Resources");
        {
            DomainResourceResolver domainLdapResolver = new DomainResourceResolver(
                    Resource.Type.LDAP, "_ixravio_", "_ldap._tcp.",
                    "Config/System/Enterprise/Domain/", "/LDAP/Resources");
            GlobalResourceResolver globalLdapDescriptor = new GlobalResourceResolver(
                    Resource.Type.LDAP, "_ixravio_ldap._tcp.",
                    "Config/System/Enterprise/LDAP/Resources");
            this.ldapResolver = new CombinationResourceResolver(Resource.Type.LDAP,
                    domainLdapResolver, globalLdapDescriptor);
        }
        this.resourceCacheByTypeOrdinal = new TreeMap[Resource.Type.values().length];
        for (int i = 0; i < this.resourceCacheByTypeOrdinal.length; ++i) {
            // The cache keys are case-insensitive, so "Alpha" and "alpha" share one entry. This
            // matches domain names being case-insensitive.
            this.resourceCacheByTypeOrdinal[i] = new TreeMap<String, Object>(
                    String.CASE_INSENSITIVE_ORDER);
        }

        // The TTL is read once here. A later change to the configuration takes effect only on a
        // new instance.
        this.dnsTTL = getCacheTimeToLive();
        // The TTL window starts from construction, so the first refresh happens dnsTTL
        // milliseconds after this point.
        this.lastDNSLookup = System.currentTimeMillis();
    }

    // javadoc inherited
    public Resource getDomainDirectory() throws ResourceRegistryException {
        // The directory is global, so it is cached under the empty key. toStructuredName("") is
        // unqualified with an empty suffix, so the SRV query is the relative name
        // "_ixravio_directory._tcp.".
        return resolveFromCache(this.domainDirectoryResolver, "");
    }

    // javadoc inherited
    public Resource getLDAP(String domain) throws ResourceRegistryException {
        // An empty domain is rejected because "" is the key used by the domain directory cache
        // entry.
        if (domain == null || domain.length() == 0) {
            throw new IllegalArgumentException();
        }
        return resolveFromCache(this.ldapResolver, domain);
    }

    // javadoc inherited
    public Resource getServiceManager(String domain)
            throws ResourceRegistryException {
        if (domain == null || domain.length() == 0) {
            throw new IllegalArgumentException();
        }
        return resolveFromCache(this.serviceManagerResolver, domain);
    }

    // javadoc inherited
    public Resource getQueueManager(String domain)
            throws ResourceRegistryException {
        if (domain == null || domain.length() == 0) {
            throw new IllegalArgumentException();
        }

        return resolveFromCache(this.queueManagerResolver, domain);
    }

    /**
     * Clears the resolution cache if the configured TTL has been exceeded.
     */
    private void refresh() {
        // DNS_LOCK is static, so refreshes are serialized across every instance of this class, not
        // just within this one.
        synchronized (DNS_LOCK) {
            long curTime = System.currentTimeMillis();
        
            // A dnsTTL of -1 disables expiry. A TTL of 0 refreshes on every resolveFromCache call.
            // For example, with a TTL of 60000 and the last lookup at time 1000, the first call at
            // time 61000 or later rebuilds the DNS client and empties every cache.
            if (this.dnsTTL > -1 && curTime - this.lastDNSLookup >= this.dnsTTL) {
                if (tracer.isEnabled()) {
                    tracer.trace("Refreshing the DNS entries and clearing the caches.");
                }
                
                // The timestamp is updated before rebuilding, and under DNS_LOCK, so concurrent
                // callers that see an expired TTL do not refresh a second time.
                this.lastDNSLookup = curTime;

                /* Regenerate the DNS configuration. */
                Configuration config = Configuration.getDefault();
                config.renewResolvers();

                /* Recreate the DNS client with the new configuration. */
                this.dns = new DnsClientImpl(config);

                /* Clear all of the caches. */
                for (int i  = 0; i < this.resourceCacheByTypeOrdinal.length; ++i) {
                    TreeMap<String, Object> cache = this.resourceCacheByTypeOrdinal[i];
                    // Each map is cleared under its own lock because resolveFromCache reads and
                    // writes it under that same lock. Threads already holding a placeholder array
                    // still finish and store their result.
                    synchronized (cache) {
                        cache.clear();
                    }
                }
            }
        }
    }

    /**
     * Removes the cached information relative to the given domain.
     * 
     * @param domainName the domain for which the cached information should be cleared
     */
    public void clearDomainInformation(String domainName) {
        /* Regenerate the DNS configuration. */
        Configuration config = Configuration.getDefault();
        // The DNS configuration is rebuilt on every call, whether or not the domain was cached.
        // The dns field is replaced without DNS_LOCK, so this can overlap with refresh.
        config.renewResolvers();

        /* Recreate the DNS client with the new configuration. */
        this.dns = new DnsClientImpl(config);

        /* Remove the information from the caches. */
        for (int i  = 0; i < this.resourceCacheByTypeOrdinal.length; ++i) {
            TreeMap<String, Object> cache = this.resourceCacheByTypeOrdinal[i];
            synchronized (cache) {
                // The key is the domain exactly as it was passed to the getters. It is matched
                // case-insensitively, but it must match the form that was cached (short name or
                // qualified name). The domain directory entry is cached under "" and is only
                // removed when domainName is "".
                cache.remove(domainName);
            }
        }
    }
    
    /**
     * Uses the given resolver to retrieve the given resource from the cache if
     * it's already been resolved. The caching protocol is as follows.
     * <ul>
     * <li>The cache map is locked.</li>
     * <li>The domain is looked up in the cache map.</li>
     * <li>If the value retrieved is <code>null</code>, then the resource has
     * not yet been retrieved. So, an array is inserted into the map and the
     * lock is released. The array will be populated with the value when it is
     * retrieved in the next steps. This array is going to be referred to as
     * <code>cacheEntry</code> in the remaining points.</li>
     * <li>If the value retrieved is a resource, it is returned directly.</li>
     * <li>The cacheEntry array is locked.</li>
     * <li>If the array is not yet filled, the resolver is invoked to retrieve
     * the resource. The resource is inserted into the <code>cacheEntry</code>
     * and the cache map when retrieval is successful.</li>
     * <li>The cacheEntry is unlocked.</li>
     * <li>The result is returned.</ul>
     * 
     * @param resolver the resolver used when the resource is not cached yet
     * @param domain the domain whose resource is requested
     * @return the resolved resource
     * @throws ResourceRegistryException if the resource cannot be resolved
     */
    private Resource resolveFromCache(ResourceResolver resolver, String domain)
            throws ResourceRegistryException {
        
        /* Give the cache a chance to refresh. */
        refresh();
        
        /* Retrieve the TreeMap that is the relevant cache. */
        TreeMap<String, Object> cache = this.resourceCacheByTypeOrdinal[resolver
                .getType().ordinal()];
        Object cacheEntry;
        // The map lock is held only long enough to find or insert the placeholder, so a slow
        // lookup for one domain does not block lookups for other domains of the same type.
        synchronized (cache) {
            cacheEntry = cache.get(domain);
            if (cacheEntry == null) {
                // A one-slot array is a placeholder that later threads synchronize on. This way
                // only one thread runs the resolver for a domain, and the others wait for its
                // result.
                cacheEntry = new Resource[1];
                cache.put(domain, cacheEntry);
            }
        }

        /*
         * We get from the cache either a Resource, which is returned, or an
         * array of size 1 of Resource. In the latter case we lock the array
         * and either return its non-null element, or populate it with the
         * resolved resource and return it.
         */
        if (cacheEntry instanceof Resource) {
            return (Resource) cacheEntry;
        }
        Resource[] inProgress = (Resource[]) cacheEntry;
        // Only the thread that finds the slot empty resolves. A thread that waited here finds it
        // filled and returns the same result.
        synchronized (inProgress) {
            if (inProgress[0] == null) {
                /*
                 * prevent other threads from duplicating the lookup for this
                 * entry.
                 */
                Resource result = resolver.resolve(toStructuredName(domain));
                inProgress[0] = result;
                synchronized (cache) {
                    // The placeholder is replaced by the Resource itself, so later callers return
                    // it directly through the instanceof check without locking the array.
                    cache.put(domain, result);
                }
            }
        }
        if (tracer.isEnabled())
            tracer.trace("Resolved {0} for [{1}]: {2}", resolver.getType()
                    .name(), domain, inProgress[0]);
        return inProgress[0];
    }

    /**
     * Creates an instance of {@link Resource} from a set of entries that were
     * retrieved from the registry. The value context should have 0 or more
     * subtrees that each point to an entry. The name of the entry is expected
     * to be a known host name or IP address. The values should include entries
     * of priority, weight, and optionally, port. If the port is absent, then
     * the default for the resource type will be applied.
     * 
     * @param type The type of resource that was retrieved from the registry.
     * @param srvRecordName the name of the service record in a simulated DNS
     * format, for example
     * {@code _ixravio_directory._tcp.host.domain.example}.
     * @param context the context of the resource in the registry.
     * @return the newly created {@link Resource}.
     */
    Resource createEntriesFromRegistry(Resource.Type type, String srvRecordName,
            Registry.Context context) {

        List<Registry.Context> contexts = context.contexts();
        List<Entry> results = new ArrayList<Entry>(contexts.size());
        Iterator<Registry.Context> nodes = contexts.iterator();
        while (nodes.hasNext()) {
            Registry.Context thisNode = nodes.next();
            String nodeName = thisNode.name();
            // A missing port falls back to the type default. A missing priority or weight defaults
            // to "0". A non-numeric value throws NumberFormatException, and a value outside
            // 0..65535 makes Entry throw IllegalArgumentException.
            String port = thisNode.value("Port").get();
            if (port == null) {
                port = defaultPort(type);
            }

            String priority = thisNode.value("Priority").get();
            if (priority == null)
                priority = "0";

            String weight = thisNode.value("Weight").get();
            if (weight == null)
                weight = "0";

            // The child node name becomes the target. A dot is appended because Entry requires a
            // trailing dot.
            results.add(new Entry(srvRecordName, Integer.parseInt(priority),
                    Integer.parseInt(weight), Integer.parseInt(port), nodeName
                            .concat(".")));
        }

        return new ResourceImpl(srvRecordName, type, results);
    }

    /**
     * Returns the default port for the given resource type.
     * 
     * @param type resource type for which the port is being retrieved.
     * @return the port designated by the resource type.
     * @throws UnsupportedOperationException for non-enterprise messaging
     * resource types.
     */
    private static String defaultPort(Resource.Type type) {
        if (type == Resource.Type.LDAP) {
            return "389";
        }
        else if (type == Resource.Type.QUEUE_MANAGER) {
            return "1414";
        }
        else if (type == Resource.Type.DOMAIN_DIRECTORY) {
            return "5100";
        }
        else if (type == Resource.Type.SERVICE_MANAGER) {
            return "5101";
        }
        else {
            // Only the four messaging types have a default port; any other type fails here when
            // the registry omits Port.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Given an SRV record name, queries the nameservers and returns the
     * resulting resource.
     * 
     * @param type the resource type.
     * @param srvLookupName the FQDN of the resource.
     * @param absolute {@code true} if {@code srvLookupName} is an absolute
     * name.
     * @return a resource instance that encapsulates the resolution.
     * @throws ResourceRegistryException if the DNS query fails.
     */
    Resource resolveResourceFromDns(Resource.Type type, String srvLookupName,
            boolean absolute) throws ResourceRegistryException {
        /* Include the resource type in the diagnostic context. */
        DiagnosticContextManager dcManager = DiagnosticContextManager.getManager();
        // The type stays in the diagnostic context only for this query; the finally block removes
        // it even when the query throws.
        dcManager.put(DIAGNOSTIC_CONTEXT_KEY_TYPE, new MessagingDiagnosticContext(
                "dns.resource.type", type));

        try {
            List<DnsClient.SrvRecord> dnsResult;
            // Qualified domains are queried as absolute names. Unqualified ones are queried
            // relative, which lets the DNS client apply its search domains.
            if (absolute) {
                dnsResult = dns.querySrvAbsolute(srvLookupName);
            }
            else {
                dnsResult = dns.querySrvRelative(srvLookupName);
            }
            List<Entry> entries = new ArrayList<Entry>(dnsResult.size());
            String recordName = null;
            String recordParent = null;
            Iterator<DnsClient.SrvRecord> i = dnsResult.iterator();
            while (i.hasNext()) {
                DnsClient.SrvRecord record = i.next();
                // The parent domain is taken from the first record only and used for every target.
                // An empty result leaves recordName null, which is reported as a
                // ResourceRegistryException below.
                if (recordName == null) {
                    recordName = record.getRecordName();
    
                    // extract the name of the parent domain.
                    Matcher matcher = SRV_RECORD_PATTERN.matcher(recordName);
                    if (!matcher.matches()) {
                        throw new ResourceRegistryException(
                                "Invalid SRV record name: " + recordName);
                    }
                    recordParent = matcher.group(1);
                    assert (recordParent != null);
                }
    
                Entry entry = new Entry(record.getRecordName(), record
                        .getPriority(), record.getWeight(),
                        record.getPort(), massageDnsTargetName(record.getTarget(),
                                recordParent));
                entries.add(entry);
            }
            if (recordName == null) {
                throw new ResourceRegistryException(
                        "No SRV records found for " + srvLookupName);
            }
            assert (recordName != null);
    
            return new ResourceImpl(recordName, type, entries);
        }
        finally {
            dcManager.remove(DIAGNOSTIC_CONTEXT_KEY_TYPE);
        }
    }

    /**
     * Utility method for transforming a target name to a FQDN.
     * <p>
     * Target names in DNS entries are not necessarily FQDN. In case the target
     * name has no dot, then the target name is assumed to be the name of the
     * machine and is suffixed with <code>defaultParent</code>. In case the
     * target name's only dot is the trailing one, then it is suffixed with
     * <code>defaultParent</code>. The result is then normalized to have a
     * trailing dot.
     * 
     * @param targetName the target record name from DNS
     * @param defaultParent the name of the default parent
     * @return a massaged name normalized to end with a dot.
     */
    private static String massageDnsTargetName(String targetName,
            String defaultParent) {

        /*
         * If the target name contains no dot, then assume that it is a
         * simple host name and suffix with the parent name.
         */
        int dotPos = targetName.indexOf('.');
        // For example, "host" with parent "corp.example" becomes "host.corp.example.".
        if (dotPos < 0) {
            targetName = targetName + "." + defaultParent;
        }
        /*
         * If the target name ends with a dot, it doesn't mean it's
         * a FQDN. The DNS server may be sending an incomplete
         * hostname, which needs to be suffixed to the parent name.
         */
        else if (dotPos == targetName.length() - 1) {
            // A name whose only dot is the trailing one gets the parent appended. For example,
            // "host." becomes "host.corp.example", and the return below adds the final dot.
            targetName = targetName + defaultParent;
        }

        /*
         * Regardless of the transformation, we will have at this point a
         * FQDN. We need to guarantee it has a trailing '.'.
         */
        return (targetName.endsWith(".") ? targetName : (targetName + "."));
    }

    /**
     * Retrieves the canonical domain name from the registry.
     * <p>
     * Domains that are known by an alternate canonical name may be resolved
     * using the fully-qualified domain name <b>as defined by the canonical
     * name</b>.
     * <p>
     * As an example, a domain given by the short name <code>alpha</code> may
     * have the canonical name <code>alpha.corp.example</code>, stored in the
     * {@link Registry} under
     * <code>Config/System/Enterprise/DomainNameResolution/alpha/CanonicalName</code>.
     * The canonical name must then be used to resolve resources from the
     * registry.
     * 
     * @param domain the name of the domain that needs to be known by its canonical
     * name.
     * @return the canonical name if any is found, otherwise the argument is
     * returned.
     */
    StructuredName toStructuredName(String domain) {
        StructuredName name = new StructuredName(domain);
        // Only unqualified, non-empty names are looked up in DomainNameResolution; qualified names
        // and "" pass through unchanged.
        if (!name.isQualified() && name.getName().length() != 0) {
            /*
             * If an entry is defined for the short name of a domain, then it
             * holds the fully qualified canonical name of that domain.
             */
            String path = "Config/System/Enterprise/DomainNameResolution/" + name
                    + "/CanonicalName";
            Registry.Context ctx = getRegistry().lookup(path);
            if (ctx != null) {
                String value = ctx.value().get();
                if (value != null) {
                    /*
                     * The checks below are to ensure that the configuration is
                     * correct. If there was a misconfiguration, then the name
                     * will not be valid anyway. Not doing this check will
                     * guarantee that the failure will occur in subsequent steps
                     * and adversely impact performance.
                     */
                    String prefix = name.getSimpleName() + ".";
                    // The canonical name is accepted only if it starts, case-insensitively, with
                    // the short name plus a dot. For example, "alpha.corp.example" is accepted for
                    // "alpha", but "beta.corp.example" or "alpha." are rejected, logged, and the
                    // short name is used.
                    if (value.length() > prefix.length()
                            && value.substring(0, prefix.length())
                                    .equalsIgnoreCase(prefix)) {
                        return new StructuredName(value);
                    }
                    else {
                        logger
                                .log(
                                        "com.ixravio.system.enterprise.messaging.internal.resource_invalid_canonical_name_in_registry",
                                        path, value);
                    }
                }
            }
        }
        return name;
    }

    /**
     * Returns the registry object.
     * 
     * @return a {@link Registry} object, not <code>null</code>.
     */
    Registry getRegistry() {
        return registry;
    }

    /**
     * Represents a resolution algorithm that matches a registry path and a DNS
     * query string.
     */
    private static abstract class ResourceResolver
    {
        private final Resource.Type type;

        ResourceResolver(Resource.Type type)
        {
            this.type = type;
        }

        /**
         * Returns the resource type handled by this resolver.
         * 
         * @return a valid {@link Resource.Type}.
         */
        final Resource.Type getType()
        {
            return this.type;
        }


        /**
         * Resolves a physical resource using the logical name.
         * 
         * @param domainName the FQDN of the domain whose resource needs to be
         * queried.
         * @return the resolved resource. The value will be the result of a
         * DNS query or the registry lookup.
         * @throws ResourceRegistryException if no resources were found or any
         * error occurs in obtaining the resources.
         */
        abstract Resource resolve(StructuredName domainName)
                throws ResourceRegistryException;

    }

    /**
     * Represents a resource dependent on a domain name.
     */
    private class DomainResourceResolver extends ResourceResolver
    {

        private final String srvNamePrefix;
        private final String srvNameSuffix;
        private final String registryPathPrefix;
        private final String registryPathSuffix;

        /**
         * Creates an instance of this class.
         * 
         * @param type the resource type.
         * @param srvNamePrefix the portion of the SRV record name that precedes
         * the simple domain name.
         * @param srvNameSuffix portion of the SRV record name that follows the
         * simple domain name, up to and including the period before the domain
         * suffix.
         * @param registryPathPrefix the portion of the registry path leading up
         * the domain name (which includes a trailing forward slash, if
         * applicable).
         * @param registryPathSuffix the remainder of the registry path that
         * includes the leading forward slash, if applicable.
         */
        DomainResourceResolver(Resource.Type type, String srvNamePrefix,
                String srvNameSuffix, String registryPathPrefix,
                String registryPathSuffix) {
            super(type);
            this.srvNamePrefix = srvNamePrefix;
            this.srvNameSuffix = srvNameSuffix;
            this.registryPathPrefix = registryPathPrefix;
            this.registryPathSuffix = registryPathSuffix;
        }

        // javadoc inherited.
        @Override
        Resource resolve(StructuredName domain)
                throws ResourceRegistryException {
            // An empty simple name (an empty string, or a name starting with ".") cannot form an
            // SRV name, so it fails. CombinationResourceResolver then falls back to the global
            // resolver.
            if (domain.getSimpleName().length() == 0) {
                throw new ResourceRegistryException(getType() + 
                    " resource cannot be resolved for " + domain);
            }

            // For "alpha.corp.example" and the queue manager resolver this gives
            // "_ixravio_alpha_mqclient._tcp.corp.example". For an unqualified name the suffix is
            // empty, so the result ends with a dot and is queried relative.
            String srvLookupName = this.srvNamePrefix + domain.getSimpleName() +
                this.srvNameSuffix + domain.getSuffix();

            /* Does the domain have a registry entry defined? */
            if (domain.isQualified()) {
                /* Check first see if someone has provided a specific value. */
                Registry.Context ctx = getRegistry().lookup(
                        this.registryPathPrefix + domain.getName() +
                        this.registryPathSuffix);
                if (ctx != null) {
                    return createEntriesFromRegistry(this.getType(), srvLookupName, ctx);
                }
            }

            /* No registry entries, so query the DNS. */
            return resolveResourceFromDns(getType(), srvLookupName, domain.isQualified());
        }
    }

    /**
     * Represents a resource that is not dependent on a domain name.
     */
    private class GlobalResourceResolver extends ResourceResolver
    {
        private final String srvName;
        private final String registryPath;

        GlobalResourceResolver(Resource.Type rsrcType, String srvName, String registryPath)
        {
            super(rsrcType);
            this.srvName = srvName;
            this.registryPath = registryPath;
        }

        // javadoc inherited
        @Override
        Resource resolve(StructuredName domainName)
                throws ResourceRegistryException {
            // The global SRV name takes only the domain's suffix. For "alpha.corp.example" this
            // gives "_ixravio_ldap._tcp.corp.example".
            String srvLookupName = this.srvName + domainName.getSuffix();

            /*
             * Check the registry first. If it's specified in the registry, this
             * value overrides any DNS entries.
             */
            Registry.Context ctx = getRegistry().lookup(this.registryPath);
            if (ctx != null) {
                return createEntriesFromRegistry(this.getType(), srvLookupName, ctx);
            }

            return resolveResourceFromDns(this.getType(), srvLookupName, domainName.isQualified());
        }
    }

    /**
     * Resolves a domain-specific resource, falling back to the site-wide
     * resource when the domain-specific one cannot be resolved.
     */
    private class CombinationResourceResolver extends ResourceResolver
    {
        private final DomainResourceResolver primary;
        private final GlobalResourceResolver fallback;

        CombinationResourceResolver(Resource.Type type,
                DomainResourceResolver primary, GlobalResourceResolver fallback)
        {
            super(type);
            this.primary = primary;
            this.fallback = fallback;
        }

        // javadoc inherited
        @Override
        Resource resolve(StructuredName domainName)
                throws ResourceRegistryException
        {
            try
            {
                // Any ResourceRegistryException from the domain-specific resolver, including a DNS
                // failure, triggers the site-wide fallback. An exception from the fallback
                // propagates to the caller.
                return this.primary.resolve(domainName);
            }
            catch (ResourceRegistryException rre)
            {
                if (tracer.isEnabled())
                {
                    tracer.trace(
                            "No {0} resource is defined for domain [{1}]. Defaulting to the site-wide resource.",
                            this.getType(), domainName.getName());
                }

                return this.fallback.resolve(domainName);
            }
        }
    }

    /**
     * An iterator for {@link ResourceEntry} instances that employs the algorithms
     * for choosing a server based on probability. See the section 4 "Client
     * behavior", in the specification <i>A DNS RR for specifying the location of
     * services (DNS SRV)</i> for details.
     * <p>
     * The algorithm is as follows:
     * <ol>
     * <li>Identify all records having the lowest priority value.</li>
     * <li>Construct a list of running sums of the weights</li>
     * <li>Generate a random number between 0 and the sum of the weights.</li>
     * <li>Iterate through the list and pick the first element whose running
     * sum is at least this value.</li>
     * </ol>
     * The constructor groups the {@link Entry} instances passed as an argument
     * into {@link PriorityGroup}s. Calls to {@link #next()} draw from the
     * same {@link PriorityGroup} until that group is exhausted, then move on
     * to the group with the next priority.
     */
    final static class EntryIterator implements Iterator<ResourceEntry>
    {
        /**
         * List of priority groups, which are read-only to this class.
         */
        private final LinkedList<PriorityGroup> priorityGroups;

        /**
         * Creates a new instance of this iterator.
         * 
         * @param records the list of entries to be iterated.
         */
        public EntryIterator(List<Entry> records)
        {
            SortedMap<Integer, PriorityGroup> map = new TreeMap<Integer, PriorityGroup>();

            Iterator<Entry> it = records.iterator();
            while (it.hasNext())
            {
                Entry record = it.next();
                int priority = record.getPriority();
                Integer priorityKey = Integer.valueOf(priority);
                PriorityGroup group = map.get(priorityKey);
                if (group == null)
                {
                    group = new PriorityGroup(priority);
                    map.put(priorityKey, group);
                }

                group.add(record);
            }

            // Each EntryIterator builds its own groups from the shared list, so iterators from the
            // same Resource draw independently and never change the records list.
            this.priorityGroups = new LinkedList<PriorityGroup>(map.values());
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasNext()
        {
            return (!this.priorityGroups.isEmpty());
        }

        /**
         * {@inheritDoc}
         */
        public Entry next()
        {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // Groups come from a TreeMap, so they are visited in ascending priority. A group is
            // removed once it is empty, so the first group always has entries.
            PriorityGroup group = this.priorityGroups.getFirst();
            assert (group.hasNext()) : "resolver algorithm is broken.";
            Entry result = group.next();
            if (!group.hasNext())
            {
                /*
                 * No more entries in this priority group, so it's time to
                 * advance the next one.
                 */
                this.priorityGroups.removeFirst();
            }

            return result;
        }

        /**
         * {@inheritDoc}
         */
        public void remove()
        {
            throw new UnsupportedOperationException(
                    "This iterator is immutable.");
        }
    }

    /**
     * A group of resource records that share the same priority. Groups are
     * ordered by their priority value; a lower value means greater precedence.
     */
    final static class PriorityGroup implements Comparable<PriorityGroup>
    {
        /**
         * The priority of entries that reside in this group.
         */
        private final int priority;

        /**
         * Provides the records residing in this group. The list does not need
         * to be sorted.
         * <p>
         * Entries with zero weights are added to the front of the list and
         * entries with non-zero weights to the end. See
         * {@link #holdingOnlyZeroes}.
         */
        private final LinkedList<Entry> records = new LinkedList<Entry>();

        /**
         * {@code true} as long as this priority group holds only entries with
         * zero weights, in which case entries are selected purely at random.
         * Becomes {@code false} once an entry with a non-zero weight is added.
         */
        private boolean holdingOnlyZeroes;

        /**
         * Used for seeding new {@link #random} objects.
         */
        private static final Random seedGenerator = new Random();

        /**
         * Random number generator.
         */
        private final Random random;

        {
            /*
             * We make an assumption that each priority group will need its own
             * random number generator and that the execution is submitted to
             * this priority group by a single caller of "next". This will allow
             * us to avoid thread contention for the acquisition of the seed
             * value inside of Random. The seed value will be unique for each
             * priority group.
             */
            this.random = new Random(seedGenerator.nextLong());
        }

        /**
         * Creates a new instance of this class. By default, this group will not
         * contain any entries.
         * 
         * @param priority the priority that will be assigned to entries that
         * are added to this group.
         */
        public PriorityGroup(int priority) {
            this.priority = priority;
            this.holdingOnlyZeroes = true;
        }

        /**
         * Adds the item to this list.
         * 
         * @param record the entry to be added.
         */
        public void add(Entry record) {
            if (record.getWeight() == 0) {
                // Zero weights go first so their running sum stays 0 and they come before any
                // weighted entry in the search. Non-zero weights go last and clear
                // holdingOnlyZeroes; that flag is never set back to true, even after removals.
                this.records.addFirst(record);
            }
            else {
                this.records.addLast(record);
                this.holdingOnlyZeroes = false;
            }
        }

        /**
         * Returns the next item to use based on weighted distribution. The
         * item returned will be removed from the selection list and will not
         * be returned a second time.
         * 
         * @return an iterator entry, never <code>null</code>.
         */
        public Entry next() {
            if (!hasNext()) {
                throw new NoSuchElementException(
                    "There are no more service records to select in this priority group.");
            }

            /*
             * If we are holding only zeroes, use purely a
             * random index to select.
             */
            if (this.holdingOnlyZeroes) {
                // When every weight is zero the running sums would all be 0, so a uniform random
                // index is used instead.
                return records.remove(this.random.nextInt(this.records.size()));
            }

            /*
             * Generate a list of running sums that will be used to identify the
             * item to return.
             */
            int size = this.records.size();
            int runningSum = 0;
            int[] runningSums = new int[size];
            int ndx = 0;

            Iterator<Entry> it = this.records.iterator();
            while (it.hasNext()) {
                Entry record = it.next();
                runningSum += record.getWeight();
                runningSums[ndx++] = runningSum;
            }

            // The bound is runningSum + 1, so the selector ranges over 0..runningSum inclusive.
            // Zero-weight entries sit at the front with a running sum of 0, so they are picked
            // only when the selector is 0. For weights 0, 3 and 5 the sums are 0, 3 and 8; a
            // selector of 0 picks the first entry, 1..3 the second and 4..8 the third.
            int selector = this.random.nextInt(runningSum + 1);

            /*
             * Look through the sums to find the first item whose running sum
             * is at least the selector value. This is a linear search; given
             * the expected number of entries being small, optimized search
             * heuristics will not net a measurable improvement in performance.
             */
            int resultNdx = -1;
            for (ndx = 0; ndx < size; ++ndx) {
                // The first running sum that is at least the selector wins. The last sum equals
                // the largest possible selector, so a match always exists.
                if (runningSums[ndx] >= selector) {
                    resultNdx = ndx;
                    break;
                }
            }
            assert (resultNdx != -1) : "Running sums algorithm is broken";

            // The entry is removed, so each entry is returned once and the running sums are
            // rebuilt from the remaining entries on the next call.
            return records.remove(resultNdx);
        }

        /**
         * Returns {@code true} if this priority group has at least one item that
         * can be selected using {@link #next()}.
         * 
         * @return {@code true} if has un-exhausted entries.
         */
        public boolean hasNext() {
            return (!this.records.isEmpty());
        }

        // javadoc inherited
        public int compareTo(PriorityGroup obj)
        {
            // Ordering and equality use only the priority, so two different groups with the same
            // priority compare equal.
            if (this == obj)
            {
                return 0;
            }
            else if (this.priority < obj.priority)
            {
                return -1;
            }
            else if (this.priority > obj.priority)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        // javadoc inherited
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (obj instanceof PriorityGroup)
            {
                PriorityGroup that = (PriorityGroup)obj;
                if (this.priority == that.priority)
                {
                    return true;
                }
            }

            return false;
        }

        // javadoc inherited
        @Override
        public int hashCode()
        {
            return this.priority;
        }

        // javadoc inherited
        @Override
        public String toString()
        {
            return "Priority: " + Integer.toString(this.priority);
        }
    }

    /**
     * Represents a resolved resource record. Each record will have a priority
     * and weight assigned to it. Using these values and the relative weight of
     * this entry, an implementation can make an intelligent decision on which
     * element to use.
     */
    final static class Entry implements ResourceEntry, Serializable
    {
        private static final int MIN_16_UNSIGNED = 0;

        private static final int MAX_16_UNSIGNED = 65535;

        private static final long serialVersionUID = 1045706569726981615L;

        /**
         * The name of the service record to be used for logging and debugging.
         */
        private final String recordName;

        /**
         * The priority of this entry. Entries with lower priority numbers will
         * have precedence over those with higher priority values. The maximum
         * value may not exceed 65535.
         */
        private final int priority;

        /**
         * The weight assigned to this entry. If two entries have the same
         * priority, then the relative weight of this entry to the sum of the
         * weights of all entries with the same priority will be used to
         * determine the "probability" of choosing this entry. The maximum value
         * may not exceed 65535.
         */
        private final int weight;

        /**
         * The port on which the server/listener is listening for connections.
         * The default value will depend on the resource type. The maximum value
         * may not exceed 65535.
         */
        private final int port;

        /**
         * The address of the logical host to which the resource entry should
         * connect.
         */
        private final String target;

        /**
         * Creates an instance of {@link Entry}.
         * 
         * @param recordName the name of the SRV record on which this entry was
         * found. The value is used strictly for logging and debugging.
         * @param priority the priority of the entry to be created. The max value
         * permitted is 65535.
         * @param weight the weight of the entry to be created. The max value
         * permitted is 65535.
         * @param port the port to be assigned to this entry. The max value
         * permitted is 65535.
         * @param target the logical host to which this entry should connect.
         * This value must be a host name followed by a dot ({@code .}).
         * @exception IllegalArgumentException thrown if any of the numeric
         * arguments is less than {@link #MIN_16_UNSIGNED} or above
         * {@link #MAX_16_UNSIGNED}.
         */
        public Entry(String recordName, int priority, int weight, int port,
                String target) {
            if (recordName == null) {
                throw new NullPointerException("recordName");
            }
            else if (recordName.length() == 0) {
                throw new IllegalArgumentException("recordName: " + recordName);
            }

            if (target == null) {
                throw new NullPointerException("target");
            }
            else if (!target.endsWith(".")) {
                throw new IllegalArgumentException("target: " + target);
            }

            // Priority, weight and port must each fit in 0..65535, the unsigned 16-bit range of
            // SRV fields.
            if (priority < MIN_16_UNSIGNED || priority > MAX_16_UNSIGNED) {
                throw new IllegalArgumentException("priority: " + priority);
            }
            else if (weight < MIN_16_UNSIGNED || weight > MAX_16_UNSIGNED) {
                throw new IllegalArgumentException("weight: " + weight);
            }
            else if (port < MIN_16_UNSIGNED || port > MAX_16_UNSIGNED) {
                throw new IllegalArgumentException("port: " + port);
            }

            this.recordName = recordName;
            this.priority = priority;
            this.weight = weight;
            this.port = port;
            this.target = target;
        }

        // javadoc inherited.
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (obj instanceof Entry)
            {
                Entry that = (Entry)obj;

                if (this.recordName.equals(that.recordName) &&
                        this.priority == that.priority &&
                        this.weight == that.weight &&
                        this.port == that.port)
                {
                    return this.target.equals(that.target);
                }
            }

            return false;
        }

        // javadoc inherited.
        @Override
        public int hashCode()
        {
            // The hash uses the same five fields as equals, so equal entries have equal hashes.
            int result = 23;
            result = result * 37 + this.recordName.hashCode();
            result = result * 37 + this.priority;
            result = result * 37 + this.weight;
            result = result * 37 + this.port;
            result = result * 37 + this.target.hashCode();
            return result;
        }

        // javadoc inherited.
        @Override
        public String toString()
        {
            StringBuilder buffer = new StringBuilder(64);
            buffer.append("Priority: ");
            buffer.append(this.priority);
            buffer.append(", Weight: ");
            buffer.append(this.weight);
            buffer.append(", Address: ");
            buffer.append(this.target);
            buffer.append(", Port: ");
            buffer.append(this.port);
            return buffer.toString();
        }

        /**
         * {@inheritDoc}
         */
        public String getRecordName() {
            return recordName;
        }

        /**
         * {@inheritDoc}
         */
        public String getTarget() {
            return this.target;
        }

        /**
         * {@inheritDoc}
         */
        public int getPort() {
            return this.port;
        }

        /**
         * {@inheritDoc}
         */
        public int getWeight() {
            return this.weight;
        }

        /**
         * {@inheritDoc}
         */
        public int getPriority() {
            return this.priority;
        }

        /**
         * {@inheritDoc}
         */
        public InetSocketAddress toInetSocketAddress() throws UnknownHostException {
            InetAddress addr = this.toInetAddress();
            if (addr == null) {
                return null;
            }
            else {
                return new InetSocketAddress(addr, this.port);
            }
        }

        /**
         * Converts this entry into an address data construct. This method
         * should not be called externally to this class.
         * 
         * @return the result of {@link InetAddress#getByName(String)} with the
         * processed version of {@link #target} or <code>null</code> if the
         * target address is <code>.</code>.
         * @exception UnknownHostException if no IP address could be found for
         * the given host. See {@link InetAddress#getByName(String)}.
         */
        private InetAddress toInetAddress() throws UnknownHostException {
            // The root target "." gives a null address, so toInetSocketAddress returns null rather
            // than throwing.
            if (this.target.equals(".")) {
                return null;
            }
            else {
                // The trailing dot is removed before resolving, so "host.corp.example." is looked
                // up as "host.corp.example".
                return InetAddress.getByName(this.target.substring(0, this.target.length() -
                    1));
            }
        }
    }

    /**
     * Implementation of {@link Resource}. An instance of this class is returned
     * when the registry or the DNS is queried for resources.
     */
    final static class ResourceImpl implements Resource
    {
        private final String name;
        private final Resource.Type type;
        private final List<Entry> records;

        /**
         * Creates an instance of this class.
         * 
         * @param name the name of the resource.
         * @param type the type of the resource.
         * @param records the list of entries for this resource. In order to avoid
         * a copy, this list will be used. Implementations of this class must not
         * make modifications to this list.
         * @throws NullPointerException if any of the parameters are <code>null</code>
         */
        public ResourceImpl(String name, Resource.Type type, List<Entry> records)
        {
            if (name == null)
            {
                throw new NullPointerException("name");
            }
            else if (type == null)
            {
                throw new NullPointerException("type");
            }
            else if (records == null)
            {
                throw new NullPointerException("records");
            }

            this.name = name;
            this.type = type;
            // The list is kept without copying; EntryIterator only reads it.
            this.records = records;
        }

        // javadoc inherited.
        public String getRecordName()
        {
            return this.name;
        }

        // javadoc inherited.
        public Resource.Type getType()
        {
            return this.type;
        }

        // javadoc inherited.
        public Iterator<ResourceEntry> iterator() {
            // A new iterator is created on every call, so each iteration repeats the weighted
            // random selection over all entries.
            return new EntryIterator(this.records);
        }

        // javadoc inherited.
        @Override
        public String toString()
        {
            // The list is copied so toString prints it with List formatting whatever the type of
            // the stored list.
            return this.type + ":" + this.name + ":" + (new ArrayList<Entry>(this.records));
        }
    }

    /**
     * A domain name split at its first period into a simple name and a suffix.
     */
    static class StructuredName {
        private final String name;
        private final String simpleName;
        private final String suffix;
        private final boolean qualified;

        /**
         * Initializes this object with the given name.
         * 
         * @param name the domain that the resource is requested for.
         */
        StructuredName(String name) {
            this.name = name;
            // The name is split at the first dot only. For example, "alpha.corp.example" gives the
            // simple name "alpha" and the suffix "corp.example". A name with no dot is unqualified
            // with an empty suffix.
            int pos = name.indexOf('.');
            if (pos >= 0) {
                this.simpleName = name.substring(0, pos);
                this.suffix = name.substring(pos + 1);
                this.qualified = true;
            }
            else {
                this.simpleName = name;
                this.suffix = "";
                this.qualified = false;
            }
        }

        /**
         * Returns the name of the domain with which this object was instantiated.
         * 
         * @return the name as given to the constructor.
         */
        String getName() {
            return this.name;
        }

        /**
         * Returns the portion of the domain name before the first period. If there
         * is no period in the domain name, the entire name is returned.
         * 
         * @return the domain name without any period, or the entire name in case
         * the name doesn't have any dot in it.
         * @see #getSuffix()
         */
        String getSimpleName() {
            return this.simpleName;
        }

        /**
         * Returns the entire string that follows the first period in the domain
         * name.
         * 
         * @return the name following the period, or an empty string if this object
         * is not qualified.
         */
        String getSuffix() {
            return this.suffix;
        }

        /**
         * Returns <code>true</code> if this object is qualified (i.e. if the
         * domain provided in the constructor includes a period).
         * 
         * @return <code>true</code> if this object is qualified.
         */
        boolean isQualified() {
            return qualified;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
