package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.internal.resource.Resource;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceEntry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingCounters;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.ByteChannel;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

/**
 * A locally shared {@link BusRegistrar} for managers and a local TCP/IP {@link com.ixravio.system.enterprise.messaging.internal.transport.bus
 * bus} transport.
 * This class manages the connections to the registered service managers.
 */
final class ServiceManagerRegistrar implements BusRegistrar
{
    /**
     * Static logging instance.
     */
    static final Logger logger = LoggerManager.getManager().getLogger(ServiceManagerRegistrar.class);
    /**
     * Static tracing instance.
     */
    static final Tracer tracer = TracerManager.getManager().getTracer(ServiceManagerRegistrar.class);
    /**
     * The current service manager connection count.
     */
    static final Counter currentConnectionCount = MessagingCounters.newCounter("bus.manager.connections");
    /**
     * The total service manager connection count.
     */
    static final Counter totalConnectionCount = MessagingCounters.newCounter("bus.manager.connections.total");
    private final BusConfiguration configuration;
    private final ResourceRegistry resourceRegistry;
    private final ResourceEntryChooser resourceEntryChooser = new ResourceEntryChooser();
    private final ByteChannelFactory managerByteChannelFactory;
    private final ServiceManagerProtocolHandler managerProtocol;
    private final HashMap<InetSocketAddress, SharedConnection> connectionsBySocketAddress;

    /**
     * Constructs a registrar.
     * @param configuration the bus configuration
     * @throws NullPointerException if {@code configuration} is {@code null}
     */
    ServiceManagerRegistrar(final BusConfiguration configuration)
    {
        this(configuration, null, null, null);
    }

    /**
     * Constructs a registrar.
     * @param configuration the bus configuration
     * @param managerProtocol the optional service manager protocol handler
     * @param resourceRegistry the optional resource registry
     * @param byteChannelFactory the optional factory for constructing byte channels for managers
     * @throws NullPointerException if {@code configuration} is {@code null}
     */
    ServiceManagerRegistrar(final BusConfiguration configuration, final ServiceManagerProtocolHandler managerProtocol,
                            final ResourceRegistry resourceRegistry, final ByteChannelFactory byteChannelFactory)
    {
        // Sanity checks

        if(configuration == null)
        {
            throw new NullPointerException("configuration is null");
        }

        // Internalize

        this.connectionsBySocketAddress = new HashMap<>();
        this.configuration = configuration.copy();
        this.managerProtocol = managerProtocol != null ? managerProtocol : new ServiceManager(configuration.copy());
        this.managerByteChannelFactory = byteChannelFactory != null ? byteChannelFactory : new SocketByteChannelFactory();
        this.resourceRegistry = resourceRegistry != null ? resourceRegistry : ResourceRegistry.getInstance();
    }

    public BusRegistration requestBusRegistration(final ServiceKey serviceKey)
        throws IOException
    {
        // Sanity checks

        if(serviceKey == null)
        {
            throw new NullPointerException("null serviceKey");
        }

        // Find service managers for the domain.

        final Resource managers;

        try
        {
            managers = resourceRegistry.getServiceManager(serviceKey.getDomain().getCanonicalName());
        }
        catch(final ResourceRegistryException rre)
        {
            throw (IOException)new IOException("Error while locating service managers for " + serviceKey + ": " + rre).initCause(rre);
        }

        // Prepare to iterate

        final Iterator<ResourceEntry> managerIterator = resourceEntryChooser.resourceEntryIterator(managers);

        if(!managerIterator.hasNext())
        {
            throw new IOException("Unable to locate any Service Manager resources");
        }

        // Iterate entries until a connection has been established and InitConnect successfully processed.

        IOException lastError;

        do
        {
            final ResourceEntry entry = managerIterator.next();

            // Attempt to connect to the service manager

            InetSocketAddress address = null;
            boolean success = false;

            try
            {
                address = entry.toInetSocketAddress();

                final BusRegistration registration =
                    requestServiceManagerRegistration(serviceKey, address);

                success = true;

                return registration;
            }
            catch(final IOException ioe)
            {
                // Get object for logging

                final Object logAddress = address != null ? address : entry.getTarget() + ":" + entry.getPort();

                if(managerIterator.hasNext())
                {
                    logger.log("com.ixravio.system.enterprise.messaging.internal.transport.bus_init_connect_failure",
                               ioe, new Object[]{serviceKey, logAddress});

                    lastError = ioe;
                }
                else
                {
                    // Last service manager; logged as the final failure and thrown after the loop.

                    logger.log("com.ixravio.system.enterprise.messaging.internal.transport.bus_init_connect_last_failure",
                               ioe, new Object[]{serviceKey, logAddress});

                    lastError = ioe;
                }
            }
            finally
            {
                // Mark the entry as avoided if the attempt failed, otherwise clear the mark.

                resourceEntryChooser.setAvoided(entry, !success);
            }
        }
        while(managerIterator.hasNext());

        throw lastError;
    }

