package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.net.SocketAddress;

/**
 * This represents all the information needed to build a channel. This is used by {@link BusRegistrar}s to transport the
 * information needed to create the {@link BusRegistration}.
 *
 */
final class ChannelInfo {
    private long channelId;
    private long serviceId;
    private ServiceKey service;
    private boolean crcEnabled;
    private SocketAddress socketAddress;
    private Mode mode;
    private boolean isCompressionEnabled;
    private int packetSize;
    private final ExposureLevel exposureLevel;

    /**
     * Enum-like type for the connection mode.
     */
    static final class Mode {

        public static final Mode STATEFUL = new Mode(0, "STATEFUL");

        public static final Mode STATELESS = new Mode(1, "STATELESS");

        private final int connection;

        private final String value;

        private Mode(int mode, String value) {
            this.connection = mode;
            this.value = value;
        }

        public int getEnum() {
            return this.connection;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.getValue();
        }
    }

    /**
     * Constructor for the {@code ChannelInfo} class. It sets all the fields.
     *
     * @param channelId
     *            the channel id of for the connection
     * @param serviceKey
     *            the service key
     * @param serviceId
     *            the service id
     * @param socketAddress
     *            the socket address of the service
     * @param mode
     *            whether the channel is stateful or stateless
     * @param crcEnabled
     *            whether CRC is enabled
     * @param packetSize
     *            the size of the bus packet
     * @param isCompressionEnabled
     *            whether compression is enabled
     * @param exposureLevel
     *            the exposure Level for new ports
     */
    public ChannelInfo(final long channelId, final ServiceKey serviceKey, final long serviceId,
            final SocketAddress socketAddress, final Mode mode, final boolean crcEnabled, final int packetSize,
            final boolean isCompressionEnabled, final ExposureLevel exposureLevel) {
        this.channelId = channelId;
        this.service = serviceKey;
        this.serviceId = serviceId;
        this.socketAddress = socketAddress;
        this.mode = mode;
        this.crcEnabled = crcEnabled;
        this.packetSize = packetSize;
        this.isCompressionEnabled = isCompressionEnabled;
        this.exposureLevel = exposureLevel;
    }

    /**
     * Gets the channel id.
     *
     * @return the bus channel id
     */
    public long getChannelId() {
        return this.channelId;
    }

    /**
     * Gets the service id.
     *
     * @return the bus service id
     */
    public long getServiceId() {
        return this.serviceId;
    }

    /**
     * Gets if CRC is enabled.
     *
     * @return whether CRC is enabled
     */
    public boolean isCrcEnabled() {
        return this.crcEnabled;
    }

    /**
     * Gets whether the channel is stateful or stateless.
     *
     * @return the channel mode
     */
    public Mode getMode() {
        return this.mode;
    }

    /**
     * Gets the service key that is being used in the ChannelInfo.
     *
     * @return the service key
     */
    public ServiceKey getService() {
        return this.service;
    }

    /**
     * Gets the socket address that is being used in the ChannelInfo.
     *
     * @return the socket address
     */
    public SocketAddress getSocketAddress() {
        return this.socketAddress;
    }

    /**
     * Gets the bus packet size.
     *
     * @return the packet size
     */
    public int getPacketSize() {
        return this.packetSize;
    }

    /**
     * Gets if compression is enabled.
     *
     * @return whether compression is enabled
     */
    public boolean isCompressionEnabled() {
        return this.isCompressionEnabled;
    }

    /**
     * Gets the {@link ExposureLevel} configured for ports produced from this channel.
     *
     * @return exposureLevel that is configured for the port
     */
    public ExposureLevel getExposureLevel() {
        return this.exposureLevel;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(service);
        builder.append("(");
        builder.append(serviceId);
        builder.append(":");
        builder.append(channelId);
        builder.append(")");

        builder.append("; ");
        builder.append("address=");
        builder.append(socketAddress);

        builder.append("; ");
        builder.append("mode=");
        builder.append(mode);

        builder.append("; ");
        builder.append("exposure=");
        builder.append(exposureLevel);

        builder.append("; ");
        builder.append("compression=");
        builder.append(isCompressionEnabled);
        builder.append("" + crcEnabled);

        builder.append("; ");
        builder.append("packetSize=");
        builder.append(packetSize);

        return builder.toString();
    }
}
