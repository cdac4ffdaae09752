/*
 * Resolves SRV records by sending JNDI DNS queries to one configured server at a time.
 * querySrvRelative appends each search domain to the prefix and calls the private
 * querySrvAbsolute. That method makes up to a given number of passes over the servers, widening
 * the timeout on each pass. querySrv runs a single query and parses the answer. A static blacklist
 * of servers that failed to communicate is shared by every instance and thread. It steers which
 * servers are tried on a first pass. Diagnostic context entries are added around each query and
 * removed in finally blocks, even when the query fails.
 */
package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingDiagnosticContext;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * This class provides a base implementation of a DNS Client based on JNDI/RFC
 * 2782.
 *
 */
public class DnsClientImpl
        implements DnsClient {

    /**
     * Per-server timeout in milliseconds for the first pass. Each later pass adds it again, so
     * with three passes the timeouts are 3000, 6000 and 9000 ms.
     */
    private static final int INITIAL_TIMEOUT = 3000; // 3 seconds

    /**
     * Upper bound on passes over the servers in querySrvAbsolute. A pass after the first only runs
     * if some server is still waiting to be retried.
     */
    private static final int NUMBER_OF_TRIES = 3; // total (1 initial + 2 retries)
    private static final Tracer TRACER = TracerManager.getManager().getTracer(DnsClientImpl.class);
    private final Configuration dnsConfig;

    /**
     * Keys are compared by identity, so these private instances cannot collide with other context
     * entries. The same instance must be used for put and remove.
     */
    private static final Object DIAGNOSTIC_CONTEXT_KEY_DNS_SERVER = new Object();
    private static final Object DIAGNOSTIC_CONTEXT_KEY_DNS_RESOURCE_PREFIX = new Object();
    private static final Object DIAGNOSTIC_CONTEXT_KEY_DNS_RESOURCE_NAME = new Object();
    private static final Object DIAGNOSTIC_CONTEXT_KEY_DNS_TIMEOUT = new Object();

    /**
     * Create a new DNS Client.
     */
    public DnsClientImpl(Configuration config) {
        // Rejects null at construction, so a missing configuration fails here rather than at the
        // first query.
        if (config == null) {
            throw new NullPointerException();
        }
        this.dnsConfig = config;
    }

    /**
     * Joins prefix and domain with a dot unless the prefix already ends in one. For example,
     * "_svc._tcp" and "_svc._tcp." both give "_svc._tcp.example.com" with domain "example.com".
     */
    private static String makeRecordName(String prefix, String domain) {
        if (prefix.endsWith(".")) {
            // absolute domain name
            return prefix + domain;
        } else {
            return prefix + "." + domain;
        }
    }
    /**
     * Servers whose last query ended in a CommunicationException. Entries are added on such a
     * failure and removed only when the server answers. All access synchronizes on the set itself.
     */
    private static final Set<String> blacklistedServers = new HashSet<String>();

    private static void addServerToBlacklist(String server) {
        synchronized (blacklistedServers) {
            blacklistedServers.add(server);
        }
    }

    private static void removeServerFromBlacklist(String server) {
        synchronized (blacklistedServers) {
            blacklistedServers.remove(server);
        }
    }

    private static boolean isServerBlacklisted(String server) {
        synchronized (blacklistedServers) {
            return blacklistedServers.contains(server);
        }
    }

    @Override
    public List<DnsClient.SrvRecord> querySrvRelative(String recordPrefix)
            throws ResourceRegistryException {
        // Checked before the diagnostic context is touched, so invalid input leaves no entry
        // behind.
        if (recordPrefix == null) {
            throw new IllegalArgumentException("recordName is null.");
        }
        if (recordPrefix.length() == 0) {
            throw new IllegalArgumentException("recordName is empty.");
        }

        final DiagnosticContextManager dcManager = DiagnosticContextManager.getManager();
        // The prefix entry stays in place for the whole search, including the nested querySrv
        // entries. The finally block removes it even when the search throws.
        dcManager.put(DIAGNOSTIC_CONTEXT_KEY_DNS_RESOURCE_PREFIX, new MessagingDiagnosticContext("dns.resource.prefix", recordPrefix));
        try {
            return internalQuerySrvRelative(recordPrefix);
        } finally {
            dcManager.remove(DIAGNOSTIC_CONTEXT_KEY_DNS_RESOURCE_PREFIX);
        }
    }

    private List<DnsClient.SrvRecord> internalQuerySrvRelative(String recordPrefix)
            throws ResourceRegistryException {

        // Holds the failure from the most recently tried search domain. The second loop overwrites
        // anything the first loop stored.
        ResourceRegistryException lastError = null;
        // Fast pass: each search domain gets a single pass at 3000 ms. The first domain that
        // yields records returns at once, and a failing domain moves on to the next.
        for (Iterator<String> i = dnsConfig.getSearchDomains(); i.hasNext();) {
            try {
                String absoluteName = makeRecordName(recordPrefix, i.next());
                return querySrvAbsolute(absoluteName, INITIAL_TIMEOUT, 1);
            } catch (ResourceRegistryException rre) {
                lastError = rre;
            }
        }

        // we were not able to resolve in fast mode. We will now go into a
        // slower but more reliable mode
        for (Iterator<String> i = dnsConfig.getSearchDomains(); i.hasNext();) {
            // Slow pass: the search domains are fetched again and each gets the full set of
            // passes, with timeouts growing 3000, 6000, 9000 ms.
            try {
                String absoluteName = makeRecordName(recordPrefix, i.next());
                return querySrvAbsolute(absoluteName, INITIAL_TIMEOUT, NUMBER_OF_TRIES);
            } catch (ResourceRegistryException rre) {
                lastError = rre;
            }
        }

        if (lastError != null) {
            throw lastError;
        }

        // Reached only when neither loop stored a failure, for example when there are no search
        // domains.
        throw new DnsRecordNotFoundException("Unable to find SRV record with prefix " + recordPrefix);
    }

    @Override
    public List<DnsClient.SrvRecord> querySrvAbsolute(String recordName)
            throws ResourceRegistryException {
        return querySrvAbsolute(recordName, INITIAL_TIMEOUT, NUMBER_OF_TRIES);
    }

    /**
     * Performs an initial pass on all available name servers, skipping the
     * blacklisted ones. Subsequent passes retry the skipped servers and those
     * that failed to communicate, increasing the timeout by initialTimeout on
     * each pass.
     */
    private List<DnsClient.SrvRecord> querySrvAbsolute(String recordName, int initialTimeout, int numberOfTries)
            throws ResourceRegistryException {
        // The relative path builds names that pass these checks, but the public absolute entry
        // point can receive null or empty input.
        if (recordName == null) {
            throw new IllegalArgumentException("recordName is null.");
        }
        if (recordName.length() == 0) {
            throw new IllegalArgumentException("recordName is empty.");
        }

        int timeout = initialTimeout;
        // Servers to revisit after the first pass: those skipped as blacklisted and those that
        // failed to communicate. Later passes iterate only this list.
        List<String> retryServers = new ArrayList<String>();
        List<DnsClient.SrvRecord> result;
        Iterator<String> serverIterator;
        boolean initialPass;
        NamingException lastError = null;
        String server;

        for (int pass = 0; pass < numberOfTries; pass++) {
            initialPass = pass == 0;
            if (initialPass) {
                // first time around
                serverIterator = dnsConfig.getDNSServers();
            } else {
                // use our list of servers
                if (retryServers.size() < 1) {
                    // exit early as the retry list is empty
                    break;
                }
                // Later passes walk the retry list itself, so servers can be dropped from it
                // through the iterator while it is being traversed.
                serverIterator = retryServers.iterator();
            }
            while (serverIterator.hasNext()) {
                // start going through servers
                server = serverIterator.next();
                // Blacklisting only defers a server to the later passes. With a single pass, as in
                // the fast mode, a blacklisted server is never queried.
                if (initialPass && isServerBlacklisted(server)) {
                    // We are on initial pass. We update our retries for future iterations
                    retryServers.add(server);
                    continue;
                }
                try {
                    result = querySrv(recordName, server, timeout);
                } catch (CommunicationException ce) {
                    // A communication failure replaces lastError only if no other kind of
                    // NamingException has been seen. So if server A answers with a naming error
                    // and server B times out, A's error remains the cause.
                    if (lastError == null || lastError instanceof CommunicationException) {
                        lastError = ce;
                    }
                    // Blacklisted for every caller, so their next first pass skips this server
                    // until it answers again.
                    addServerToBlacklist(server);
                    if (initialPass) {
                        // Add to retries
                        retryServers.add(server);
                    }
                    // Skips the unblacklisting and the removal below. A server that keeps failing
                    // stays in the retry list for the next, longer pass.
                    continue;
                } catch (NamingException ne) {
                    // Any other naming error means the server did reply. It is handled as an empty
                    // answer and falls through as a responding server.
                    lastError = ne;
                    result = null;
                }

                // Remove from blacklisted as the server responded
                removeServerFromBlacklist(server);

                // A server that answered, even with no records, is not asked again on later
                // passes.
                if (!initialPass) {
                    // We are on subsequent pass. Remove from list of
                    // servers to try
                    serverIterator.remove();
                }

                // An empty answer moves on to the next server instead of ending the search.
                // Callers get a read-only view of the records.
                if (result != null && result.size() > 0) {
                    return Collections.unmodifiableList(result);
                }
            }
            // The timeout grows after every pass, including the first, so pass n uses (n + 1)
            // times initialTimeout.
            timeout += initialTimeout;
        }

        // if we got here, then the name wasn't found.
        throw new DnsRecordNotFoundException("Unable to find SRV record: " + recordName, lastError);
    }

    /**
     * Queries a single DNS server for the SRV records of recordName.
     */
    private List<DnsClient.SrvRecord> querySrv(
            String recordName, String server, int timeoutMillis)
            throws NamingException {
        // The same text feeds the JNDI timeout property, the diagnostic context and the trace
        // messages.
        final String timeoutProp = String.valueOf(timeoutMillis);
        final String providerProp = formatDnsUrl(server);

        final DiagnosticContextManager dcManager = DiagnosticContextManager.getManager();
        // These entries are added before the try. The nested finally blocks remove them even if
        // stopping the measurement throws.
        dcManager.put(DIAGNOSTIC_CONTEXT_KEY_DNS_RESOURCE_NAME, new MessagingDiagnosticContext("dns.resource.name", recordName));
        dcManager.put(DIAGNOSTIC_CONTEXT_KEY_DNS_SERVER, new MessagingDiagnosticContext("dns.server", server));
        dcManager.put(DIAGNOSTIC_CONTEXT_KEY_DNS_TIMEOUT, new MessagingDiagnosticContext("dns.timeout", timeoutProp));

        Measurement measure = null;

        try {
            // If starting the measurement throws, measure stays null and the finally block skips
            // stop.
            measure = Measurements.startMeasurement(DnsClient.class, "querySrv");
            Hashtable<String, String> env = new Hashtable<String, String>();

            if (TRACER.isEnabled()) {
                TRACER.trace("Attempting to resolve [{0}] on [{1}] with a timeout of {2} milliseconds", recordName, server, timeoutProp);
            }

            // JNDI DNS provider settings: recursion is requested and non-authoritative answers are
            // accepted. The provider URL names this single server only, so each call reaches just
            // that server. The initial timeout comes from the current pass, and the retry count is
            // kept at 1.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
            env.put(Context.AUTHORITATIVE, "false");
            env.put("com.sun.jndi.dns.recursion", "true");
            env.put("com.sun.jndi.dns.timeout.initial", timeoutProp);
            env.put("com.sun.jndi.dns.timeout.retries", "1");
            env.put(Context.PROVIDER_URL, providerProp);

            DirContext ctx = null;
            try {
                List<DnsClient.SrvRecord> results;
                try {
                    ctx = new InitialDirContext(env);

                    // Requests only the SRV attribute of the name.
                    Attributes attrs
                            = ctx.getAttributes(recordName, new String[]{"SRV"});

                    results = new ArrayList<DnsClient.SrvRecord>();
                    for (NamingEnumeration<? extends Attribute> ae = attrs.getAll();
                            ae.hasMoreElements();) {
                        // Each SRV value is four space-separated fields. For example, "10 60 5060
                        // sip.example.com." becomes priority 10, weight 60, port 5060 and target
                        // "sip.example.com." with its trailing dot kept.
                        Attribute attr = (Attribute) ae.next();

                        for (NamingEnumeration<?> vals = attr.getAll();
                                vals.hasMoreElements();) {
                            // each value is "priority weight port target"
                            StringTokenizer tokens = new StringTokenizer((String) vals.nextElement());
                            // The assert runs only when assertions are enabled. Without it, a
                            // short value makes nextToken throw NoSuchElementException and a
                            // non-numeric field makes parseInt throw NumberFormatException.
                            // Neither is a NamingException.
                            assert tokens.countTokens() == 4;
                            int priority = Integer.parseInt(tokens.nextToken());
                            int weight = Integer.parseInt(tokens.nextToken());
                            int port = Integer.parseInt(tokens.nextToken());
                            String node = tokens.nextToken();
                            if (node.length() == 0) {
                                continue;
                            }
                            results.add(new DnsClient.SrvRecord(recordName, priority, weight, port, node));
                        }
                    }

                    if (TRACER.isEnabled()) {
                        if (results.size() > 0) {
                            TRACER.trace("Successfully resolved [{0}] on [{1}] with a timeout of {2} milliseconds: {3}",
                                    recordName, server, timeoutProp, results.toString());
                        } else {
                            TRACER.trace("No records returned for [{0}] on [{1}] with a timeout of {2} milliseconds",
                                    recordName, server, timeoutProp);
                        }
                    }
                } catch (NamingException ne) {
                    if (TRACER.isEnabled()) {
                        TRACER.trace(
                                "Failed to resolve [{0}] on [{1}] with a timeout of {2} milliseconds",
                                ne, new Object[]{recordName, server, timeoutProp});
                    }
                    // Rethrown unchanged so querySrvAbsolute can tell communication failures from
                    // other naming errors.
                    throw ne;
                }
                return results;
            } finally {
                // The context is closed after both success and failure. Any close error is
                // returned by closeQuietly and not thrown.
                closeQuietly(ctx);
            }
        } finally {
            try {
                if (measure != null) {
                    measure.stop();
                }
            } finally {
                dcManager.remove(DIAGNOSTIC_CONTEXT_KEY_DNS_RESOURCE_NAME);
                dcManager.remove(DIAGNOSTIC_CONTEXT_KEY_DNS_SERVER);
                dcManager.remove(DIAGNOSTIC_CONTEXT_KEY_DNS_TIMEOUT);
            }
        }
    }

    private String formatDnsUrl(String address) throws NamingException {
        StringBuilder dnsurl = new StringBuilder(address.length() + 8);
        dnsurl.append("dns://");

        try {
            InetAddress netaddress = InetAddress.getByName(address);
            if (netaddress instanceof Inet6Address) {
                // IPv6 literals are bracketed in URLs
                dnsurl.append("[").append(netaddress.getHostAddress()).append("]");
            } else {
                dnsurl.append(netaddress.getHostAddress());
                if (!(netaddress instanceof Inet4Address)) {
                    // neither IPv4 nor IPv6: report the unexpected address type
                    ErrorReporter error = ErrorReporterManager.getManager().getErrorReporter(getClass());
                    error.report(getClass().getName() + ".inetunknown", netaddress.getClass().getName(), address);
                }
            }
            return dnsurl.toString();
        } catch (UnknownHostException uhe) {
            ErrorReporter error = ErrorReporterManager.getManager().getErrorReporter(getClass());
            error.report(getClass().getName() + ".unknownhost", uhe, new Object[]{address});
            // Surfaces as a plain NamingException, not a CommunicationException. querySrvAbsolute
            // therefore counts the server as having answered and does not blacklist it.
            throw new NamingException(uhe.getMessage());
        }
    }

    /**
     * Reports a close failure through its return value instead of throwing, so it cannot replace
     * an exception already in flight.
     */
    private static NamingException closeQuietly(DirContext ctx) {
        try {
            if (ctx != null) {
                ctx.close();
            }
            return null;
        } catch (NamingException ne) {
            return ne;
        }
    }
}