    /**
     * Establishes a service manager registration for the given service key at the
     * given service manager address.
     * First tries an existing connection if any, then creates a new one.
     * If the shared connection fails on {@code InitConnect}, the attempt is
     * retried once with a new private connection.
     * @param serviceKey the service key
     * @param isa the non-{@code null} and resolved service manager address
     * @return the service manager registration
     * @throws IOException if the address is unresolved, or if a failure occurs while
     *                     establishing the byte channel or invoking {@code InitConnect}
     *                     on the private connection.
     */
    private ServiceManagerRegistration requestServiceManagerRegistration(final ServiceKey serviceKey,
                                                                         final InetSocketAddress isa)
        throws IOException
    {
        // Sanity check the isa

        if(isa.isUnresolved())
        {
            throw new UnknownHostException("Unresolved address: " + isa);
        }

        // Find else create the shared connection for the given address

        SharedConnection connection;

        synchronized(connectionsBySocketAddress)
        {
            connection = connectionsBySocketAddress.get(isa);

            if(connection == null)
            {
                connectionsBySocketAddress.put(isa, connection = new SharedConnection(this, isa));
            }
        }

        // Connect and init connect with a synchronized connection

        synchronized(connection)
        {
            connection.addReference(); // Count current thread

            boolean success = false; // Assume failure

            try
            {
                final ChannelInfo info = connection.initConnect(serviceKey);

                final ServiceManagerRegistration registration =
                    new ServiceManagerRegistration(connection, info);

                success = true; // Signal success

                return registration;
            }
            catch(final IOException ioe)
            {
                // For now, trace.  Will retry with a private connection next.

                if(tracer.isEnabled())
                {
                    tracer.trace("InitConnect failed for the shared service manager connection.  " +
                                 "Will retry with a private connection.  Service={0}; SM Address={1}",
                                 ioe, new Object[]{serviceKey, isa});
                }
            }
            finally
            {
                if(!success)
                {
                    // Remove the connection from the map unless another connection was stored,
                    // then release the reference to the shared connection.

                    synchronized(connectionsBySocketAddress)
                    {
                        if(connectionsBySocketAddress.get(isa) == connection)
                        {
                            connectionsBySocketAddress.remove(isa);
                        }
                    }

                    // Release

                    connection.release();
                }
            }
        }

        // Something went wrong!  Prepare to retry, w/private connection.

        // If we fail, don't try to retry anymore.

        connection = new SharedConnection(this, isa); // Non-shared, dedicated connection

        synchronized(connection)
        {
            connection.addReference(); // Count current thread

            boolean success = false; // Assume failure

            try
            {
                final ChannelInfo info = connection.initConnect(serviceKey);

                final ServiceManagerRegistration registration =
                    new ServiceManagerRegistration(connection, info);

                // Add the new connection.  It may happen that there
                // is already an entry in the map by this point; it does
                // not matter.

                synchronized(connectionsBySocketAddress)
                {
                    if(!connectionsBySocketAddress.containsKey(isa))
                    {
                        connectionsBySocketAddress.put(isa, connection);
                    }

                    success = true; // Signal success

                    return registration;
                }
            }
            finally
            {
                if(!success)
                {
                    connection.release();
                }
            }
        }
    }

    /**
     * Removes the association between a socket address and a shared connection.
     * @param connection the connection to remove
     */
    void removeFromConnectionMap(final SharedConnection connection)
    {
        final InetSocketAddress key = connection.getAddress();

        synchronized(connectionsBySocketAddress)
        {
            if(connectionsBySocketAddress.get(key) == connection)
            {
                connectionsBySocketAddress.remove(key);
            }
        }
    }

    /**
     * Opens a byte channel to the service manager at the given socket address.
     * @param address the non-{@code null} socket address
     * @return the open byte channel
     * @throws NullPointerException if {@code address} is {@code null}
     * @throws IOException if a failure occurs while opening the byte channel
     * @see ByteChannelFactory#openByteChannel(java.net.SocketAddress)
     */
    ByteChannel openByteChannel(final InetSocketAddress address)
        throws IOException
    {
        final ByteChannel channel = managerByteChannelFactory.openByteChannel(address);

        // Increment counters

        currentConnectionCount.increment();
        totalConnectionCount.increment();

        return channel;
    }

