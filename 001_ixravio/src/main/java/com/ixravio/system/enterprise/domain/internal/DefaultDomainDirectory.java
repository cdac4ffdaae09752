package com.ixravio.system.enterprise.domain.internal;

import com.ixravio.system.enterprise.domain.Domain;
import com.ixravio.system.enterprise.domain.DomainDirectory;
import com.ixravio.system.enterprise.messaging.cmb.CmbDomainNameDirectory;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;
import com.ixravio.system.registry.Registry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The default domain directory.
 * <p>
 * The default domain directory will discover domains within
 * the <em>Config/System/Enterprise/Domain</em> trunk of the
 * registry for a path matching the domain detailed below.
 * Each discovered domain is stored in the directory under
 * both its canonical domain name and its configured name.
 * <p>
 * Add any arbitrarily named context (typically the name of
 * the domain) to the path, for example "
 * <code>
 * <pre>
 * $ registry .Config.System.Enterprise.Domain .
 * rdomain Domain.avalon=''
 *          TimeZone="America/New_York"
 * </pre>
 * </code>
 * <p>
 * The name of the domain does not need to be defined in
 * the configuration, the domain name will be parsed from
 * the context name. A time zone will be associated if the
 * <em>TimeZone</em> value is defined and represents a valid
 * time zone. If the domain does not exist in a <em>Config</em> trunk;
 * lookup of a domain or time zone will be defined <em>dynamically</em>.
 * 
 * When listing all domains and the registry yields none, the CMB Domain
 * Directory is consulted to obtain any configured domains.
 * 
 * Lookup of a domain by name will resolve by name similar to
 * lookup of a service. During lookup, any time zone configuration
 * is setup lazily.
 * <p>
 * @see com.ixravio.system.enterprise.domain.DomainDirectory
 */
public class DefaultDomainDirectory extends DomainDirectory {
    /**
     * The internal directory contained by this instance.
     * The keys are the simple names and represent aliases
     * to the fully qualified canonical names.
     */
    private final SortedMap domains;

    /**
     * Flag indicating that the directory has been preloaded
     */
    private boolean preloaded;
    
    /**
     * Flag indicating that the CMB domain directory has been checked
     */
    private boolean checkedCmbDomainDirectory;
    
    /**
     * Flag indicating that the registry has been checked
     */
    private boolean checkedRegistry;
    
    /**
     * The class tracer
     */
    private static final Tracer TRACER = TracerManager.getManager().getTracer(DefaultDomainDirectory.class);
    
    /**
     * The class logger
     */
    private static final Logger LOGGER = LoggerManager.getManager().getLogger(DefaultDomainDirectory.class);
    
