package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;

/**
 * Handles message transport over an SSP channel.
 */
interface BusChannel {

    /**
     * Transmits a message over the SSP channel.
     *
     * @param msg
     *            the message to transmit
     * @throws TransportException
     *             if the transmission fails
     */
    void transmit(Message msg) throws TransportException;

    /**
     * Receives a message from the SSP channel.
     *
     * @return the received message
     * @throws TransportException
     *             if receiving fails
     */
    Message receive() throws TransportException;

    /**
     * Attempts to refresh the connection of the channel.
     *
     * @throws CmbConnectionException
     *             if the connection could not be refreshed
     */
    void refreshChannel() throws CmbConnectionException;

    /**
     * Releases the channel.
     */
    void releaseChannel();

    /**
     * Invalidates the channel and all its resources.
     */
    void invalidateChannel();
}
