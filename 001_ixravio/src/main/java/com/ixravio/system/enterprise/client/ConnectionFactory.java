package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.authentication.Principal;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import javax.security.auth.Subject;

/**
 * <p>A factory for creating connections.</p>
 */
public abstract class ConnectionFactory {

  /**
   * Get the configured connection factory.
   *
   * @return the connection factory
   * @throws IllegalStateException if no factory could be configured
   */
  public static ConnectionFactory getInstance() throws IllegalStateException {
    // A setup failure is stored once at class load. Every call rethrows it as a new
    // IllegalStateException, with the original failure as its cause.
    if (exception != null) {
      throw (IllegalStateException)new IllegalStateException().initCause(exception);
    }
    return factory;
  }
  
  /**
   * @see #getConnection(String,com.ixravio.system.enterprise.domain.Domain)
   */
  public abstract Connection getConnection(com.ixravio.system.enterprise.domain.Domain domain) throws DomainException;
  
  /**
   * @see #getConnection(Principal)
   * @see #getConnection(String)
   */
  public abstract Connection getConnection(String principal,com.ixravio.system.enterprise.domain.Domain domain) throws DomainException;
  
  
  /**
   * @see #getConnection(String,com.ixravio.system.enterprise.domain.Domain)
   */
  public abstract Connection getConnection(Principal principal) throws DomainException;
  
  
  /**
   * Get a connection to the named domain.
   * @param domainName the name of the domain
   * @see DomainDirectory#getDomain(String)
   * @return a connection to a domain.
   */
  public abstract Connection getConnection(String domainName) throws DomainException;
  
  
  
  /**
   * The connection is derived based on the subject passed in. 
   * @see #getConnection(String,com.ixravio.system.enterprise.domain.Domain)
   * @see #getConnection(Principal)
   */
  public abstract Connection getConnection(Subject subject, String domainName) throws DomainException;
  
  
  /**
   * Any provider class whose fully qualified name contains this text is skipped during the lookup.
   */
  private static final String NATIVE_PROVIDER = "pacific";
  
  /**
   * Exactly one of exception and factory ends up non-null once the static block has run.
   */
  private static final IllegalStateException exception;
  private static final ConnectionFactory factory;
  
  /* 
   * Configure the connection factory.  The configuration occurs by one of two 
   * mechanisms.  The first mechanism is system property, and the other is 
   * SPI (service provider interface).  If the system property is set it takes
   * precedence.
   */
  static {
    
    
    // Results go into locals first, because each static final field may be assigned only once.
    ConnectionFactory factoryLocal = null;
    IllegalStateException exceptionLocal = null;
    
    /* Determine whether or not the connection factory is determined by a system property. */
    String propertyValue = System.getProperty(ConnectionFactory.class.getName());
    // A non-empty system property takes precedence. If it is set but cannot be used, that failure
    // is final and the lookup is skipped.
    if (propertyValue != null && propertyValue.length() > 0) {
      try {
        // The class is resolved through this class's own loader, not the thread context loader,
        // and it needs a public no-argument constructor.
        Class impl = ConnectionFactory.class.getClassLoader().loadClass(propertyValue);
        if (ConnectionFactory.class.isAssignableFrom(impl)) {
          factoryLocal = (ConnectionFactory)impl.newInstance();
        } else {
          exceptionLocal = new IllegalStateException(
            "The provider configured in the system property, " + propertyValue + ", does not extend " + ConnectionFactory.class.getName()
          );
        }
      } catch (Exception e) {
        exceptionLocal = new IllegalStateException("The provider configured in the system property could not be instantiated");
        exceptionLocal.initCause(e);
      }
    }
    /* determine whether or not the connection factory is determined by a service provider */
    if ((factoryLocal == null) && (exceptionLocal == null)) {
      // Providers are tried in the order they are returned. The first one whose name does not
      // contain NATIVE_PROVIDER wins.
      Class [] providers = ServiceProviderLookupFacility.lookupServiceProviders(ConnectionFactory.class);
      // If a provider fails to construct, the whole lookup stops there. Later providers are never
      // tried.
      try {
        int size = providers.length;
        for (int i = 0; (factoryLocal == null) && (i < size); i++) {
          Class clazz = providers[i];
          /* ignore the pacific provider */
          if (clazz.getName().indexOf(NATIVE_PROVIDER) == -1) {
            factoryLocal = (ConnectionFactory)clazz.newInstance();
          }
        }
      } catch (Exception e) {
        exceptionLocal = new IllegalStateException("Provider was found but could not be constructed");
        exceptionLocal.initCause(e);
      }
    }
    
    // Covers the case where nothing was configured and every provider found was filtered out.
    if ((factoryLocal == null) && (exceptionLocal == null)) {
      exceptionLocal = new IllegalStateException("No provider found");
    }
    
    factory = factoryLocal;
    exception = exceptionLocal;
  }
}
