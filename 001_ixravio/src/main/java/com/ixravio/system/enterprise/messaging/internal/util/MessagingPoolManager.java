package com.ixravio.system.enterprise.messaging.internal.util;

public interface MessagingPoolManager
{

    /**
     * A global, default instance that can be used by callers without requiring any Enterprise infrastructure to be
     * present.
     */
    DefaultManager defaultManager = new DefaultManager();


    <K, V> PoolBuilder<K, V> createPool( String identifier, MessagingPool.EntryFactory<K, V> factory );

    class DefaultManager
    {

        DefaultManager()
        {};


        public MessagingPoolManager get()
        {
            // Each call delegates to PoolManager.getDefault() for the manager.
            return PoolManager.getDefault();
        }

    }


    interface PoolBuilder<K, V>
    {
        PoolBuilder<K, V> withMaximumEntriesPerKey( int max );


        PoolBuilder<K, V> withMaximumIdleTime( long millis );


        MessagingPool<K, V> build();
    }

}
