package com.ixravio.system.enterprise.domain;

import java.util.TimeZone;

/**
 * Represents a enterprise domain service. The enterprise domain is
 * the network boundary for services. All services are contained
 * within a domain and that the domain has a public API to the
 * services that it exposes.
 * <p>
 * In general, domains are created from the configuration maintained
 * within the registry. A domain that is not configured (through the
 * registry) will be resolved by name when it is requested.
 * <p>
 * You can view the configured domains by navigating
 * the registry within the application classloader
 * <code>
 * <pre>
 * $ registry .Config.System.Enterprise.Domain
 * rdomain "ADDR330"='{
 * ----------------TimeZone="EST5EDT"}, 
 * ...
 * </pre>
 * </code>
 * </p>
 * <p>
 * For more detailed discruption of supported attributes and settings,
 * see {@link com.ixravio.system.enterprise.domain.DomainDirectory}
 * </p>
 */
public interface Domain {

    /**
     * Returns the name this domain.
     * 
     * @return the name of this domain
     * @see #getCanonicalName()
     */
    public String getName();
    
    /**
     * Returns the canonical name for the domain. 
     * 
     * @return the canonical name of this domain
     */
    public String getCanonicalName();
    
    /**
     * Gets the time zone used by this domain.
     * 
     * @return the time zone of this domain
     */
    public TimeZone getTimeZone();
}
