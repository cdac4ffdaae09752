package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.nio.ByteChannelTransceiver;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;
import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * The <code>ServiceManager</code> is a {@link ServiceManagerProtocolHandler CMB protocol handler}
 * that performs CMB defined service connection control messages (specifically a service's
 * <code>INITCONNECT</code> and <code>ENDCONNECT</code> messages).
 */
final class ServiceManager implements ServiceManagerProtocolHandler {
    /**
     * The logger for this class.
     */
    static final Logger logger = LoggerManager.getManager().getLogger(ServiceManager.class);

    /**
     * The tracer for this class.
     */
    static final Tracer tracer = TracerManager.getManager().getTracer(ServiceManager.class);

    /**
     * The CMB configuration for this manager.
     */
    private final BusConfiguration configuration;
    
    /**
     * Construct a new instance of this class.
     * @param configuration The CMB configuration for this protocol.
     */
    ServiceManager(BusConfiguration configuration) {
        if(configuration==null) throw new NullPointerException("configuration is null");
        this.configuration = configuration.copy();
    }

    public ChannelInfo initConnect(ByteChannel manager, ServiceKey serviceKey) throws IOException {
        // Both arguments are checked before any bytes are written to the manager channel.
        if(manager==null || serviceKey==null) throw new NullPointerException();
        
        //Send an 'Init Connect' message to the broker and receive a 'Init Connect Response'.
        WritableByteChannelTransmitter.Delegate transmitterDelegate = new InitConnectTransmitterDelegate(serviceKey, getConfiguredExposureLevel());
        ReadableByteChannelReceiver.Delegate receiverDelegate = new InitConnectReceiverDelegate(serviceKey, getConfiguredPacketSize(), getConfiguredCompression(), getConfiguredExposureLevel());
        ByteChannelTransceiver transceiver = new ByteChannelTransceiver(manager, transmitterDelegate, receiverDelegate);
        // The receiver delegate stores its result and returns it from translate, so the result
        // cast to ChannelInfo here comes from that delegate.
        ChannelInfo ci = (ChannelInfo) transceiver.transceive();
        return ci;
    }

    public void endConnect(ByteChannel manager, ChannelInfo info) throws IOException {
        if(manager==null || info==null) throw new NullPointerException();
        
        //Send an 'End Connect' message to the broker.
        WritableByteChannelTransmitter.Delegate delegate = new EndConnectTransmitterDelegate(info);
        WritableByteChannelTransmitter transmitter = new WritableByteChannelTransmitter(manager, delegate);
        transmitter.transmit();
    }
    
    /**
     * Retrieve the CMB configuration for this manager.
     * @return The configuration. Will not be <code>null</code>.
     */
    BusConfiguration getConfiguration() {
        return configuration.copy();
    }

    /**
     * Retrieve the default exposure level for this manager.
     * @return The exposure level requested in this protocol.
     */
    ExposureLevel getConfiguredExposureLevel() {
        return configuration.getExposureLevel();
    }

    /**
     * Retrieve the default packet size for this manager.
     * @return The packet size requested in this protocol.
     */
    int getConfiguredPacketSize() {
        return configuration.getPacketSize();
    }

    /**
     * Retrieve the default compression setting for this manager.
     * @return <code>true</code> if compression is enabled by default; <code>false</code> otherwise.
     */
    boolean getConfiguredCompression() {
        return configuration.isCompressionEnabled();
    }

    /**
     * The <code>InitConnectTransmitterDelegate</code> is
     * a {@link WritableByteChannelTransmitter.Delegate delegate}
     * used to send an "Init Connect" message to a broker.
     */
    private static final class InitConnectTransmitterDelegate implements WritableByteChannelTransmitter.Delegate {
        /**
         * The size of an init connect request.
         */
        private static final int SIZEOF_INIT_CONNECT_REQUEST = 226;
        
        /**
         * The target service key.
         */
        private final ServiceKey service;
        
        /**
         * The exposure level for the request.
         */
        private final ExposureLevel level;

        /**
         * Construct a new instance of this class.
         * @param serviceKey The target service key. Must not be <code>null</code>.
         * @param level The exposure level for the request. Must not be <code>null</code>.
         */
        public InitConnectTransmitterDelegate(ServiceKey serviceKey, ExposureLevel level) {
            assert serviceKey!=null;
            assert level!=null;
            this.service = serviceKey;
            this.level = level;
        }

        // (Inherit Javadoc).
        @Override
        public ByteBuffer initial() throws IOException {
            // The whole 226-byte request is allocated at once; prepare must fill it exactly. The
            // fixed fields after the marker, version and init-connection bytes take 128 + 1 + 10 +
            // 1 + the connect-info version + 10 + 62 bytes.
            return ByteBuffer.allocate(SIZEOF_INIT_CONNECT_REQUEST);
        }

