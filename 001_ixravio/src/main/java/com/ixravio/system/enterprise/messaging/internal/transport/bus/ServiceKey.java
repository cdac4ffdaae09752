package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.internal.util.NullCheck;

/**
 * The <code>ServiceKey</code> class identifies a CMB service
 * by its domain and service name.
 */
final class ServiceKey {
    /**
     * The name of the service.
     */
    private final String service;
    
    /**
     * The domain to which the service belongs.
     */
    private final EnterpriseDomain domain;

    /**
     * The binding for the service, built from the service name and
     * the domain's simple name.
     */
    private final String binding;

    /**
     * Construct a new instance of this class.
     * @param service The name of the service. Must not be <code>null</code> or empty.
     * @param domain The domain to which the service belongs.
     * Must not be <code>null</code>.
     */
    public ServiceKey(String service, EnterpriseDomain domain) {
        // Rejects null first, so the length check below cannot throw a NullPointerException.
        NullCheck.start().check("service", service).check("domain", domain).verify();
        if(service.length()<1) throw new IllegalArgumentException();
        this.service = service;
        this.domain = domain;
        // The binding is computed once here. Equality and hashing use the domain and binding, not
        // the raw service name. Two service names that produce the same binding compare equal.
        this.binding = BusAssistant.buildServiceBinding(this.service, domain.getSimpleName());
    }
    
    /**
     * Get the service binding for this key.
     * @return The service binding. Will not be <code>null</code>.
     */
    protected String getBinding() {
        return binding;
    }
    
    /**
     * Get the service.
     * @return The service. Will not be <code>null</code>.
     */
    public String getService() {
        return service;
    }
    
    /**
     * Get the domain where the service resides.
     * @return The domain. Will not be <code>null</code>.
     */
    public EnterpriseDomain getDomain() {
        return domain;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if(this==obj) {
            return true;
        }
        else if(obj instanceof ServiceKey) {
            ServiceKey that = (ServiceKey) obj;
            return this.domain.equals(that.domain) && this.binding.equals(that.binding);
        }

        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash alike.
        return domain.hashCode()+41851*binding.hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return domain.getCanonicalName()+'/'+binding;
    }
    
    /**
     * Convert the given service key to an endpoint.
     * This can be useful if some other code requires an
     * endpoint to do some work, but the code has already
     * resolved the service itself.
     * @param key The key.
     * @return The endpoint. Can be <code>null</code> if
     * <code>key</code> was <code>null</code>.
     */
    static Endpoint toEndpoint(ServiceKey key) {
        // The exchange pattern is always RR, whatever the key was resolved from.
        return (key==null) ? null : new Endpoint(key.getService(), key.getDomain(), ExchangePattern.RR);
    }
}
