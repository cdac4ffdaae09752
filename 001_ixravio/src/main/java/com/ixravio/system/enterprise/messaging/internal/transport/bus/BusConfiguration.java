package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.registry.Registry;

/**
 * Contains configuration values pertaining to packet transmission and channel creation. Values can be set directly or
 * loaded from a {@link Registry}.
 */
class BusConfiguration implements Cloneable {
    /**
     * Value used in the registry to specify if a feature is enabled or disabled.
     */
    private static final int REGISTRY_VALUE_TRUE = 1;

    /**
     * Value used in the registry to specify if a feature is enabled or disabled.
     */
    private static final int REGISTRY_VALUE_FALSE = 0;

    /**
     * Value used in the registry to specify that the configuration setting has not been set.
     */
    private static final int REGSITRY_VALUE_UNDEFINED = -1;

    /**
     * The minimum packet size that can be used.
     */
    private static final int MIN_PACKET_SIZE = 512;

    /**
     * The default packet size (in bytes).
     */
    private static final int DEFAULT_PACKET_SIZE = 2048;

    /**
     * The default compression enabled value (compression is enabled by default).
     */
    private static final boolean DEFAULT_PACKET_COMPRESSION = true;

    /**
     * The default exposure level a new connection.
     */
    private static final ExposureLevel DEFAULT_PORT_EXPOSURE = ExposureLevel.HIGH;

    /**
     * The default value for the service connection limit.
     */
    private static final int DEFAULT_SERVICE_CONNECTION_LIMIT = 8;

    /**
     * The default value for the service idle threshold. This is the length of time (in ms) that a tbus is allowed to be
     * idle before it is disconnected.
     */
    private static final int DEFAULT_SERVICE_IDLE_THRESHOLD = 600 * 1000; // 10 minutes;

    /**
     * The registry key for the default packet size.
     */
    private static final String REGISTRY_PACKET_SIZE = "/Config/System/Enterprise/Client/Transport/Bus/Packets/Size";

    /**
     * The registry key for the packet compression flag.
     */
    private static final String REGISTRY_PACKET_COMPRESSION =
            "/Config/System/Enterprise/Client/Transport/Bus/Packets/Compressed";

    /**
     * The registry key for the exposure level for new ports.
     */
    private static final String REGISTRY_PORT_EXPOSURE =
            "/Config/System/Enterprise/Client/Transport/Bus/Ports/Exposure";

    /**
     * The registry key for the service connection limit value.
     */
    private static final String REGISTRY_SERVICE_CONNECTION_LIMIT =
            "/Config/System/Enterprise/Client/Transport/Bus/Ports/Limit";

    /**
     * The registry key for the service idle threshold value.
     */
    private static final String REGISTRY_SERVICE_IDLE_THRESHOLD =
            "/Config/System/Enterprise/Client/Transport/Bus/Ports/IdleThreshold";

    /**
     * Logger instance for this class.
     */
    private static final Logger logger = LoggerManager.getManager().getLogger(BusConfiguration.class);

    /**
     * The packet size (in bytes).
     */
    private int packetSize;

    /**
     * The exposure level for new ports.
     */
    private ExposureLevel exposureLevel;

    /**
     * Flag to turn compression on or off.
     */
    private boolean compressionEnabled;

    /**
     * The number of tbus connections to each service.
     */
    private int serviceConnectionLimit;

    /**
     * The length of time (in milliseconds) that a tbus is allowed to be idle before being disconnected.
     */
    private long serviceIdleThreshold;

    /**
     * Converts a non-positive int value to {@code -1}.
     *
     * @param x
     *            the int value to convert
     * @return the representative {@code int} value
     */
    private static int nonPositiveIntAsNegativeOne(int x) {
        return x > 0 ? x : -1;
    }

    /**
     * Converts a non-positive long value to {@code -1}.
     *
     * @param x
     *            the long value to convert
     * @return the representative {@code long} value
     */
    private static long nonPositiveLongAsNegativeOne(long x) {
        return x > 0 ? x : -1;
    }

    /**
     * Default constructor to load pre-set static defaults for key values.
     */
    private BusConfiguration() {
        setPacketSize(DEFAULT_PACKET_SIZE);
        setExposureLevel(DEFAULT_PORT_EXPOSURE);
        setCompressionEnabled(DEFAULT_PACKET_COMPRESSION);
        setServiceConnectionLimit(DEFAULT_SERVICE_CONNECTION_LIMIT);
        setServiceIdleThreshold(DEFAULT_SERVICE_IDLE_THRESHOLD);
    }

    /**
     * Gets the size of packets in bytes. If set too low (below 512 bytes) the packet size will default to 512. The
     * default value is 2048.
     *
     * @return the configured packet size
     */
    public int getPacketSize() {
        return packetSize;
    }

