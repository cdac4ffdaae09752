package com.ixravio.system.enterprise.messaging;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.internal.util.CaseInsensitiveString;
import com.ixravio.system.enterprise.messaging.internal.util.NullCheck;

import java.io.Serializable;

/**
 * Endpoint of a service for communication with a partner.
 * 
 */
public final class Endpoint implements Serializable {

    /* Static Fields. */

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 5852624614560807667L;

    /**
     * Multiplier used to combine the hash codes of the fields.
     */
    private static final int HASH_PRIME = 9907;
    /* Instance Fields. */

    /**
     * Service Name.
     */
    private final String service;

    /**
     * Domain.
     */
    private final String domain;

    /**
     * Exchange Pattern.
     */
    private final ExchangePattern exchangePattern;

    /* Constructors. */

    /**
     * Construct an Endpoint.
     * 
     * @param service
     *            service name
     * @param domain
     *            domain name
     * @param exchangePattern
     *            exchange pattern
     */
    @Deprecated
    public Endpoint(final String service,
            final String domain,
            final ExchangePattern exchangePattern) {
        super();

        // All three arguments are checked together before any field is assigned, so a null
        // argument leaves no partly built endpoint.
        NullCheck.start()
                .check("service", service) //$NON-NLS-1$
                .check("domain", domain) //$NON-NLS-1$
                .check("exchangePattern", exchangePattern) //$NON-NLS-1$
                .verify();

        this.exchangePattern = exchangePattern;
        this.service = service;
        this.domain = domain;
    }

    /**
     * Construct an Endpoint.
     * 
     * @param service
     *            service name
     * @param domain
     *            enterprise domain
     * @param exchangePattern
     *            exchange pattern
     */
    public Endpoint(final String service,
            final EnterpriseDomain domain,
            final ExchangePattern exchangePattern) {
        super();

        NullCheck.start()
                .check("service", service) //$NON-NLS-1$
                .check("domain", domain) //$NON-NLS-1$
                .check("exchangePattern", exchangePattern) //$NON-NLS-1$
                .verify();

        this.exchangePattern = exchangePattern;
        this.service = service;
        // Only the canonical name is kept, so endpoints built from a String or from an
        // EnterpriseDomain compare by the same field.
        this.domain = domain.getCanonicalName();
    }

    /**
     * Construct an Endpoint.
     * 
     * @param iFace
     *            interface descriptor
     * @param domain
     *            domain name
     */
    @Deprecated
    public Endpoint(final Interface iFace, final String domain) {
        super();

        NullCheck.start().check("iFace", iFace).check("domain", domain)//$NON-NLS-1$ //$NON-NLS-2$
                .verify();

        this.domain = domain;
        // The interface may leave the exchange pattern or service unset; these are checked after
        // assignment and reported as IllegalStateException rather than IllegalArgumentException.
        this.exchangePattern = iFace.getExchangePattern();
        this.service = iFace.getService();

        if (this.exchangePattern == null)
            throw new IllegalStateException(
                    "interface does not specify an exchange pattern"); //$NON-NLS-1$

        if (this.service == null)
            throw new IllegalStateException(
                    "interface does not specify a default service"); //$NON-NLS-1$
    }

    /**
     * Construct an Endpoint.
     * 
     * @param iFace
     *            interface descriptor
     * @param domain
     *            enterprise domain
     */
    public Endpoint(final Interface iFace, final EnterpriseDomain domain) {
        super();

        NullCheck.start().check("iFace", iFace).check("domain", domain)//$NON-NLS-1$ //$NON-NLS-2$
                .verify();

        this.domain = domain.getCanonicalName();
        this.exchangePattern = iFace.getExchangePattern();
        this.service = iFace.getService();

        if (this.exchangePattern == null)
            throw new IllegalStateException(
                    "interface does not specify an exchange pattern"); //$NON-NLS-1$

        if (this.service == null)
            throw new IllegalStateException(
                    "interface does not specify a default service"); //$NON-NLS-1$
    }

    /* Accessor Methods. */

    /**
     * Obtain the service name.
     * 
     * @return the service name
     */
    public String getService() {
        return service;
    }

    /**
     * Obtain the domain name.
     * 
     * @return the domain name
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Obtain the exchange pattern.
     * 
     * @return the exchange pattern
     */
    public ExchangePattern getExchangePattern() {
        return exchangePattern;
    }

    /* equals(), hashCode(), toString(). */

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof Endpoint))
            return false;

        Endpoint ep = (Endpoint)obj;

        // The pattern is compared by identity, which holds because deserialization resolves each
        // pattern to its shared constant. Domain and service compare ignoring case.
        return exchangePattern == ep.exchangePattern
                && CaseInsensitiveString.equalsIgnoreCase(domain, ep.domain)
                && CaseInsensitiveString.equalsIgnoreCase(
                        service,
                        ep.service);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash uses the case-insensitive hash of each name, which keeps it consistent with
        // equals; for example "Svc" and "SVC" hash the same.
        int result = CaseInsensitiveString.hashCodeIgnoreCase(domain)
                * HASH_PRIME
                + CaseInsensitiveString.hashCodeIgnoreCase(service);

        // This relies on exchangePattern being non-null, which every constructor enforces.
        return (result * HASH_PRIME) + exchangePattern.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return service + '@' + domain + " via " //$NON-NLS-1$
                + exchangePattern;
    }

}