    /**
     * Closes an open byte channel to a service manager.  Errors are not propagated.
     * @param channel the byte channel to close
     */
    void closeByteChannel(final ByteChannel channel)
    {
        try
        {
            IOUtils.closeQuietly(channel);
        }
        finally
        {
            // Decrement counters

            currentConnectionCount.decrement();
        }
    }

    /**
     * Performs an {@code initConnect} on the given byte channel.
     * @param managerByteChannel the non-{@code null} byte channel to the service manager
     * @param serviceKey the non-{@code null} service key to register
     * @return the channel information returned by the service manager
     * @throws IOException if a failure occurs while invoking {@code InitConnect}
     */
    ChannelInfo initConnect(final ByteChannel managerByteChannel, final ServiceKey serviceKey)
        throws IOException
    {
        return managerProtocol.initConnect(managerByteChannel, serviceKey);
    }

    /**
     * Performs an {@code endConnect} on the given byte channel.
     * @param managerByteChannel the non-{@code null} byte channel to the service manager
     * @param info the non-{@code null} channel information
     * @throws IOException if a failure occurs while invoking {@code EndConnect}
     */
    void endConnect(final ByteChannel managerByteChannel, final ChannelInfo info)
        throws IOException
    {
        managerProtocol.endConnect(managerByteChannel, info);
    }

    /**
     * Returns the configuration.
     * @return the non-{@code null} configuration
     */
    BusConfiguration getConfiguration()
    {
        return configuration.copy();
    }

    /**
     * Returns the byte channel factory.
     * @return the non-{@code null} byte channel factory
     */
    ByteChannelFactory getByteChannelFactory()
    {
        return managerByteChannelFactory;
    }

    /**
     * Returns the service manager protocol handler.
     * @return the non-{@code null} service manager protocol handler
     */
    ServiceManagerProtocolHandler getProtocolHandler()
    {
        return managerProtocol;
    }

    /**
     * Returns the resource entry chooser.
     * @return the non-{@code null} resource entry chooser
     */
    ResourceEntryChooser getResourceEntryChooser()
    {
        return resourceEntryChooser;
    }

    /**
     * Returns the resource registry
     * @return the non-{@code null} resource registry
     */
    ResourceRegistry getResourceRegistry()
    {
        return resourceRegistry;
    }

    /**
     * A {@code BusRegistration} representing a single service's registration to a service manager.
     */
    private static final class ServiceManagerRegistration implements BusRegistration
    {
        private SharedConnection sharedConnection;
        private final ChannelInfo info;

        /**
         * Constructor.
         * @param sharedConnection the initiating connection.
         * @param info             the resulting channel information returned by the service manager.
         */
        ServiceManagerRegistration(final SharedConnection sharedConnection, final ChannelInfo info)
        {
            this.sharedConnection = sharedConnection;
            this.info = info;
        }

        public ChannelInfo getChannelInformation()
        {
            return info;
        }

        public void cancelRegistration()
        {
            SharedConnection connection;

            synchronized(this)
            {
                // Snatch the connection

                connection = sharedConnection;

                // Prevent future clients from proceeding

                sharedConnection = null;
            }

            // We only consider this an attempt to end the connection if we have a connection.
            // If we don't, we don't care.

            if(connection != null)
            {
                // Skip endConnect for closed connections

                synchronized(connection)
                {
                    // Release the shared connection

                    try
                    {
                        connection.endConnect(info);
                    }
                    finally
                    {
                        connection.release();
                    }
                }
            }
        }

        @Override
        protected void finalize()
            throws Throwable
        {
            try
            {
                cancelRegistration();
            }
            finally
            {
                super.finalize();
            }
        }

        @Override
        public String toString()
        {
            SharedConnection conn;

            synchronized(this)
            {
                conn = sharedConnection;
            }

            String connStr = null;

            if(conn != null)
            {
                synchronized(conn)
                {
                    connStr = conn.toString();
                }
            }

            return "sharedConnection=" + connStr + "; info=" + info;
        }
    }

    /**
     * Internal class for managing a service manager registration connection shared by multiple services.
     */
    private static class SharedConnection
    {
        private final ServiceManagerRegistrar manager;
        private final InetSocketAddress remoteAddress;
        private ByteChannel byteChannel;
        private boolean valid;
        private int referenceCount;

