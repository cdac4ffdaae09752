package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;

import java.io.IOException;

/**
 * Exception thrown when a connection attempt to the tbus is received but refused.
 */
final class ConnectionRefusedException extends IOException {
    private static final long serialVersionUID = -7558304396243295061L;

    /**
     * The domain and service that the connection is refused for.
     */
    private final EnterpriseDomain domain;
    private final String service;

    /**
     * Creates a new {@link ConnectionRefusedException} from the associated service key.
     *
     * @param serviceKey
     *            the service key that the connection was refused for
     */
    ConnectionRefusedException(ServiceKey serviceKey) {
        this.domain = serviceKey != null ? serviceKey.getDomain() : null;
        this.service = serviceKey != null ? serviceKey.getService() : null;
    }

    /**
     * Gets the service that the refused connection is associated with.
     *
     * @return service that the connection failed for
     */
    String getService() {
        return service;
    }

    /**
     * Gets the domain that the refused connection is associated with.
     *
     * @return domain that the connection failed for
     */
    EnterpriseDomain getDomain() {
        return domain;
    }

    @Override
    public String getMessage() {
        String cname = domain != null ? domain.getCanonicalName() : null;
        return service + "@" + cname + ": connection refused.";
    }
}
