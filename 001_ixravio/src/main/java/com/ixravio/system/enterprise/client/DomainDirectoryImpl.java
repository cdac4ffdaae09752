package com.ixravio.system.enterprise.client;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A directory of enterprise domains.
 */
class DomainDirectoryImpl extends DomainDirectory {

  /**
   * Create a domain directory.
   */
  public DomainDirectoryImpl() {
    super();
    // The primary domain is worked out lazily, on the first getDomain() call that has no name.
    primaryNameInitialized = false;
  }

  /**
   * Get the primary domain.
   *
   * @return the primary domain, or {@code null} if it cannot be determined
   */
  public Domain getDomain() {
    return getDomain(null);
  }

  /**
   * Get the named domain.
   *
   * @param name the name of the domain, or {@code null} for the primary domain
   * @return the domain, or {@code null} if it does not exist
   */
  public Domain getDomain(String name) {
    // A null name means the primary domain. If none can be determined, the result is null.
    if (name == null) {
      name = getPrimaryDomainName();
      if (name == null) {
        return null;
      }
    }
    com.ixravio.system.enterprise.domain.DomainDirectory srcDir =
        com.ixravio.system.enterprise.domain.DomainDirectory.getDirectory();
    com.ixravio.system.enterprise.domain.Domain srcDomain = srcDir.getDomain(name);
    // A fresh wrapper is created on every call. Use equals, not ==, to compare domains.
    return (srcDomain != null) ? new DomainImpl(srcDomain) : null;
  }
  
  /**
   * {@inheritDoc} 
   */
  public Collection getDomains() {
    com.ixravio.system.enterprise.domain.DomainDirectory srcDir =
        com.ixravio.system.enterprise.domain.DomainDirectory.getDirectory();
    Set srcDomains = srcDir.getDomains();
    // The list is sized to the source set, then copied into a snapshot. Later changes to the
    // directory do not show up in it.
    ArrayList result = new ArrayList(srcDomains.size());
    Iterator iter = srcDomains.iterator();
    while (iter.hasNext()) {
      DomainImpl domain = new DomainImpl((com.ixravio.system.enterprise.domain.Domain) iter.next());
      result.add(domain);
    }
    // Callers get a read-only view and cannot change the list.
    return Collections.unmodifiableCollection(result);
  }

  /*
   * Client view of a domain from the enterprise domain directory.
   */
  private static final class DomainImpl implements Domain {

    /**
     * Create a domain.
     *
     * @param domain a domain, never {@code null}
     */
    DomainImpl(com.ixravio.system.enterprise.domain.Domain domain) {
      // Callers always pass a non-null domain. The check is an assert only, so it runs only when
      // assertions are enabled.
      assert domain != null;
      this.domain = domain;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
      return domain.getName();
    }

    /**
     * {@inheritDoc}
     */
    public Connection getConnection() {
      // Throws IllegalStateException if no ConnectionFactory could be configured.
      return ConnectionFactory.getInstance().getConnection(getName());
    }

    /**
     * {@inheritDoc}
     */
    public Connection getConnection(String principal) {
      // The check is explicit, so a null principal fails here instead of inside the factory.
      if (principal == null) {
        throw new NullPointerException("principal is null");
      }
      return ConnectionFactory.getInstance().getConnection(principal, domain);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
      // Two wrappers are equal when the domains they wrap are equal, which matches hashCode.
      return (obj == this) ? true : (obj instanceof DomainImpl) ? domain.equals(((DomainImpl) obj).domain) : false;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
      return domain.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
      return domain.toString();
    }

    private final com.ixravio.system.enterprise.domain.Domain domain;
  }

