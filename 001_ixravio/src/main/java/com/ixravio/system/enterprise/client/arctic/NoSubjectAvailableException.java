package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.DomainSecurityException;

/**
 * <p>
 * <b>The exception identifying the lack of a {@link Subject}.</b>
 * 
 * <p>
 * The {@link NoSubjectAvailableException} is thrown to indicate a lack of
 * {@link Subject}. The {@link Domain} involved is available for reporting and
 * handling context.
 */
final class NoSubjectAvailableException extends DomainSecurityException {

    private static final long serialVersionUID = 1L;

    /**
     * The canonical domain name, reported through getDomain.
     */
    private final String domain;

    /**
     * Create the exception with a reason message and a canonical domain name.
     * 
     * @param message the reason message.
     * @param domain the canonical domain name.
     */
    NoSubjectAvailableException(String message, String domain) {
        super(message);
        this.domain = domain;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomain() {
        return this.domain;
    }
}
