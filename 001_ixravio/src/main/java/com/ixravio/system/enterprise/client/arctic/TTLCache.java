/*
 * Holds binding override data keyed by request number, with an age test based on a last update
 * time and a time-to-live. addBindings replaces the whole contents but does not touch
 * lastUpdateTime, so callers refresh that separately through setLastUpdateTime.
 */
package com.ixravio.system.enterprise.client.arctic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Mortal cache of BindingOverrideData objects keyed by request number.
 * 
 */
final class TTLCache {

    private final HashMap<Long, BindingOverrideData> cache;
    private long lastUpdateTime;
    private long timeToLive;

    /**
     * Builds an empty binding override cache with a specified time-to-live.
     */
    public TTLCache(long lastUpdateTime, long timeToLive) {
        this.cache = new HashMap<Long, BindingOverrideData>();
        this.lastUpdateTime = lastUpdateTime;
        this.timeToLive = timeToLive;
    }

    /**
     * Clears first, so the cache holds exactly the latest list; when two entries share a request
     * number, the later one wins.
     */
    public void addBindings(List<BindingOverrideData> bindings) {
        cache.clear();
        
        for (Iterator<BindingOverrideData> iter = bindings.iterator(); iter.hasNext();) {
            BindingOverrideData data = iter.next();
            cache.put(data.getRequestNumber(), data);
        }
    }

    /**
     * Returns null for a request number that is not cached.
     */
    public BindingOverrideData getBinding(long requestNumber) {
        return cache.get(requestNumber);
    }

    /**
     * With lastUpdateTime 1000 and timeToLive 500, isStale(1499) is false and isStale(1500) is
     * true; a negative timeToLive makes every time stale.
     */
    public boolean isStale(long time) {
        return timeToLive < 0 || lastUpdateTime + timeToLive <= time;
    }

    public void setLastUpdateTime(long lut) {
        this.lastUpdateTime = lut;
    }
    
    public void setTimeToLive(long ttl) {
        this.timeToLive = ttl;
    }

    public String toString() {
        // Copying through a TreeMap orders the printed entries by request number.
        ArrayList<BindingOverrideData> entries =
            new ArrayList<BindingOverrideData>(new TreeMap<Long, BindingOverrideData>(cache).values());
        return "[lastUpdateTime=" + lastUpdateTime
            + "; timeToLive=" + timeToLive
            + ";\ncache=" + entries + "]";
    }
  
}