  /**
   * Determine the primary domain.
   * <p>
   * The algorithm consults these steps to infer the primary domain.
   * <ol>
   * <li>The first step is to consult the system property: {@value PRIMARY_DOMAIN_PROPERTY}
   * <li>If there is no property, we consult the MR 
   *    value: {@value PRIMARY_DOMAIN_REGISTRY_PATH}
   * <li>If the registry value is absent, the we select the first value in the 
   *    registry at: {@value CONFIGURED_DOMAINS_REGISTRY_PATH}
   * <li>Otherwise, selects the first domain returned from the directory.
   * </ol>
   * 
   * @return the primary domain, or {@code null} if it cannot be determined
   */
  private static com.ixravio.system.enterprise.domain.Domain determinePrimaryDomain() {
    com.ixravio.system.enterprise.domain.DomainDirectory ddir =
        com.ixravio.system.enterprise.domain.DomainDirectory.getDirectory();
    // The registry is read through this class's own loader.
    Registry reg = Registry.registry(DomainDirectoryImpl.class.getClassLoader());

    String primaryDomainName;
    
    // examine the system property first
    if ((primaryDomainName = System.getProperty(PRIMARY_DOMAIN_PROPERTY)) != null && primaryDomainName.length() > 0) {
      com.ixravio.system.enterprise.domain.Domain primaryDomain = ddir.getDomain(primaryDomainName);
      if (primaryDomain != null) {
        tracePrimaryDomainInferral(primaryDomain,"configured from system property: "+PRIMARY_DOMAIN_PROPERTY);
        return primaryDomain;
      }
      if (tracer.isEnabled()) {
        tracer.trace(
          "The system property ("+PRIMARY_DOMAIN_PROPERTY+") " +
          "configured primary domain, "+primaryDomainName+", is not available"
        );
      }
    }
    
    // then, examine the registry value
    if ((primaryDomainName = reg.value(PRIMARY_DOMAIN_REGISTRY_PATH).get()) != null && primaryDomainName.length() > 0) {
      com.ixravio.system.enterprise.domain.Domain primaryDomain = ddir.getDomain(primaryDomainName);
      if (primaryDomain != null) {
        tracePrimaryDomainInferral(primaryDomain,"configured from registry value for: "+PRIMARY_DOMAIN_PROPERTY);
        return primaryDomain;
      }
      if (tracer.isEnabled()) {
        tracer.trace(
          "The registry ("+PRIMARY_DOMAIN_REGISTRY_PATH+") " +
          "configured primary domain, "+primaryDomainName+", is not available"
        );
      }
    }
    
    // then, treat the first value from the configured list of domains as the primary domain 
    List contexts = reg.contexts(CONFIGURED_DOMAINS_REGISTRY_PATH);
    // Only the first context is tried. If it does not resolve, the search falls through to the
    // directory, not to the second context.
    if (contexts.size() > 0) {
      Registry.Context ctx = (Registry.Context)contexts.get(0);
      if ((primaryDomainName = ctx.name()) != null) {
        com.ixravio.system.enterprise.domain.Domain primaryDomain = ddir.getDomain(primaryDomainName);
        if (primaryDomain != null) {
          tracePrimaryDomainInferral(
            primaryDomain,
            "inferred as primary by selecting the first value in the registry ("+CONFIGURED_DOMAINS_REGISTRY_PATH+")"
          );
          return primaryDomain;
        }
      }
    }

    // Finally, treat the first domain returned from the directory as the primary domain if one has not been determined 
    Set domainSet = ddir.getDomains();
    if (domainSet.size() > 0) {
      // Which domain comes "first" depends on the set's iteration order, which may not be stable.
      com.ixravio.system.enterprise.domain.Domain primaryDomain = (com.ixravio.system.enterprise.domain.Domain)domainSet.iterator().next();
      if (primaryDomain != null) {
        tracePrimaryDomainInferral(primaryDomain, "inferred as primary by selecting the first domain returned from the directory");
        return primaryDomain;
      }
    }
    
    // This runs without the isEnabled guard that the other trace calls use.
    tracer.trace("Unable to determine a primary domain");
    return null;
  }
  
  /**
   * Trace how the primary domain was determined.
   *
   * @param domain the primary domain
   * @param comment the comment regarding how we determined the primary domain
   * @pre domain != null
   */
  private static void tracePrimaryDomainInferral(com.ixravio.system.enterprise.domain.Domain domain,String comment) {
    assert domain != null;
    if (tracer.isEnabled()) {
      tracer.trace("Primary domain = "+domain.getName()+"; "+comment);
    }
  }

  /**
   * Get the name of the primary domain.
   * <p>
   * The primary domain is inferred during the first call to this method.
   *
   * @return the domain name of the primary domain, or {@code null} if it cannot be determined
   */
  private String getPrimaryDomainName() {
    // One lock covers both the check and the setup, so the primary domain is worked out exactly
    // once across threads.
    synchronized (primaryNameMutex) {
      if (!primaryNameInitialized) {
        com.ixravio.system.enterprise.domain.Domain primaryDomain = determinePrimaryDomain();
        primaryName = (primaryDomain != null) ? primaryDomain.getName() : null;
        // A null result is cached too, so a primary domain that cannot be determined is never
        // searched for again. A new directory is needed to retry.
        primaryNameInitialized = true;
      }
      return primaryName;
    }
  }

  /**
   * The name of the primary domain.
   */
  private String primaryName;

  /**
   * Whether or not the primary domain name has been initialized.
   */
  private boolean primaryNameInitialized;

  /**
   * Mutex for {@link #primaryName}.
   */
  private final Object primaryNameMutex = new Object();

  // system property to specify the primary domain
  private static final String PRIMARY_DOMAIN_PROPERTY = "com.ixravio.system.enterprise.domain.primary";

  // registry path to specify the primary domain
  private static final String PRIMARY_DOMAIN_REGISTRY_PATH = "Config/System/Enterprise/PrimaryDomain";

  // another candidate for the primary domain
  private static final String CONFIGURED_DOMAINS_REGISTRY_PATH = "Config/System/Enterprise/Domain";

  // tracer
  private static final Tracer tracer = TracerManager.getManager().getTracer(DomainDirectoryImpl.class);
}
