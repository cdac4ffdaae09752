package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.internal.resource.Resource;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceEntry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;
import com.ixravio.system.enterprise.messaging.queue.QueueFactory;
import com.ixravio.system.enterprise.messaging.queue.QueueFactoryResolver;
import com.ixravio.system.enterprise.messaging.queue.QueueFactoryResolverException;
import com.ixravio.system.enterprise.messaging.queue.QueueRole;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ibm.mq.jms.JMSNotSupportedException;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

/**
 * Websphere MQ implementation of {@link QueueFactoryResolver}. It employs local and remote resolution to create an
 * ordered list of queue factories for a domain.
 */
public class WebsphereQueueFactoryResolver extends QueueFactoryResolver {

    /** The logger. */
    static final Logger LOGGER = LoggerManager.getManager().getLogger(WebsphereQueueFactoryResolver.class);

    /** The tracer. */
    private static final Tracer TRACER = TracerManager.getManager().getTracer(WebsphereQueueFactoryResolver.class);

    /** Domains for which only remote resolution is known to work. */
    private final Set<EnterpriseDomain> nonLocalDomains = new HashSet<EnterpriseDomain>();

    @Override
    public Iterator<QueueFactory> resolve(final EnterpriseDomain domain) throws QueueFactoryResolverException {
        // Delegates with localQueueOnly false, so a domain without a local queue manager still
        // resolves to the full remote list.
        return resolve(domain, false);
    }

    @Override
    public Iterator<QueueFactory> resolve(final EnterpriseDomain domain, final boolean localQueueOnly)
            throws QueueFactoryResolverException {
        // A null domain is rejected here before any cache lookup or resolution work.
        if (domain == null) {
            throw new IllegalArgumentException();
        }

        // check for local
        QueueFactory factory = resolveLocal(domain);
        // A directly reachable local queue manager wins outright; no remote entries are consulted
        // or returned in that case.
        if (factory != null) {
            // using localhost
            return Collections.singletonList(factory).iterator();
        }

        return resolveRemote(domain, localQueueOnly);
    }

    /**
     * Utility method to check for a local queue manager.
     * 
     * @param domain the EnterpriseDomain
     * @return a {@link QueueFactory}
     * @throws QueueFactoryResolverException if the local resolution fails.
     */
    private QueueFactory resolveLocal(final EnterpriseDomain domain) throws QueueFactoryResolverException {
        // shortcut for domains known to be not on the same box
        synchronized (nonLocalDomains) {
            // A domain that once failed every local connection is skipped from then on, because
            // nothing ever removes it from this set.
            if (nonLocalDomains.contains(domain)) {
                return null;
            }
        }

        // A local connection is tried once for each local host name; the first one that connects
        // is used.
        final Set<String> hostNames = Util.getLocalHostNames(domain);

        // Try to connect to each
        try {
            // This may throw UnsatisfiedLinkError if MQ libraries are unusable or not available.
            for (String hostName : hostNames) {
                // The factory is built inside the try so that missing MQ native libraries or
                // classes surface as the errors caught below.
                final QueueFactory factory = new LocalQueueFactory(domain, hostName);

                try {
                    final QueueConnectionFactory qcf = factory.getQueueConnectionFactory();
                    // Opening and closing a connection is only a reachability probe; the
                    // connection itself is not kept.
                    final QueueConnection conn = qcf.createQueueConnection();
                    conn.close();
                    TRACER.trace("Using local queue factory for domain {0}", domain);
                    return factory;
                } catch (JMSException e) {
                    // We expect this to happen when there is no local Websphere MQ running
                    TRACER.trace("Unable to connect to local factory {0}", e, domain);
                }
            }
        } catch (UnsatisfiedLinkError e) {
            // Unusable MQ native libraries mean local binding cannot work, so the domain is
            // treated as non-local.
            TRACER.trace("Unable to connect to local factory {0}", e, domain);
        } catch (NoClassDefFoundError e) {
            // Missing MQ classes are handled the same way as unusable native libraries.
            TRACER.trace("Unable to connect to local factory {0}", e, domain);
        }

        // Not local
        synchronized (nonLocalDomains) {
            // Caches the negative result so later calls avoid repeated failed connection attempts.
            // The set is guarded by its own monitor because resolvers may run concurrently.
            nonLocalDomains.add(domain);
        }
        return null;
    }

