package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingCounters;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.IOException;
import java.nio.channels.ByteChannel;

import org.apache.commons.io.IOUtils;

/**
 * The <code>RegisteredBusChannelProvider</code> class provides registered bus channels
 * for the CMB protocol.
 * <p>
 * Any service network configuration is ignored by this implementation.
 */
final class RegisteredBusChannelProvider implements BusChannelProvider {
    /**
     * The tracer for this class.
     */
    static final Tracer tracer = TracerManager.getManager().getTracer(RegisteredBusChannelProvider.class);
    
    /**
     * The logger for this class.
     */
    static final Logger logger = LoggerManager.getManager().getLogger(RegisteredBusChannelProvider.class);
    
    /**
     * The active registered bus channel connection counter.
     */
    static final Counter currentConnectionCount = MessagingCounters.newCounter("bus.connections");
    
    /**
     * The total created registered bus channel connection counter.
     */
    static final Counter totalConnectionCount = MessagingCounters.newCounter("bus.connections.total");
    
    /**
     * The CMB configuration for this provider.
     */
    private final BusConfiguration configuration;
    
    /**
     * The CMB registrar for client and service registrations.
     */
    private final BusRegistrar registrar;
    
    /**
     * The byte-channel factory for this provider.
     */
    private final ByteChannelFactory serviceByteChannelFactory;
    
    /**
     * The protocol factory for this provider.
     */
    private final ProtocolHandlerFactory protocolHandlerFactory;
    
    /**
     * Construct a new instance of this class.
     * @param configuration The CMB configuration for this provider.
     * Must not be <code>null</code>.
     * @param registrar The CMB registrar for client and service registrations.
     * Must not be <code>null</code>.
     * @throws NullPointerException If <code>configuration</code> is <code>null</code>.
     * If <code>registrar</code> is <code>null</code>.
     */
    RegisteredBusChannelProvider(BusConfiguration configuration, BusRegistrar registrar) {
        // Delegates with no protocol or byte-channel factory, so the four-argument constructor
        // installs the default protocol handler factory and socket byte-channel factory.
        this(configuration, registrar, null, null);
    }
    
    /**
     * Construct a new instance of this class.
     * @param configuration The CMB configuration for this provider.
     * Must not be <code>null</code>.
     * @param registrar The CMB registrar for client and service registrations.
     * Must not be <code>null</code>.
     * @param protocolHandlerFactory The CMB protocol factory for this provider.
     * If <code>null</code>, the {@link DefaultProtocolHandlerFactory} will be used.
     * @param byteChannelFactory The byte-channel factory for service communication for this provider.
     * If <code>null</code>, a {@link SocketByteChannelFactory} will be used for service communication.
     * @throws NullPointerException If <code>configuration</code> is <code>null</code>.
     * If <code>registrar</code> is <code>null</code>.
     */
    RegisteredBusChannelProvider(BusConfiguration configuration, BusRegistrar registrar, ProtocolHandlerFactory protocolHandlerFactory, ByteChannelFactory byteChannelFactory) {
        if(configuration==null) throw new NullPointerException("configuration is null");
        // The configuration is copied so later changes to the caller's instance do not reach this
        // provider; getConfiguration hands out a copy for the same reason.
        this.configuration = configuration.copy();
        // The configuration check runs first, so a call with both arguments null reports the
        // configuration.
        if(registrar==null) throw new NullPointerException("regisrar is null");
        this.registrar = registrar;
        // A null factory is replaced here, so the getters never return null.
        serviceByteChannelFactory = (byteChannelFactory!=null) ? byteChannelFactory : new SocketByteChannelFactory();
        this.protocolHandlerFactory = (protocolHandlerFactory!=null) ? protocolHandlerFactory : new DefaultProtocolHandlerFactory();
    }
    
    /**
     * Retrieve the CMB registrar for client and service registrations.
     * @return The registrar. Will not be <code>null</code>.
     */
    BusRegistrar getBusRegistrar() {
        return registrar;
    }

