package com.ixravio.system.enterprise.messaging.internal.domain;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.internal.resource.Resource;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;

import java.util.Locale;

/**
 * Default implementation of a {@link EnterpriseDomainResolver} based on DNS resource records.
 */
public class DefaultEnterpriseDomainResolver extends CachingEnterpriseDomainResolver
{

  /**
   * Instance Variables
   */

  private final ResourceRegistry resourceRegistry;


  /**
   * Default constructor, using the default ResourceRegistry.
   */

  public DefaultEnterpriseDomainResolver()
  {
    this(null);
  }


  /**
   * Alternative constructor, allowing the ResourceRegistry to be specified.
   */

  DefaultEnterpriseDomainResolver(ResourceRegistry resourceRegistry)
  {
    // A null registry selects the shared singleton, which throws IllegalStateException if the
    // service provider lookup failed.
    this.resourceRegistry = (resourceRegistry != null) ? resourceRegistry : ResourceRegistry.getInstance();
  }


  /**
   * Queries the ResourceRegistry to resolve the canonical name of the Domain.
   */
  @Override
  String resolveCanonicalName(final String domainName)
    throws EnterpriseDomainNotFoundException
  {
    final Resource rsrc;
    try
    {
      rsrc = resourceRegistry.getQueueManager(domainName);
    }
    catch (ResourceRegistryException rre)
    {
      throw new DomainNotFoundException(domainName, rre);
    }

    final String srvName = rsrc.getRecordName();
    if (!srvName.startsWith("_ixravio_"))
    {
      throw new DomainNotFoundException(domainName, "Unexpected SRV record name: " + srvName);
    }

    // The record name must contain "_mqclient._tcp." after the "_ixravio_" prefix, otherwise the
    // domain is rejected.
    final int pos = rsrc.getRecordName().indexOf("_mqclient._tcp.");
    if (pos < 0)
    {
      throw new DomainNotFoundException(domainName, "Unexpected SRV record name: " + srvName);
    }

    // Drops the 9-character "_ixravio_" prefix and the 14 characters "_mqclient._tcp" up to the
    // final dot. For example "_ixravio_Foo_mqclient._tcp.bar.com" gives "Foo" plus ".bar.com",
    // which is "Foo.bar.com". Only the suffix is lower-cased.
    return srvName.substring("_ixravio_".length(), pos) + srvName.substring(pos + 14).toLowerCase(Locale.US);
  }


  /**
   * Clears any known domain directory service information for the specified domain
   * hierachy.  See EnterpriseDomainResolver for more information.
   */
  @Override
  public void clearDomainInformation(final String domainName)
  {
    // The local cache is cleared first so that the next resolve queries the registry again.
    super.clearDomainInformation(domainName);
    resourceRegistry.clearDomainInformation(domainName);
  }


}
