package com.ixravio.system.enterprise.messaging.internal.transport.bus;

/**
 * Encapsulates resources associated with registering with a specific service that is being requested.
 */
interface BusRegistration {

    /**
     * Information to be used to create a channel.
     *
     * @return the information relating to a channel
     */
    ChannelInfo getChannelInformation();

    /**
     * Cancels this registration and releases its resources.
     */
    void cancelRegistration();
}
