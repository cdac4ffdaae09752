package com.ixravio.security.auditing;

import com.ixravio.security.auditing.exception.AuditException;

/**
 * Represents a service uri lookup, where when called
 * will return the uri of a service
 */
public interface ServiceUriLookup {

    /**
     * <p>
     *     Returns the URI that the service records an event should be sent.
     * </p>
     * <p>
     *   This does NOT have to be able to resolve and exact URI, however this method must return a consistent value
     * to perform any kind of auditing throughout the application.
     * </p>
     * @return Non null and non empty string that represents the source URI of the audited service.
     * @throws AuditException if the uri can not be returned
     *
     */
    public String getUri() throws AuditException;
}
