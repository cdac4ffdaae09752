package com.ixravio.system.enterprise.domain.internal;

import com.ixravio.system.enterprise.domain.DomainUnavailableException;

/**
 * Parent exception for exceptions that occur in the time
 * zone service. All exceptions for the time zone service
 * are unchecked and subclass the DomainUnavailableException
 */
public abstract class TimeZoneServiceException extends DomainUnavailableException {
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -4101738885114391802L;

    /**
     * Default constructor.
     */
    TimeZoneServiceException() {
        // Package-private constructors restrict creation of these exceptions to this package.
        super();
    }

    /**
     * Constructs the exception with an initial cause.
     * 
     * @param cause the cause for the exception
     */
    TimeZoneServiceException(Throwable cause) {
        // Keeps the failure as the cause so handlers of DomainUnavailableException can inspect it.
        super(cause);
    }
}