        // (Inherit Javadoc).
        @Override
        public ByteBuffer prepare(ByteBuffer buffer) throws IOException {
            buffer.put(BusAssistant.BYTES_TCP_MARKER);
            buffer.put(BusAssistant.BYTES_VERSION_2_1);
            // Any level other than HIGH or MEDIUM, including null, is sent as LOW; the constructor
            // asserts non-null only when assertions are enabled.
            if(level==ExposureLevel.HIGH) {
                buffer.put(BusAssistant.BYTES_SM_INIT_CONNECTION_HIGH);
            }
            else if(level==ExposureLevel.MEDIUM) {
                buffer.put(BusAssistant.BYTES_SM_INIT_CONNECTION_MEDIUM);
            }
            else {
                buffer.put(BusAssistant.BYTES_SM_INIT_CONNECTION_LOW);
            }
            // The binding is padded with spaces to a fixed 128-byte field.
            BusAssistant.putAndAppendSpaces(buffer, service.getBinding(), 128);
            buffer.put((byte) 'H');
            BusAssistant.putNulls(buffer, 10);
            buffer.put((byte) 'N');
            buffer.put(BusAssistant.BYTES_CONNECT_INFO_VERSION_1_0);
            BusAssistant.putAndPrependZeroes(buffer, "5", 10);
            BusAssistant.putNulls(buffer, 62);
            // Returning null presumably ends the transmission after this single buffer.
            return null;
        }
    }
    
    /**
     * The <code>InitConnectReceiverDelegate</code> is
     * a {@link ReadableByteChannelReceiver.Delegate delegate}
     * used to receive an "Init Connect Response" message from a broker
     * in response to an {@link InitConnectTransmitterDelegate} message.
     */
    private static final class InitConnectReceiverDelegate implements ReadableByteChannelReceiver.Delegate {
        /**
         * The size of an InitConnectResponse message.
         */
        private static final int SIZEOF_INIT_CONNECT_RESPONSE = 43;
        
        /**
         * The start position of the channel ID.
         */
        private static final int POS_CHANNEL_ID = 0;

        /**
         * The start position of the service ID.
         */
        private static final int POS_SERVICE_ID = 10;
        
        /**
         * The start position of the IP address.
         */
        private static final int POS_IP_ADDRESS = 20;

        /**
         * The start position of the port number.
         */
        private static final int POS_PORT = 35;

        /**
         * The start position of the flags.
         */
        private static final int POS_FLAGS = 40;

        /**
         * The size of the channel ID.
         */
        private static final int SIZEOF_CHANNEL_ID = 10;

        /**
         * The size of the service ID.
         */
        private static final int SIZEOF_SERVICE_ID = 10;

        /**
         * The size of the IP address.
         */
        private static final int SIZEOF_IP_ADDRESS = 15;

        /**
         * The size of the port number.
         */
        private static final int SIZEOF_PORT = 5;
        
        /**
         * The size of the flags.
         */
        private static final int SIZEOF_FLAGS = 3;
        
        /**
         * The identifying byte for the stateless mode.
         */
        private static final byte BYTE_MODE_STATLESS = (byte) 'Y';

        /**
         * The identifying byte for the check-sum mode.
         */
        private static final byte BYTE_CHECKSUM_ENABLED = (byte) 'Y';

        /**
         * The connection status for a connection that has been rejected.
         */
        private static final byte BYTE_CONNECTION_STATUS_REJECTED = 'R';
        
        /**
         * The expected connection status for an accepted connection.
         */
        private static final byte BYTE_CONNECTION_STATUS_NETWORK = 'N';
        
        /**
         * The target service key.
         */
        private final ServiceKey service;
        
        /**
         * The packet size in the request.
         */
        private final int packetSize;

        /**
         * The compression enabled setting in the request.
         */
        private final boolean isCompressionEnabled;

        /**
         * The exposure level in the request.
         */
        private final ExposureLevel exposureLevel;
        
        /**
         * The channel info result from the remote broker.
         */
        private ChannelInfo result;
        
        /**
         * Construct a new instance of this class.
         * @param serviceKey The target service key. Must not be <code>null</code>.
         * @param packetSize The packet size requested.
         * @param isCompressionEnabled Whether compression is enabled or not.
         * @param exposureLevel The expected exposure level.
         */
        public InitConnectReceiverDelegate(ServiceKey serviceKey, int packetSize, boolean isCompressionEnabled, ExposureLevel exposureLevel) {
            assert serviceKey!=null;
            this.service = serviceKey;
            this.packetSize = packetSize;
            this.isCompressionEnabled = isCompressionEnabled;
            this.exposureLevel = exposureLevel;
        }

        // (Inherit Javadoc).
        @Override
        public ByteBuffer initial() throws IOException {
            return ByteBuffer.allocate(SIZEOF_INIT_CONNECT_RESPONSE);
        }
        