    /**
     * Retrieve the CMB configuration for this provider.
     * @return The configuration. Will not be <code>null</code>.
     */
    BusConfiguration getConfiguration() {
        // Returns a fresh copy each call, so callers cannot alter the configuration this provider
        // holds.
        return configuration.copy();
    }
    
    /**
     * Retrieve the byte-channel factory for service communication for this provider.
     * @return The byte-channel factory. Will not be <code>null</code>.
     */
    ByteChannelFactory getByteChannelFactory() {
        return serviceByteChannelFactory;
    }
    
    /**
     * Retrieve the CMB protocol factory for this provider.
     * @return The protocol factory. Will not be <code>null</code>.
     */
    ProtocolHandlerFactory getProtocolHandlerFactory() {
        return protocolHandlerFactory;
    }

    /**
     * Each call builds and opens a new channel; no channel is pooled or shared. If open fails, the
     * exception propagates and nothing is left registered or open.
     */
    public BusChannel acquireChannel(ServiceKey serviceKey) throws CmbConnectionException {
        if(serviceKey==null) throw new NullPointerException();
        ServiceManagerChannel channel = new ServiceManagerChannel(registrar, protocolHandlerFactory, serviceByteChannelFactory, serviceKey);
        channel.open();
        return channel;
    }
    
    /**
     * The <code>RegisteredBusChannel</code> implementation for service management channels.
     */
    private static class ServiceManagerChannel implements BusChannel {
        /**
         * The target service for this channel.
         */
        private final ServiceKey serviceKey;
        
        /**
         * The protocol factory for this channel.
         */
        private final ProtocolHandlerFactory protocolHandlerFactory;
        
        /**
         * The byte channel factory for this channel.
         */
        private final ByteChannelFactory byteChannelFactory;
        
        /**
         * The CMB registrar for this channel.
         */
        private final BusRegistrar registrar;

        /**
         * The active registration for this channel, or <code>null</code> if this channel is closed.
         */
        private BusRegistration registration;
        
        /**
         * The protocol handler for this channel, or <code>null</code> if this channel is closed.
         */
        private ProtocolHandler handler;
        
        /**
         * The active byte channel for this channel, or <code>null</code> if this channel is closed.
         */
        private ByteChannel byteChannel;
        
        /**
         * Construct a new instance of this class.
         * @param registrar The CMB registrar for this channel.
         * @param protocolHandlerFactory The protocol factory for this channel.
         * @param byteChannelFactory The byte channel factory for this channel.
         * @param serviceKey The target service for this channel.
         */
        ServiceManagerChannel(BusRegistrar registrar, ProtocolHandlerFactory protocolHandlerFactory, ByteChannelFactory byteChannelFactory, ServiceKey serviceKey) {
            this.serviceKey = serviceKey;
            this.protocolHandlerFactory = protocolHandlerFactory;
            this.byteChannelFactory = byteChannelFactory;
            this.registrar = registrar;
        }

        public Message receive() throws TransportException {
            // A channel is open exactly while it holds a registration, so handler and byteChannel
            // are non-null past this check.
            if(!isOpen()) throw new CmbConnectionException(serviceKey, "The channel's connection has been closed");
            try {
                return handler.receive(byteChannel).toMessage();
            } catch(IOException ioe) {
                throw new CmbReceiveException(serviceKey, ioe);
            }
        }

        /**
         * Reconnecting through close and open requests a fresh registration from the registrar and
         * opens a new byte channel. No disconnect message is sent for the old connection. If open
         * fails, the channel stays closed and later calls throw CmbConnectionException.
         */
        public void refreshChannel() throws CmbConnectionException {
            if(!isOpen()) throw new CmbConnectionException(serviceKey, "The channel's connection has been closed");
            close();
            open();
        }

        public void transmit(Message message) throws TransportException {
            if(!isOpen()) throw new CmbConnectionException(serviceKey, "The channel's connection has been closed");
            try {
                handler.transmit(byteChannel, new Payload(message));
            } catch(IOException ioe) {
                throw new CmbTransmitException(serviceKey, ioe);
            }
        }

