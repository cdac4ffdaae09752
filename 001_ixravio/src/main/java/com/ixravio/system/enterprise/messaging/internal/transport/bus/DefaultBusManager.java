package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.cmb.BusConnection;
import com.ixravio.system.enterprise.messaging.cmb.BusManager;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingPoolManager;
import com.ixravio.system.enterprise.messaging.internal.util.NullCheck;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.registry.Registry;

/**
 * BusManager that opens Bus client connections based on the specified Endpoint.
 * 
 */
public final class DefaultBusManager extends BusManager {

  private final BusChannelProvider channelProvider;

  private static final Logger LOGGER = LoggerManager.getManager().getLogger(DefaultBusManager.class);

  private final BusConfiguration config;

  /**
   * Creates a new BusManager
   */
  public DefaultBusManager() {
    this(null, null);
  }

  /**
   * Creates a new BusManager. Any non-null argument supplied to this constructor will be used instead of its default component; a null configuration is read
   * from the registry and a null provider is replaced by a pooled, registered provider.
   * 
   * @param configuration
   *          the optional configuration
   * @param channelProvider
   *          the optional BusChannelProvider to use
   */
  DefaultBusManager(final BusConfiguration configuration, final BusChannelProvider channelProvider) {
    // A supplied configuration is copied, so later changes by the caller do not reach this
    // manager.
    BusConfiguration config;

    if (configuration == null) {
      final Registry configRegistry = Registry.registry(getClass().getClassLoader());
      config = BusConfiguration.createFrom(configRegistry);

    } else {
      config = configuration.copy();
    }

    this.config = config;

    BusChannelProvider provider = channelProvider;

    if (provider == null) {
      // The default stack is a registered provider wrapped by a pool, both sharing the same
      // configuration.
      final ServiceManagerRegistrar serviceManagerRegistrar = new ServiceManagerRegistrar(config);
      final RegisteredBusChannelProvider baseProvider = new RegisteredBusChannelProvider(config, serviceManagerRegistrar);

      provider = new PooledBusChannelProvider(config, baseProvider, MessagingPoolManager.defaultManager.get());
    }

    this.channelProvider = provider;
  }

  @Override
  public BusConnection open(final Endpoint endpoint) throws TransportException {
    NullCheck.start().check("endpoint", endpoint).verify(); //$NON-NLS-1$
    final ExchangePattern exchangePattern = endpoint.getExchangePattern();

    // Only request-response endpoints are accepted; any other pattern fails before any domain
    // lookup or channel is acquired.
    if (exchangePattern != ExchangePattern.RR) {
      throw new CmbConnectionException(endpoint, exchangePattern + " is not a supported exchange pattern");
    }

    final String domainName = endpoint.getDomain();
    final String serviceName = endpoint.getService();

    // A CmbConnectionException triggers exactly one retry after clearing cached domain
    // information, on the chance that the cached domain data is stale. A failure on the retry
    // propagates.
    try {
      try {
        return retrieveBusConnection(domainName, serviceName);
      } catch (CmbConnectionException e) {
        // Retry once with freshly resolved domain information
        LOGGER.log(DefaultBusManager.class.getName() + ".bus.clear_cache", e, new Object[] { domainName }); //$NON-NLS-1$
        EnterpriseDomainResolver.getInstance().clearDomainInformation(domainName);
        return retrieveBusConnection(domainName, serviceName);
      }
    } catch (EnterpriseDomainNotFoundException e) {
      throw new CmbConnectionException(endpoint, e);
    }
  }

  private BusConnection retrieveBusConnection(final String domainName, final String serviceName) throws EnterpriseDomainNotFoundException,
      CmbConnectionException {
    final EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve(domainName);
    final ServiceKey serviceKey = new ServiceKey(serviceName, domain);
    // The acquired channel must end in release or invalidate. If wrapping it fails, it is
    // invalidated here so the pool entry is not leaked.
    final BusChannel channel = channelProvider.acquireChannel(serviceKey);
    boolean success = false;

    try {
      final BusConnection result = new DefaultBusConnection(serviceKey, channel);
      success = true;
      return result;
    } finally {
      if (!success) {
        channel.invalidateChannel();
      }
    }

  }

  /**
   * Returns the {@link BusChannelProvider} used by this manager.
   * 
   * @return the {@link BusChannelProvider}
   */
  BusChannelProvider getBusChannelProvider() {
    return channelProvider;
  }

  /**
   * Returns a copy of the {@link BusConfiguration} for this instance of {@link DefaultBusManager}.
   * 
   * @return {@link BusConfiguration}
   */
  BusConfiguration getConfiguration() {
    // A copy is returned so callers cannot change the manager's configuration.
    return config.copy();
  }
}
