package com.ixravio.system.enterprise.messaging.internal.transport.bus;

/**
 * How much of a service's port is exposed to the client: {@link #HIGH} connects to the service
 * port directly, any lower level tunnels through it.
 */
enum ExposureLevel {
    LOW, MEDIUM, HIGH
}