        /**
         * Drops the connection without a disconnect message, for use when the connection is
         * already unusable.
         */
        public void invalidateChannel() {
            close();
        }

        /**
         * Sends a disconnect to the broker before closing; a failure to disconnect is logged, and
         * the channel is closed regardless.
         */
        public void releaseChannel() {
            disconnectAndClose();
        }

        /**
         * Check if this channel is open.
         * @return <code>true</code> if this channel is open; <code>false</code> otherwise.
         */
        private boolean isOpen() {
            return (registration!=null);
        }

        /**
         * Open this registered service management bus channel.
         * @throws CmbConnectionException If the broker cannot be connected.
         * @throws IllegalStateException If this channel is open.
         */
        void open() throws CmbConnectionException {
            // Opening twice would overwrite the live registration and byte channel without closing
            // them, and the connection counter would be incremented twice.
            if(isOpen()) throw new IllegalStateException("already open");
            tracer.trace("Opening RegisteredBusChannel for {0}", serviceKey);
            //Get the service's registration so we can get the location (IP address and port number)
            //and protocol of the service's broker.
            BusRegistration busRegistration;
            try {
                busRegistration = registrar.requestBusRegistration(serviceKey);
            } catch(IOException ioe) {
                throw new CmbConnectionException(serviceKey, ioe);
            }
            //Connect to the service's broker.
            //Use an exception-safe pattern, ensuring everything gets cleaned up on error.
            ByteChannel registrationByteChannel = null;
            boolean success = false;
            try {
                //Get the protocol for the broker (determined by the registration).
                ProtocolHandler registrationHandler = protocolHandlerFactory.createProtocolHandler(busRegistration.getChannelInformation());
                //Get the byte channel for the broker (determined by the registration).
                registrationByteChannel = byteChannelFactory.openByteChannel(busRegistration.getChannelInformation().getSocketAddress());
                //Send a 'connect' message to the broker.
                registrationHandler.connect(registrationByteChannel);
                //Setup this channel...
                this.registration = busRegistration;
                this.handler = registrationHandler;
                this.byteChannel = registrationByteChannel;
                
                // Counters move only on success, keeping the current count matched to the single
                // decrement in close.
                currentConnectionCount.increment();
                totalConnectionCount.increment();
                success = true;
            } catch(IOException ioe) {
                throw new CmbConnectionException(serviceKey, ioe);
            } finally {
                if(!success) {
                    try {
                        // The byte channel may still be null if openByteChannel threw;
                        // closeQuietly ignores null. The nested finally cancels the registration
                        // even if closing throws.
                        IOUtils.closeQuietly(registrationByteChannel);
                    } finally {
                        // Cancel the manager channel registration if the connect fails...
                        busRegistration.cancelRegistration();
                    }
                }
            }
        }

        /**
         * Close this registered service manager bus channel.
         */
        private void close() {
            // Makes close idempotent, so the current-connection counter is decremented once per
            // successful open.
            if(!isOpen()) return;
            if(tracer.isEnabled()) tracer.trace("Closing RegisteredBusChannel for {0}", serviceKey);
            try {
                // The nested try blocks make each later step run even if an earlier one throws.
                // The registration is cancelled if closing the byte channel fails. The fields are
                // cleared and the counter is decremented even if the cancel fails.
                try {
                    IOUtils.closeQuietly(byteChannel);
                } finally {
                    registration.cancelRegistration();
                }
            } finally {
                registration = null;
                byteChannel = null;
                handler = null;
                currentConnectionCount.decrement();
            }
        }
        
        /**
         * Perform a graceful disconnect and close this registered service manager bus channel.
         */
        private void disconnectAndClose() {
            // Returns without logging when already closed, so releasing a closed or invalidated
            // channel does nothing.
            if(!isOpen()) return;
            try {
                handler.disconnect(byteChannel);
            } catch(IOException ioe) {
                logger.log("com.ixravio.system.enterprise.messaging.internal.transport.bus_service_disconnect_error", ioe, new Object[] {serviceKey});
            } finally {
                close();
            }
        }
    }

}
