package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;

/**
 * Defines a contract for creating registrations for a requested service.
 */
interface BusRegistrar {
    /**
     * Reserves the server endpoint and prepares for the connection.
     *
     * @param serviceKey
     *            the service key of the service that is being requested
     * @return the resulting {@link BusRegistration} with the available resources
     * @throws IOException
     *             if the registration fails
     */
    BusRegistration requestBusRegistration(ServiceKey serviceKey) throws IOException;
}