        /**
         * Constructor.
         * @param manager       the owning registrar (non-{@code null}).
         * @param remoteAddress the remote address (non-{@code null}).
         * @throws NullPointerException if {@code manager} or {@code remoteAddress} is {@code null}.
         */
        SharedConnection(final ServiceManagerRegistrar manager, final InetSocketAddress remoteAddress)
        {
            if(manager == null || remoteAddress == null)
            {
                throw new NullPointerException();
            }

            // internalize

            this.valid = true;
            this.manager = manager;
            this.remoteAddress = remoteAddress;
        }

        /**
         * Adds a reference to this connection.
         */
        void addReference()
        {
            ++referenceCount;
        }

        /**
         * Releases a reference.  The connection will be closed when the reference count reaches zero.
         */
        void release()
        {
            if(--referenceCount <= 0)
            {
                close();
            }
        }

        /**
         * Closes this connection.  This method can be called as many times as needed.
         */
        void close()
        {
            // Prevent future usage
            valid = false;

            // Clean map

            manager.removeFromConnectionMap(this);

            // Close the byte channel if any

            if(byteChannel != null)
            {
                try
                {
                    manager.closeByteChannel(byteChannel);

                    if(tracer.isEnabled())
                    {
                        tracer.trace("Closed service manager connection to {0}", remoteAddress);
                    }
                }
                finally
                {
                    // Never try again
                    byteChannel = null;
                }
            }
        }

        /**
         * Returns the remote address for this connection.
         * @return the non-{@code null} remote address
         */
        InetSocketAddress getAddress()
        {
            return remoteAddress;
        }

        /**
         * Performs an {@code InitConnect} with the service manager via an open channel.
         * If this method fails out, this connection will be closed.
         * @param serviceKey the non-{@code null} service key
         * @return the resulting channel information
         * @throws ConnectionClosedException if this connection is closed
         * @throws IOException               if an error occurs while performing the initialize connection
         */
        ChannelInfo initConnect(final ServiceKey serviceKey)
            throws IOException
        {
            if(!valid)
            {
                throw new ConnectionClosedException(
                            "The connection to the service manager at " + remoteAddress + " has been closed");
            }

            boolean success = false; // Assume failure

            try
            {
                // Open a byte channel if required
                if(byteChannel == null)
                {
                    byteChannel = manager.openByteChannel(remoteAddress);

                    if(tracer.isEnabled())
                    {
                        tracer.trace("Opened service manager connection to {0}", remoteAddress);
                    }
                }

                // Process the initialize connect

                final ChannelInfo ci = manager.initConnect(byteChannel, serviceKey);

                if(tracer.isEnabled())
                {
                    tracer.trace("InitConnect succeeded for {0}; ChannelInfo={1}; SM Address={2}",
                                 serviceKey, ci, remoteAddress);
                }

                success = true; // Signal success

                return ci;
            }
            finally
            {
                // Close this connection in the event of failure
                if(!success)
                {
                    close();
                }
            }
        }

        /**
         * Performs an {@code EndConnect} upon the given open channel, closing the connection
         * if the {@code EndConnect} fails.
         * <p>
         * IO errors are not thrown.  Problems with {@code EndConnect} are logged.
         * @param info the non-{@code null} channel information
         */
        void endConnect(final ChannelInfo info)
        {
            if(valid && byteChannel != null)
            {
                boolean success = false; // Assume failure

                try
                {
                    tracer.trace("Calling EndConnect for {0}; ChannelInfo={1}; SM Address={2}",
                                 info.getService(), info, remoteAddress);

                    manager.endConnect(byteChannel, info);

                    success = true; // Signal success
                }
                catch(final IOException ioe)
                {
                    // Note: The actual problem with the bus may be encountered elsewhere.
                    logger.log("com.ixravio.system.enterprise.messaging.internal.transport.bus_end_connect_failure",
                               ioe, new Object[]{info.getService(), remoteAddress});
                }
                finally
                {
                    // Close this connection in the event of failure
                    if(!success)
                    {
                        close();
                    }
                }
            }
            else
            {
                // Trace skipping.  This is not a problem.
                tracer.trace("Skipping EndConnect for {0} due to closed connection; ; ChannelInfo={1}; SM Address={2}",
                             info.getService(), info, remoteAddress);
            }
        }

        @Override
        public String toString()
        {
            return "address=" + remoteAddress + "; valid=" + valid + "; channel=" + (byteChannel != null ? "open" : "closed")
                   + "; referenceCount=" + referenceCount;
        }
    }
}
