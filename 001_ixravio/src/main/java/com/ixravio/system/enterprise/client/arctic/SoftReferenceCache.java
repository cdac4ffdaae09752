/*
 * Caches up to cap values under strong references in an access-ordered map and demotes the least
 * recently used overflow into soft references, which the garbage collector may clear. get promotes
 * a still-live soft entry back to the strong map. Both get and put drain the reference queue to
 * drop soft-map entries whose values were cleared.
 */
package com.ixravio.system.enterprise.client.arctic;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftReferenceCache<K, V>
{

    private int cap;
    private LinkedHashMap<K, V> hardReferenceMap;
    private HashMap<K, SoftReference<V>> softReferenceMap;
    private ReferenceQueue<V> queue;

    public SoftReferenceCache(int initialCap)
    {
        if (initialCap < 1) {
            throw new IllegalArgumentException("The inital cap must be at least 1");
        }
        cap = initialCap;

        // The true argument orders iteration from least to most recently accessed, so the first
        // key is always the one to demote.
        hardReferenceMap = new LinkedHashMap<K, V>(16, 0.75f, true);
        softReferenceMap = new HashMap<K, SoftReference<V>>();
        queue = new ReferenceQueue<V>();
    }

    public V get(K key)
    {
        V value = hardReferenceMap.get(key);

        if (value == null) {
            // The soft entry is removed either way; a reference the collector has already cleared
            // simply yields null.
            SoftReference<V> softRef = softReferenceMap.remove(key);
            if (softRef != null) {
                value = softRef.get();
                if (value != null) {
                    hardReferenceMap.put(key, value);

                    // Promotion demotes the eldest strong entry, so the strong map's size stays
                    // unchanged.
                    K hardKey = hardReferenceMap.keySet().iterator().next();
                    V hardValue = hardReferenceMap.remove(hardKey);

                    softReferenceMap.put(hardKey, new CacheReference<K, V>(hardKey, hardValue, queue));
                }
            }
        }
        removeStaleReferences();
        return value;
    }

    Map<K, V> getHardReferenceMap()
    {
        return hardReferenceMap;
    }

    Map<K, SoftReference<V>> getSoftReferenceMap()
    {
        return softReferenceMap;
    }

    public void put(K key, V value)
    {
        if (value == null) {
            throw new NullPointerException("The given value is null");
        }

        hardReferenceMap.put(key, value);
        // Dropping any soft copy keeps each key in at most one of the two maps.
        softReferenceMap.remove(key);

        // With cap 2, putting a third key moves the least recently used of the three into the soft
        // map.
        if (hardReferenceMap.size() > cap) {

            K hardKey = hardReferenceMap.keySet().iterator().next();
            V hardValue = hardReferenceMap.remove(hardKey);
            CacheReference<K, V> cacheValue = new CacheReference<K, V>(hardKey, hardValue, queue);
            softReferenceMap.put(hardKey, cacheValue);
        }
        removeStaleReferences();

    }

    @SuppressWarnings("unchecked")
    private void removeStaleReferences()
    {
        CacheReference<K, V> reference = (CacheReference<K, V>)queue.poll();
        while (reference != null) {
            K key = reference.getCacheKey();
            // A key may have been softened again since this reference was queued, so only the
            // reference currently mapped is removed.
            if (reference.equals(softReferenceMap.get(key))) {
                softReferenceMap.remove(reference.getCacheKey());
            }
            reference = (CacheReference<K, V>)queue.poll();
        }
    }

    private static class CacheReference<K, V>
        extends SoftReference<V>
    {
        private K cacheKey;

        public CacheReference(K cacheKey, V object, ReferenceQueue<V> queue)
        {
            super(object, queue);
            this.cacheKey = cacheKey;
        }

        public K getCacheKey()
        {
            return cacheKey;
        }
    }
}