    /**
     * Sets a default maximum packet size in bytes.
     *
     * @param packetSize
     *            the maximum buffer size
     */
    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize < MIN_PACKET_SIZE ? MIN_PACKET_SIZE : packetSize;
    }

    /**
     * Get the {@link ExposureLevel} that is applied to new ports. The default value is {@link ExposureLevel#HIGH}.
     *
     * @return the exposure level that will be applied to new ports.
     */
    public ExposureLevel getExposureLevel() {
        return exposureLevel;
    }

    /**
     * Sets the exposure level for new ports. If {@code null} is used, then the default will be used in its place.
     *
     * @param exposureLevel
     *            the exposure level for new ports
     */
    public void setExposureLevel(ExposureLevel exposureLevel) {
        this.exposureLevel = exposureLevel == null ? DEFAULT_PORT_EXPOSURE : exposureLevel;
    }

    /**
     * @return {@code true} if SSP compression is enabled
     */
    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    /**
     * Sets the SSP compression flag value.
     *
     * @param compressionEnabled
     *            the SSP compression flag value
     */
    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    /**
     * Gets the maximum number of channels that we are limited to for each service. If the value is not set in the
     * {@code RegistryStore} then the service connection limit will default to 8.
     *
     * @return the connection limit value for each service
     */
    public int getServiceConnectionLimit() {
        return serviceConnectionLimit;
    }

    /**
     * Sets the value of the service channel connection limit. Note that a connection limit less than or equal to 0 is
     * stored as {@code -1}.
     *
     * @param serviceConnectionLimit
     *            Sets the maximum number of connections to each service
     */
    public void setServiceConnectionLimit(int serviceConnectionLimit) {
        this.serviceConnectionLimit = nonPositiveIntAsNegativeOne(serviceConnectionLimit);
    }

    /**
     * Gets the length of time that a channel may be idle before being disconnected. If the value is not set in the
     * {@code RegistryStore} then the service idle threshold will default to 600 seconds (10 minutes).
     *
     * @return the value of the service idle threshold
     */
    public long getServiceIdleThreshold() {
        return serviceIdleThreshold;
    }

    /**
     * Sets the value of the channel idle threshold. Note that an idle threshold less than or equal to 0 is stored as
     * {@code -1}.
     *
     * @param serviceIdleThreshold
     *            Sets the maximum time that a channel can be idle before disconnecting
     */
    public void setServiceIdleThreshold(long serviceIdleThreshold) {
        this.serviceIdleThreshold = nonPositiveLongAsNegativeOne(serviceIdleThreshold);
    }

    /**
     * Clones the BusConfiguration object.
     *
     * @return a copy of the BusConfiguration
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    /**
     * Creates a copy of this {@code BusConfiguration} instances.
     *
     * @return a copy of this {@code BusConfiguration}.
     */
    BusConfiguration copy() {
        return (BusConfiguration) clone();
    }

    /**
     * Creates and returns a default {@link BusConfiguration} setting known reasonable defaults.
     *
     * @return new {@code BusConfiguration} instance with suitable defaults
     */
    static BusConfiguration createDefault() {
        return new BusConfiguration();
    }

    /**
     * Static factory method that loads values from the provided registry and creates a {@link BusConfiguration} instance
     * with those settings.
     *
     * @param registry
     *            the registry store that will be used to populate config values
     * @return the {@link BusConfiguration} instance with values from the specified store
     */
    static BusConfiguration createFrom(Registry registry) {
        BusConfiguration config = BusConfiguration.createDefault();

        Integer intVal;
        ExposureLevel elVal;
        int boolVal;

        intVal = readIntFromRegistry(registry, REGISTRY_PACKET_SIZE);
        if (intVal != null) {
            config.setPacketSize(intVal.intValue());
        }

        boolVal = readBooleanFromRegistry(registry, REGISTRY_PACKET_COMPRESSION);
        if (boolVal == REGISTRY_VALUE_TRUE) {
            config.setCompressionEnabled(true);
        }
        else if (boolVal == REGISTRY_VALUE_FALSE) {
            config.setCompressionEnabled(false);
        }
        else {
            assert boolVal == REGSITRY_VALUE_UNDEFINED;
        }

        elVal = readExposurelevelFromRegistry(registry, REGISTRY_PORT_EXPOSURE);
        if (elVal != null) {
            config.setExposureLevel(elVal);
        }

        intVal = readIntFromRegistry(registry, REGISTRY_SERVICE_CONNECTION_LIMIT);
        if (intVal != null) {
            config.setServiceConnectionLimit(intVal.intValue());
        }

        intVal = readIntFromRegistry(registry, REGISTRY_SERVICE_IDLE_THRESHOLD);
        if (intVal != null) {
            // The registry value is in seconds
            long millis = 1000 * ((long) intVal.intValue());
            config.setServiceIdleThreshold(millis);
        }

        return config;
    }

    /**
     * Helper method that will read from a registry path and return the trimmed value.
     *
     * @param registry
     *            the registry to be queried
     * @param path
     *            the path from which data is retrieved
     * @return the string value of the specified registry path
     */
    private static String readTrimmedValueFromRegistry(Registry registry, String path) {
        String value = registry.value(path).get();
        return value == null ? "" : value.trim();
    }

    /**
     * Helper method to handle an invalid value from the registry value. Will log the path and value.
     *
     * @param path
     *            the registry path that loaded the bad value
     * @param value
     *            string representation of the bad value
     */
    private static void logInvalidRegistryValue(String path, String value) {
        logger.log("com.ixravio.system.enterprise.messaging.internal.transport.bus_invalid_registry_value", path, value);
    }

    /**
     * Reads an {@code ExposureLevel} setting from the registry seeded by the {@code RegistryStore}.
     *
     * @param registry
     *            the registry used to load the exposure-level
     * @param path
     *            the registry path that contains the exposure level value
     *
     * @return the exposure level value or {@code null} if no valid value.
     */
    private static ExposureLevel readExposurelevelFromRegistry(Registry registry, String path) {
        final String value = readTrimmedValueFromRegistry(registry, path);
        if (value.length() <= 0) {
            return null;
        }
        else if ("Low".equalsIgnoreCase(value)) {
            return ExposureLevel.LOW;
        }
        else if ("Medium".equalsIgnoreCase(value)) {
            return ExposureLevel.MEDIUM;
        }
        else if ("High".equalsIgnoreCase(value)) {
            return ExposureLevel.HIGH;
        }

        // Invalid registry value
        logInvalidRegistryValue(path, value);

        return null;
    }

    /**
     * Reads an {@code int} setting from the registry seeded by the {@code RegistryStore}.
     *
     * @param registry
     *            the registry used to load the int value
     * @param path
     *            the registry path that contains the integer value
     * @return the integer value or null if not found.
     */
    private static Integer readIntFromRegistry(Registry registry, String path) {
        String value = readTrimmedValueFromRegistry(registry, path);

        if (value.length() <= 0) {
            return null;
        }

        try {
            return Integer.valueOf(value);
        }
        catch (NumberFormatException nfe) {
            // Invalid registry value
            logInvalidRegistryValue(path, value);
        }

        return null;
    }

    /**
     * Read a {@code boolean} setting from the registry seeded by the {@code RegistryStore}.
     *
     * @param registry
     *            the registry used to load the boolean value
     * @param path
     *            the registry path that contains a boolean value
     * @return {@link #REGISTRY_VALUE_TRUE} if {@code true}, {@link #REGISTRY_VALUE_FALSE} if {@code false} and
     *         {@link #REGSITRY_VALUE_UNDEFINED} if undefined in the registry.
     */
    private static int readBooleanFromRegistry(Registry registry, String path) {
        String value = readTrimmedValueFromRegistry(registry, path);

        if (value.length() <= 0) {
            return REGSITRY_VALUE_UNDEFINED;
        }

        if ("true".equalsIgnoreCase(value)) {
            return REGISTRY_VALUE_TRUE;
        }
        else if ("false".equalsIgnoreCase(value)) {
            return REGISTRY_VALUE_FALSE;
        }

        logInvalidRegistryValue(path, value);
        return REGSITRY_VALUE_UNDEFINED;
    }

    /**
     * Creates a string representation of this{@link BusConfiguration}.
     *
     * @return the {@link String} that represents this {@link BusConfiguration}. It contains the following:
     *         <ul>
     *         <li>packetSize</li>
     *         <li>compressionEnabled</li>
     *         <li>exposureLevel</li>
     *         <li>serviceConnectionLimit</li>
     *         <li>serviceIdleThreshold</li>
     *         </ul>
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("[");

        sb.append("packetSize");
        sb.append("=");
        sb.append(getPacketSize());
        sb.append(", ");

        sb.append("compressionEnabled");
        sb.append("=");
        sb.append(isCompressionEnabled());
        sb.append(", ");

        sb.append("exposureLevel");
        sb.append("=");
        sb.append(getExposureLevel());
        sb.append(", ");

        sb.append("serviceConnectionLimit");
        sb.append("=");
        sb.append(getServiceConnectionLimit());
        sb.append(", ");

        sb.append("serviceIdleThreshold");
        sb.append("=");
        sb.append(getServiceIdleThreshold());

        sb.append("]");

        return sb.toString();
    }
}
