package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * The <code>ServiceManagerProtocolHandler</code> interface establishes the protocol
 * for protocol handlers that are capable of service management messaging.
 */
interface ServiceManagerProtocolHandler {
    /**
     * Sends an "Init Connect" message to a broker to initialize service communication.
     * <p>
     * This method returns the newly established connection information.
     * @param manager The manager channel to which messages will be sent. Must not be <code>null</code>.
     * @param serviceKey The representation of the service. Must not be <code>null</code>.
     * @return The channel information for the established connection. Will not be <code>null</code>.
     * @throws IOException For IO-related issues. Usually the connection failed for some reason,
     * or a network communication issue has occurred.
     */
    public ChannelInfo initConnect(ByteChannel manager, ServiceKey serviceKey) throws IOException;

    /**
     * Sends an "End Connect" message to a broker to terminate service communication.
     * @param manager The manager channel to which messages will be sent.
     * Must not be <code>null</code>.
     * @param info The channel information for the connection that is to be
     * terminated with the broker. Must not be <code>null</code>.
     * @throws IOException For IO-related issues. Usually the connection failed for some reason,
     * or a network communication issue has occurred.
     */
    public void endConnect(ByteChannel manager, ChannelInfo info) throws IOException;

}