        // (Inherit Javadoc).
        @Override
        public ByteBuffer process(ByteBuffer buffer) throws IOException {
            //Check flags for connection status.
            byte[] flags = new byte[SIZEOF_FLAGS];
            // Flags are read first, so a rejected connection fails before any other field is
            // parsed.
            buffer.position(POS_FLAGS);
            buffer.get(flags);
            // Only 'R' is treated as a rejection. Any status other than 'N' is traced, when
            // tracing is on, and then accepted.
            if(flags[2]==BYTE_CONNECTION_STATUS_REJECTED) {
                //The connection was rejected.
                throw new ConnectionRefusedException(service);
            }
            else if(flags[2]!=BYTE_CONNECTION_STATUS_NETWORK && tracer.isEnabled()) {
                tracer.trace("Unexpected connection status: 0x{0}. The status will be assumed to be valid", Integer.toHexString(flags[2] & 0xFF));
            }
            
            //Extract the channel ID.
            buffer.position(POS_CHANNEL_ID);
            // Fields are read by absolute position, so the order of extraction does not matter.
            // The layout is: channel ID at 0–9, service ID at 10–19, IP at 20–34, port at 35–39,
            // flags at 40–42, 43 bytes in total.
            int channelId = BusAssistant.extractIntFromString(buffer, SIZEOF_CHANNEL_ID);
            
            //Extract the service ID from the buffer as an ASCII string.
            buffer.position(POS_SERVICE_ID);
            int serviceId = BusAssistant.extractIntFromString(buffer, SIZEOF_SERVICE_ID);
            
            //Extract the IP address from the buffer as an ASCII string.
            byte[] ipAddressBytes = new byte[SIZEOF_IP_ADDRESS];
            buffer.position(POS_IP_ADDRESS);
            buffer.get(ipAddressBytes);
            // The IP field is a fixed 15 characters, so trailing padding is trimmed before lookup.
            String ipAddress = BusAssistant.toString(ipAddressBytes).trim();
            
            //Extract the port number from the buffer as an ASCII string.
            buffer.position(POS_PORT);
            int port = BusAssistant.extractUShortFromString(buffer, SIZEOF_PORT);
            
            //Parse the address information.
            SocketAddress socketAddress;
            try {
                // getByName may perform a DNS lookup when the text is not a literal address. A
                // failure is logged with the service and address, then rethrown.
                socketAddress = new InetSocketAddress(InetAddress.getByName(ipAddress), port);
            }
            catch(UnknownHostException uhe) {
                logger.log("com.ixravio.system.enterprise.messaging.internal.transport.bus_service_host_unknown", uhe, new Object[] {service, ipAddress});
                throw uhe;
            }
            
            //We'll assume success here and create a new channel info
            //instance to represent the result.
            boolean crcFlag = (flags[0]==BYTE_CHECKSUM_ENABLED);
            
            ChannelInfo.Mode mode;
            if(flags[1]==BYTE_MODE_STATLESS) {
                mode = ChannelInfo.Mode.STATELESS;
            } else {
                mode = ChannelInfo.Mode.STATEFUL;
            }
            
            // The packet size, compression and exposure level are the values this side requested,
            // not values read from the response.
            this.result = new ChannelInfo(channelId, service, serviceId, socketAddress, mode, crcFlag, packetSize, isCompressionEnabled, exposureLevel);
            
            return null;
        }

        // (Inherit Javadoc).
        @Override
        public Object translate() throws IOException {
            return result;
        }
    }
    
    /**
     * The <code>EndConnectTransmitterDelegate</code> is
     * a {@link WritableByteChannelTransmitter.Delegate delegate}
     * used to send an "End Connect" message to a broker.
     */
    private static final class EndConnectTransmitterDelegate implements WritableByteChannelTransmitter.Delegate {
        /**
         * The size of an end connect message.
         */
        private static final int SIZEOF_END_CONNECT_REQUEST = 226;
        
        /**
         * The connection to terminate.
         */
        private final ChannelInfo channelInfo;

        /**
         * Construct a new instance of this class.
         * @param channelInfo the connection to terminate.
         */
        public EndConnectTransmitterDelegate(ChannelInfo channelInfo) {
            this.channelInfo = channelInfo;
        }

        // (Inherit Javadoc).
        @Override
        public ByteBuffer initial() throws IOException {
            return ByteBuffer.allocate(SIZEOF_END_CONNECT_REQUEST);
        }

        // (Inherit Javadoc).
        @Override
        public ByteBuffer prepare(ByteBuffer buffer) throws IOException {
            buffer.put(BusAssistant.BYTES_TCP_MARKER);
            buffer.put(BusAssistant.BYTES_VERSION_2_1);
            buffer.put(BusAssistant.BYTES_SM_END_CONNECTION);
            // The service ID fills a 10-character field and half the channel ID fills a
            // 5-character field. For example, channel ID 42 is written as 21. The integer division
            // drops the remainder.
            BusAssistant.putLongAsString(buffer, channelInfo.getServiceId(), 10);
            BusAssistant.putLongAsString(buffer, channelInfo.getChannelId()/2L, 5);
            // 199 null bytes pad the message to the full 226-byte size.
            BusAssistant.putNulls(buffer, 199);
            return null;
        }
    }
}
