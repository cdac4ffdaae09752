/*
 * A keyed pool contract: callers borrow, return or invalidate entries per key, while an
 * EntryFactory creates, validates and destroys them.
 */
package com.ixravio.system.enterprise.messaging.internal.util;

public interface MessagingPool<K, V>
{

    V borrowEntry( K key );


    void returnEntry( K key, V entry );


    void invalidateEntry( K key, V entry );


    void clear();

    interface EntryFactory<K, V>
    {
        V createEntry( K key );


        boolean isValid( K key, V value );


        void destroyEntry( K key, V value );
    }

}