    /**
     * Utility method to resolve over the network.
     * 
     * @param domain the EnterpriseDomain
     * @param localQueueOnly a flag indicating if only the local queue manager should be choosen.
     * @return A list of remote factories.
     * @throws QueueFactoryResolverException if remote resolution fails.
     */
    private Iterator<QueueFactory> resolveRemote(final EnterpriseDomain domain, final boolean localQueueOnly)
            throws QueueFactoryResolverException {
        if (domain == null) {
            throw new IllegalArgumentException();
        }

        final Resource resource;
        try {
            // Registry failures are wrapped with the domain appended, so the resulting message
            // shows which domain failed.
            resource = ResourceRegistry.getInstance().getQueueManager(domain.getCanonicalName());
        } catch (ResourceRegistryException rre) {
            throw new QueueFactoryResolverException(rre + "; domain=" + domain, rre);
        }

        return resolveQueueFactory(domain, resource, localQueueOnly);
    }

    /**
     * Resolves the queue factory.
     * 
     * @param domain the enterprise domain
     * @param resource the resource
     * @param localQueueOnly local queue only flag
     * @return An Iterator of QueueFactory objects for the target domain
     * @throws QueueFactoryResolverException in case of resolution errors
     */
    private Iterator<QueueFactory> resolveQueueFactory(final EnterpriseDomain domain, final Resource resource,
            final boolean localQueueOnly) throws QueueFactoryResolverException {

        // The iterator never throws for an unresolvable host; it yields a DeadQueueFactory in that
        // entry's place instead.
        final RemoteQueueFactoryIterator remoteFactoryIterator = new RemoteQueueFactoryIterator(domain, resource);

        TRACER.trace("Checking for local queue manager instances for domain : {0}", domain);

        final Set<String> hostNames = Util.getLocalHostNames(domain);

        // fallback list of QueueFactory objects for other instances
        final LinkedList<QueueFactory> remoteInstances = new LinkedList<QueueFactory>();
        // singular instance located on the local machine
        RemoteQueueFactory localQueueFactory = null;

        while (remoteFactoryIterator.hasNext()) {
            final QueueFactory factory = remoteFactoryIterator.next();

            // always use preference for those on the local machine itself
            if (factory instanceof RemoteQueueFactory) {
                final RemoteQueueFactory remoteFactory = (RemoteQueueFactory) factory;
                // Only the short host name before the first dot is compared. For example,
                // "mq1.example.org" is matched as "mq1".
                String nodeName = remoteFactory.nodeName;
                final int nodeNameIndex = nodeName.indexOf('.');
                if (nodeNameIndex >= 0) {
                    nodeName = nodeName.substring(0, nodeNameIndex);
                }

                // Local host names are compared after lowercasing the node name with Locale.US, so
                // this check does not depend on the default locale.
                if (hostNames.contains(nodeName.toLowerCase(Locale.US))) {
                    // With localQueueOnly, the first local match is returned at once and every
                    // other entry is ignored.
                    if (localQueueOnly) {
                        TRACER.trace("Local queue manager instance found for domain : {0} Host : {1}", domain,
                                nodeName);

                        // returned immediately as the only option
                        return Collections.<QueueFactory> singletonList(remoteFactory).iterator();
                    }
                    // remembered to be placed first in the result
                    localQueueFactory = remoteFactory;
                } else if (!localQueueOnly) {
                    // for remote results, only add when required
                    remoteInstances.add(factory);
                }
            } else if (!localQueueOnly) {
                // dead QueueFactory objects get added
                remoteInstances.add(factory);
            }
        }

        // Reaching this point with localQueueOnly set means no entry matched a local host name.
        if (localQueueOnly) {
            throw new QueueFactoryResolverException("No local queue manager found for domain : " + domain);
        }

        TRACER.trace("Returning remote queue manager instances for domain : {0}", domain);
        // the local instance always comes first
        if (localQueueFactory != null) {
            // Only the last local match is kept; it is moved to the front, and the remaining
            // entries keep their registry order.
            remoteInstances.addFirst(localQueueFactory);
        }

        // returns the list of other hosts
        return Collections.unmodifiableList(remoteInstances).iterator();
    }

    /**
     * An Iterator which resolves queue factories.
     */
    private static final class RemoteQueueFactoryIterator implements Iterator<QueueFactory> {
        private final EnterpriseDomain domain;
        private final Iterator<ResourceEntry> iterator;

