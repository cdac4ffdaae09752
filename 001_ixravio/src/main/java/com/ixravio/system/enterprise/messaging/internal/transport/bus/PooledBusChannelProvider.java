package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingPool;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingPoolManager;
import com.ixravio.system.enterprise.messaging.internal.util.NullCheck;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

/**
 * A {@link BusChannelProvider} that maintains a pool of available channels. Its {@link #acquireChannel(ServiceKey)} method provides a
 * {@link PooledBusChannel} instance that wraps a {@link BusChannel} from its pool. This means that the invoker should <b>always</b> call a terminal (release
 * or invalidate) operation on the {@link BusChannel} returned by this provider.
 * 
 */
final class PooledBusChannelProvider implements BusChannelProvider {

	/**
	 * Tracer instance used for logging messages.
	 */
	static final Tracer tracer = TracerManager.getManager().getTracer(PooledBusChannelProvider.class);

	private final MessagingPool<ServiceKey, PoolEntry> channelPool;
	private final BusConfiguration configuration;
	private final BusChannelProvider baseProvider;

	/**
	 * Creates a new PooledBusChannelProvider
	 * 
	 * @param configuration
	 *            the configuration information
	 * @param backingProvider
	 *            the backing provider to wrap with pooling functionality
	 * @param poolManager
	 *            the pool manager
	 * @throws NullPointerException
	 *             if the {@code configuration}, {@code backingProvider}, or
	 *             {@code poolManager} argument are null
	 */
	PooledBusChannelProvider(final BusConfiguration configuration, final BusChannelProvider backingProvider, final MessagingPoolManager poolManager) {
		NullCheck.start().check("configuration", configuration).check("backingProvider", backingProvider).check("poolManager", poolManager).verify(); //$NON-NLS-1$

		// The configuration is copied; pool limits are read once here, so later configuration
		// changes do not resize the pool.
		this.configuration = configuration.copy();
		baseProvider = backingProvider;
		channelPool = poolManager.createPool("BusChannels", new PoolEntryObjectFactory()).withMaximumEntriesPerKey(configuration.getServiceConnectionLimit())
				.withMaximumIdleTime(configuration.getServiceIdleThreshold()).build();
	}

	public BusChannel acquireChannel(final ServiceKey serviceKey) throws CmbConnectionException {
		NullCheck.start().check("serviceKey", serviceKey).verify(); //$NON-NLS-1$

		// Borrow the entry from the pool
		final PoolEntry entry = channelPool.borrowEntry(serviceKey);
		boolean success = false;

		// Any acquireChannel failure will result in the entry being
		// invalidated
		try {
			// Initialize the entry
			entry.init(baseProvider);

			// Wrap the entry in a channel
			final BusChannel result = new PooledBusChannel(this, entry, serviceKey);
			// Only after this point does ownership of the entry pass to the returned channel,
			// which must release or invalidate it.
			success = true;

			// Return the wrapped channel
			return result;

		} finally {
			// Invalidate the entry if acquisition fails
			if (!success) {
				try {
					// After invalidate the entry is not poolable, so returnToPool removes it from
					// the pool instead of returning it.
					entry.invalidate();

				} finally {
					// The invalidated entry is removed from the pool
					returnToPool(entry);
				}
			}
		}
	}

	/**
	 * Returns the {@link MessagingPool} instance.
	 * 
	 * @return the {@link MessagingPool} instance
	 */
	MessagingPool<ServiceKey, PoolEntry> getChannelPool() {
		return channelPool;
	}

	/**
	 * Returns the {@link BusChannelProvider} that owns the channels that will be cached.
	 * 
	 * @return the {@link BusChannelProvider} that owns the channels that will be cached
	 */
	BusChannelProvider getBackingBusProvider() {
		return baseProvider;
	}

	/**
	 * Returns the {@link BusConfiguration} for this instance of {@link PooledBusChannelProvider}. The returned object is a copy of the supplied configuration
	 * so modifying it does not affect this provider.
	 * 
	 * @return the {@link BusConfiguration}
	 */
	BusConfiguration getConfiguration() {
		return configuration.copy();
	}

	/**
	 * Returns an outer entry to its pool, or invalidates it in the pool if it is no longer poolable.
	 * 
	 * @param entry
	 *            The entry
	 */
	void returnToPool(final PoolEntry entry) {
		// Entries that have never been initialized, or still hold a channel, go back to the pool;
		// entries whose channel was invalidated or released are discarded.
		if (entry.isPoolable()) {
			channelPool.returnEntry(entry.getServiceKey(), entry);
		} else {
			channelPool.invalidateEntry(entry.getServiceKey(), entry);
		}
	}

	/**
	 * Implementation of {@link BusChannel} as required by {@link PooledBusChannelProvider}
	 * 
	 * 
	 */
	private static class PooledBusChannel implements BusChannel {

		private final ServiceKey serviceKey;
		private final PooledBusChannelProvider provider;
		private PoolEntry entry;

		/**
		 * Creates a new {@link PooledBusChannel} using the specified arguments.
		 * 
		 * @param provider
		 *            the {@link PooledBusChannelProvider} that this {@link PooledBusChannel} instance was acquired from
		 * @param entry
		 *            the entry to wrap
		 * @param serviceKey
		 *            the service key
		 */
		PooledBusChannel(final PooledBusChannelProvider provider, final PoolEntry entry, final ServiceKey serviceKey) {
			this.serviceKey = serviceKey;
			this.provider = provider;
			this.entry = entry;
		}

