package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.DomainSecurityException;

/**
 * <p>
 * <b>The exception for reporting domain credential failures.</b>
 * 
 * <p>
 * The {@link InvalidDomainCredentialsException} is thrown to indicate
 * authentication or authorization failures against a {@link Domain}. The
 * {@link Domain} involved is available for reporting and handling context.
 */
class InvalidDomainCredentialsException extends DomainSecurityException {

    /**
     * Fixed serial version, so serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -8808080549590237391L;

    private final String domain;

    /**
     * Create the exception with a reason message and a canonical domain name.
     * 
     * @param message the reason message
     * @param domain the canonical domain name
     */
    public InvalidDomainCredentialsException(String message, String domain) {
        super(message);
        this.domain = domain;
    }

    /**
     * The message comes from the cause; the domain is stored separately for handlers.
     */
    public InvalidDomainCredentialsException(Throwable cause, String domain) {
        super(cause);
        this.domain = domain;
    }

    public InvalidDomainCredentialsException(String message, Throwable cause, String domain) {
        super(message, cause);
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