        /**
         * Creates a new RemoteQueueFactoryIterator for the given domain and resource.
         * 
         * @param domain the EnterpriseDomain; must not be <code>null</code>. The name of the domain will be used to
         * resolve hosts, if necessary. The entire instance may be used for connecting to the domain/queues.
         * @param resource the host:port list for the domain; must not be <code>null</code>.
         */
        RemoteQueueFactoryIterator(final EnterpriseDomain domain, final Resource resource) {
            // The domain is not checked here because both callers already reject a null domain.
            assert resource != null;

            this.domain = domain;
            this.iterator = resource.iterator();
        }

        // javadocs are inherited from the interface
        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        // javadocs are inherited from the interface
        @Override
        public QueueFactory next() {
            final ResourceEntry entry = iterator.next();
            try {
                final InetSocketAddress addr = entry.toInetSocketAddress();

                if (addr == null) {
                    // An entry that yields no address becomes a DeadQueueFactory, so it keeps its
                    // place in the list and fails only when used.
                    return new DeadQueueFactory(new UnknownHostException("Target node=" + entry.getTarget()));
                }

                // A resolved address is expected here, so the RemoteQueueFactory can connect
                // without another lookup.
                assert !addr.isUnresolved();

                return new RemoteQueueFactory(this.domain, addr);
            } catch (UnknownHostException uhe) {
                // Unresolved hosts are logged and then kept in the list as dead entries rather
                // than aborting the whole iteration.
                LOGGER.log(WebsphereQueueFactoryResolver.class.getName() + ".log.unresolved_host", uhe, domain);

                return new DeadQueueFactory(uhe);
            }
        }

        // javadocs are inherited from the interface
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove is not supported.");
        }
    }

    /**
     * QueueFactory which simply throws an exception for any methods invoked.
     */
    private static final class DeadQueueFactory implements QueueFactory {
        private final UnknownHostException cause;

        /**
         * Create a new DeadQueueFactory with the given <code>cause</code> to be thrown whenever any method is invoked.
         * 
         * @param cause the initial exception
         */
        DeadQueueFactory(final UnknownHostException cause) {
            this.cause = cause;
        }

        // javadocs are inherited from the interface
        @Override
        public QueueConnectionFactory getQueueConnectionFactory() throws JMSException {
            // Every JMS accessor fails in the same way, carrying the host lookup failure both as
            // the cause and as the JMS linked exception.
            final JMSException result = new JMSNotSupportedException("Not supported because of unknown host.");
            result.initCause(cause);
            result.setLinkedException(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public Queue getReplyQueue(final String service, final ExchangePattern pattern) throws JMSException {
            final JMSException result = new JMSNotSupportedException("Not supported because of unknown host.");
            result.initCause(cause);
            result.setLinkedException(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public Queue getReplyQueueFromDestination(final String queueName, final ExchangePattern pattern)
                throws JMSException {
            final JMSException result = new JMSNotSupportedException("Not supported because of unknown host.");
            result.initCause(cause);
            result.setLinkedException(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public Queue getRequestQueue(final String service, final ExchangePattern pattern) throws JMSException {
            final JMSException result = new JMSNotSupportedException("Not supported because of unknown host.");
            result.initCause(cause);
            result.setLinkedException(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public void backout(final BytesMessage message, final Queue inputQueue) {
            // Methods that cannot throw JMSException use UnsupportedOperationException, still
            // chained to the lookup failure.
            final UnsupportedOperationException result = new UnsupportedOperationException(
                    "backout is not supported because of unknown host.");
            result.initCause(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public void createPhysicalQueue(final Queue queue) {
            final UnsupportedOperationException result = new UnsupportedOperationException(
                    "createPhysicalQueue is not supported because of unknown host.");
            result.initCause(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public Queue getQueue(final String service, final QueueRole role, final ExchangePattern pattern,
                final QueueSession session) throws JMSException {
            final JMSException result = new JMSException("getQueue is not supported because of unknown host.");
            result.initCause(cause);
            result.setLinkedException(cause);

            throw result;
        }

        // javadocs are inherited from the interface
        @Override
        public Queue getQueue(final String service, final QueueRole role, final ExchangePattern pattern,
                final QueueSession session, final boolean ensurePhysicalQueue) throws JMSException {
            // ensurePhysicalQueue has no effect here; this overload throws exactly as the
            // four-argument version does.
            return getQueue(service, role, pattern, session);
        }
    }
}