		public void transmit(final Message message) throws TransportException {
			// A null entry means this wrapper was already released or invalidated; every operation
			// except the terminal ones then fails.
			if (entry == null) {
				throw new CmbTransmitException(serviceKey, "The channel is not open"); //$NON-NLS-1$
			}

			entry.getBackingChannel().transmit(message);
		}

		public Message receive() throws TransportException {
			if (entry == null) {
				throw new CmbReceiveException(serviceKey, "The channel is not open"); //$NON-NLS-1$
			}

			return entry.getBackingChannel().receive();
		}

		public void refreshChannel() throws CmbConnectionException {
			if (entry == null) {
				throw new CmbConnectionException(serviceKey, "The channel is not open"); //$NON-NLS-1$
			}

			entry.getBackingChannel().refreshChannel();
		}

		public void invalidateChannel() {
			if (entry != null) {
				try {
					entry.invalidate();

				} finally {
					try {
						// Invalidation happens first so returnToPool sees a non-poolable entry and
						// evicts it.
						provider.returnToPool(entry);
					} finally {
						// Nulling in finally makes terminal operations idempotent even if
						// returning to the pool throws.
						entry = null;
					}
				}
			}
		}

		public void releaseChannel() {
			if (entry != null) {
				try {
					provider.returnToPool(entry);

				} finally {
					entry = null;
				}
			}

		}
	}

	/**
	 * Class that represents an entry that is managed by the {@link MessagingPool} held by {@link PooledBusChannelProvider}.
	 * 
	 * 
	 */
	private static class PoolEntry {

		private final ServiceKey serviceKey;

		/*
		 * Initialization state. True if initialization has been initiated, false otherwise.
		 */
		private boolean initialized;

		private BusChannel backingChannel;

		/**
		 * Creates a new {@link PoolEntry} using the provided arguments.
		 * 
		 * @param serviceKey
		 *            the {@link ServiceKey} for this {@link PoolEntry}
		 */
		PoolEntry(final ServiceKey serviceKey) {
			this.serviceKey = serviceKey;
		}

		/**
		 * Returns the serviceKey.
		 * 
		 * @return the {@link ServiceKey}
		 */
		ServiceKey getServiceKey() {
			return serviceKey;
		}

		/**
		 * Returns true if the {@link PoolEntry} can be returned to the pool.
		 * 
		 * @return true if the {@link PoolEntry} can be returned to the pool
		 */
		boolean isPoolable() {
			// An uninitialized entry counts as poolable; an initialized entry with no channel
			// means acquisition failed or the channel was discarded.
			return (backingChannel != null) || (!initialized);
		}

		/**
		 * Invalidates and releases the backing resource. The {@link #isPoolable()} method returns false after this method is called.
		 */
		void invalidate() {
			try {
				if (backingChannel != null) {
					backingChannel.invalidateChannel();
				}
			} finally {
				backingChannel = null;
				// Marking initialized with no channel keeps init from reacquiring, so the entry
				// stays unpoolable for good.
				initialized = true;
			}
		}

		/**
		 * Releases the backing resource. The {@link #isPoolable()} method returns false after this method is called.
		 */
		void release() {
			try {
				if (backingChannel != null) {
					backingChannel.releaseChannel();
				}
			} finally {
				backingChannel = null;
				initialized = true;
			}
		}

		/**
		 * Initializes this pool entry by acquiring its backing channel, unless initialization has already been initiated.
		 * 
		 * @param backingProvider
		 *            the provider for the underlying {@link BusChannel}
		 * @throws CmbConnectionException
		 *             if connection to the service failed.
		 */
		void init(final BusChannelProvider backingProvider) throws CmbConnectionException {
			if (initialized) {
				// Channel is already initialized. Do nothing in this case
				return;
			}

			// Set the initialized state first
			initialized = true;
			assert (backingChannel == null) : "Backing channel already exists"; //$NON-NLS-1$

			backingChannel = backingProvider.acquireChannel(serviceKey);
		}

		/**
		 * Returns the wrapped {@link BusChannel}. This method should only be called after {@link #init(BusChannelProvider)} has succeeded.
		 * 
		 * @return the backing channel
		 */
		BusChannel getBackingChannel() {
			assert (initialized) : "Entry is not initialized"; //$NON-NLS-1$
			assert (backingChannel != null) : "The PoolEntry does not have a backing channel"; //$NON-NLS-1$
			return backingChannel;
		}

	}

	/**
	 * Implementation of {@link MessagingPool.EntryFactory} that manages the creation and destruction of {@link PoolEntry} instances.
	 * 
	 * 
	 */
	private static class PoolEntryObjectFactory implements MessagingPool.EntryFactory<ServiceKey, PoolEntry> {

		/**
		 * Creates a new PooledBusChannelProvider.PoolEntryObjectFactory instance.
		 */
		PoolEntryObjectFactory() {
			// Do nothing
		}

		public PoolEntry createEntry(final ServiceKey key) {
			if (tracer.isEnabled()) {
				tracer.trace("Creating PooledBusChannel for {0}", key); //$NON-NLS-1$
			}

			return new PoolEntry(key);
		}

		public void destroyEntry(final ServiceKey key, final PoolEntry obj) {
			if (tracer.isEnabled()) {
				tracer.trace("Destroying PooledBusChannel for {0}", key); //$NON-NLS-1$
			}

			// Destruction releases the backing channel rather than invalidating it; an entry
			// already invalidated has no channel, so nothing happens.
			obj.release();
		}

		public boolean isValid(final ServiceKey key, final PoolEntry obj) {
			return obj.isPoolable();
		}
	}

}
