package com.ixravio.system.enterprise.messaging.internal.resource;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

/**
 * SPI that must be implemented to provide access to the resources (Service Directories) for a domain hierarchy.
 */
public abstract class ResourceRegistry
{

  /**
   * Class Variables
   */

  private static final ErrorReporter ERROR = ErrorReporterManager.getManager().getErrorReporter(ResourceRegistry.class);
  private static final ResourceRegistry INSTANCE;
  private static final Throwable spLookupError;


  /**
   * Failures are recorded here instead of thrown, so that class loading succeeds and getInstance
   * can report the cause later.
   */
  static
  {
    ResourceRegistry instance = null;
    Throwable err = null;

    try
    {
      try
      {
        instance = ServiceProviderLookupFacility.constructServiceProvider(ResourceRegistry.class);
      }
      catch (final IllegalStateException ise)
      {
        // When the lookup facility throws IllegalStateException, BasicResourceRegistry is used
        // instead.
        instance = new BasicResourceRegistry();
      }
    }
    catch (final Exception e)
    {
      err = e;

      ERROR.report(
        "com.ixravio.system.enterprise.messaging.common.spi.bad",
        e, new Object[] {ResourceRegistry.class.getName()});
    }
    catch (final LinkageError le)
    {
      err = le;

      ERROR.report(
        "com.ixravio.system.enterprise.messaging.common.spi.bad",
        le, new Object[] {ResourceRegistry.class.getName()});
    }

    INSTANCE = instance;
    spLookupError = err;
  }


  /**
   * Retrieves the singleton instance of this class as located via the ServiceProviderLookupFacility
   *
   * @return The found ResourceRegistry SPI instance.
   */

  public static ResourceRegistry getInstance()
  {
    // Null only when construction failed; each call throws a new exception with the stored failure
    // as its cause.
    if (INSTANCE == null)
    {
      final IllegalStateException ise = new IllegalStateException();
      ise.initCause(spLookupError);
      throw ise;
    }
    return INSTANCE;
  }


  /**
   * This method returns a Resource object of {Resource.Type}.DOMAIN_DIRECTORY, the proprietary
   * service records for the site-wide Domain directory.
   *
   * @return The Resource of type {Resource.Type}.DOMAIN_DIRECTORY
   *
   * @throws ResourceRegistryException If the resource directory from the DNS could not be resolved
   */
  public abstract Resource getDomainDirectory()
    throws ResourceRegistryException;


  /**
   * This method returns a Resource object of {Resource.Type}.LDAP, LDAP service records
   * for the specified domain name.
   *
   * @param domainName Name of the domain that we wish to resolve
   *
   * @return The Resource of type {Resource.Type}.LDAP
   *
   * @throws ResourceRegistryException If the resource directory from the DNS could not be resolved
   */
  public abstract Resource getLDAP(String domainName)
    throws ResourceRegistryException;


  /**
   * This method returns a Resource object of {Resource.Type}.SERVICE_MANAGER, the proprietary
   * service records for the specified domain name.
   *
   * @param domainName Name of the domain that we wish to resolve
   *
   * @return The Resource of type {Resource.Type}.SERVICE_MANAGER
   *
   * @throws ResourceRegistryException If the resource directory from the DNS could not be resolved
   */
  public abstract Resource getServiceManager(String domainName)
    throws ResourceRegistryException;


  /**
   * This method returns a Resource object of {Resource.Type}.QUEUE_MANAGER, the proprietary
   * service records for the specified domain name.
   *
   * @param domainName Name of the domain that we wish to resolve
   *
   * @return The Resource of type {Resource.Type}.QUEUE_MANAGER
   *
   * @throws ResourceRegistryException If the resource directory from the DNS could not be resolved
   */
  public abstract Resource getQueueManager(String domainName)
    throws ResourceRegistryException;


  /**
   * Clears any known domain directory service information for the specified domain
   * hierachy.  See EnterpriseDomainResolver for more information.
   *
   * NOTE:  If this method will not properly clear the complete hierachy of
   *        domain directory information if an ancestor domain and a descendent domain
   *        are both resolved.  This is due to the fact that discovering the ancestor
   *        via the DNS actually ties the descendent domain to the same canonical name.
   *        Thus, the SRV records for the descendent are lost.
   *        Still, the scenerio where ancestor and descendent domains are used is
   *        pretty rare.
   */
  public abstract void clearDomainInformation(final String domainName);

}