    /**
     * Default constructor
     */
    public DefaultDomainDirectory() {
        // case-insensitive ordered map of domain names
        domains = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Preloads the domains attempting to load a set of known
     * domains from the registry.
     */
    private void preloadFromRegistry() {
        
        // Runs at most once per instance; after a failed or empty read, the registry is not read
        // again even if entries are added later.
        if (!preloaded && !checkedRegistry) {
            checkedRegistry = true;
            // load up the registry values
            SortedMap registryDomains = getDomainsFromRegistry();
            
            if (!registryDomains.isEmpty()) {
                // Setting preloaded here keeps the CMB directory from ever being consulted once
                // the registry yields domains.
                preloaded = true;
                for (Iterator iterator = registryDomains.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Entries already present, such as domains resolved earlier by getDomain, are
                    // kept instead of being replaced by the registry copy.
                    if (!domains.containsKey(entry.getKey())) {
                        domains.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Preloads the domains attempting to load a set of known
     * domains from the CMB Domain Directory (only if not already preloaded).
     */
    private void preloadFromCmbDomainDirectory() {
        
        // Consulted only when the registry gave nothing; like the registry check, it is tried once
        // even if it returns no domains.
        if (!preloaded && !checkedCmbDomainDirectory) {
            checkedCmbDomainDirectory = true;
            // load up the CMB domain directory values
            SortedMap cmbDomains = getDomainsFromCmbDomainDirectory();
            
            if (!cmbDomains.isEmpty()) {
                preloaded = true;
                for (Iterator iterator = cmbDomains.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (!domains.containsKey(entry.getKey())) {
                        domains.put(entry.getKey(),entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Get a domain by name from the directory. If it can't be
     * found, an attempt is made to resolve it by name.
     * 
     * @param name non-null name of the domain
     * @return the domain instance, or null if it cannot be resolved
     * @exception NullPointerException if arg == null
     * @exception IllegalArgumentException if the argument length < 1
     */
    public Domain getDomain(String name) {
        // Callers must supply a non-empty name; the lookup and resolution below are never
        // attempted for null or "".
        if( name == null ) {
            throw new NullPointerException();
        } else if( name.length() < 1 ) {
            throw new IllegalArgumentException();
        }
        // All reads and writes of domains, and of the preload flags, happen under this lock, which
        // makes the plain boolean fields safe to share.
        synchronized( domains ) {
            // check the registry first
            preloadFromRegistry();
            // find the domain in the directory
            Domain result = (Domain) domains.get(name);
            
            // try and resolve it
            if( result == null ) {
                // Resolution goes to the enterprise resolver while the lock is held, so concurrent
                // lookups wait on it; a name that cannot be resolved is not cached and is retried
                // on the next call.
                result = create(name, null);
                if( result != null ) {
                    // Both keys point to one instance; because the map ignores case, "Avalon" and
                    // "avalon" refer to the same entry.
                    domains.put( result.getCanonicalName(), result );
                    domains.put( name, result );
                    if( TRACER.isEnabled() ) {
                        TRACER.trace("Added domain \"{0}\" to the directory", new String[] { name }); 
                    }
                }
            }
            return result;
        }
    }

    /**
     * Get the aggregated domain instances from the directory.
     * 
     * @return non-null collection of domain in an arbitrary order
     */
    public Set getDomains() {
        synchronized( domains ) {
            // check the registry for interesting data
            preloadFromRegistry();
            preloadFromCmbDomainDirectory();
            // Domains sit under several keys, so the values are copied into a set to keep one
            // entry per domain as judged by equals; the copy also lets callers read the result
            // without holding the lock.
            return Collections.unmodifiableSet( new HashSet(domains.values()) );
        }
    }
    
    /**
     * Reads domain information from the CMB Domain Directory.
     * 
     * @return non-null map of domains keyed by name
     */
    private static SortedMap getDomainsFromCmbDomainDirectory() {
        Measurement measurement = Measurements.startMeasurement(DefaultDomainDirectory.class, "initialize");
        try {
            Set names = null;
            try {
                // A failure of the CMB directory is logged and treated as no names, so getDomains
                // still returns whatever is already known.
                names = CmbDomainNameDirectory.getInstance().getDomainNames();
            } catch ( Exception e ) {
                LOGGER.log(DefaultDomainDirectory.class.getName() + ".cmb_directory_failure", e);
            }

            SortedMap domains = new TreeMap( String.CASE_INSENSITIVE_ORDER );
            if (names != null) {
                for( Iterator iter = names.iterator(); iter.hasNext(); ) {
                    String name = (String) iter.next();
                    Domain domain = create(name, null);
                    if( domain != null ) {
                        domains.put( domain.getCanonicalName(),domain );
                        // Stored under both the canonical name and the name given by the CMB
                        // directory so either will match in a later getDomain.
                        domains.put( name, domain );
                    }
                }
            }
            if( TRACER.isEnabled() ) {
                TRACER.trace("Discovered the following domains from the CMB domain directory: {0}", domains.values()); 
            }
            return domains;
        } finally {
            measurement.stop();
        }
    }

    /**
     * Reads domain information from the Registry
     * 
     * @return non-null map of domains keyed by name
     */
    private static SortedMap getDomainsFromRegistry() {
        Registry registry = Registry.registry(DefaultDomainDirectory.class.getClassLoader());

        // Each context below this path is one domain, and the context name is taken as the domain
        // name.
        List contexts = registry.contexts("Config/System/Enterprise/Domain");
        // Start generating the results
        int size = contexts.size();
        if( size > 0 ) {
            if( TRACER.isEnabled() ) {
                TRACER.trace(Integer.toString(size) + " domain(s) found in registry.");
            }
            SortedMap result = new TreeMap( String.CASE_INSENSITIVE_ORDER );
            for( Iterator it = contexts.iterator(); it.hasNext(); ) {
                Registry.Context ctx = (Registry.Context) it.next();
                String domainName = ctx.name();
                TimeZone zone = null;
                String timeZoneID = ctx.value("TimeZone").get();
                if( timeZoneID != null ) {
                    // TimeZone.getTimeZone returns GMT for an unknown ID instead of failing; for
                    // example "Bogus/Zone" yields GMT and is rejected below, while "GMT" itself is
                    // kept.
                    zone = TimeZone.getTimeZone(timeZoneID);
                    if( zone.getID().equals("GMT") && !timeZoneID.equals("GMT") ) {
                        // unknown IDs fall back to GMT, so the configured zone is invalid and discarded
                        LOGGER.log(DefaultDomainDirectory.class.getName() + ".timezone_config_error", domainName, timeZoneID);
                        // With no zone, the domain fetches its time zone from the domain's service
                        // the first time it is asked.
                        zone = null;
                    }
                }
                Domain domain = create(domainName, zone);
                if( domain != null ) {
                    result.put( domain.getCanonicalName(),domain );
                    result.put( domainName, domain );
                }
            }
            if( TRACER.isEnabled() ) {
                TRACER.trace("Found the following domains in the registry configuration: {0}", result.values()); 
            }
            return result;
        }
        // An empty, case-insensitive map is returned instead of null so callers can test isEmpty
        // without a null check.
        return new TreeMap( String.CASE_INSENSITIVE_ORDER );
    }
    
    /**
     * Creates the domain instance if the domain name can be
     * resolved. If it cannot be resolved, the failure is logged
     * and null is returned.
     * 
     * @param name the name of the domain to create
     * @param zone the zone to use (may be null)
     * @return the domain with a fully realized (canonical) domain name,
     *   or null if the domain cannot be resolved
     */
    private static final Domain create(String name, TimeZone zone ) {
        try {
            // Only EnterpriseDomainNotFoundException is turned into null; any other runtime
            // failure from the resolver reaches the caller.
            EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve(name);
            return new DomainImpl(domain, zone);
        } catch (EnterpriseDomainNotFoundException e) {
            LOGGER.log(DefaultDomainDirectory.class.getName().concat(".not.found"), new Object[] { name } , e);
            return null;
        }
    }
}
