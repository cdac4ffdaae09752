package com.ixravio.system.enterprise.messaging.internal.transport.bus;

/**
 * Simple interface that provides {@link BusChannel} objects.
 */
interface BusChannelProvider {
    /**
     * Acquires a channel for the given service.
     *
     * @param serviceKey
     *            the service key to acquire the channel for.
     * @return the {@link BusChannel} object you are requesting
     * @throws CmbConnectionException
     *             If a service connection could not be opened
     */
    BusChannel acquireChannel(final ServiceKey serviceKey) throws CmbConnectionException;
}
