package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.internal.resource.Resource;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The <code>ResourceEntryChooser</code> is a helper class designed to perform
 * operations related to selecting endpoints from within a resource. Current features
 * include the ability to report as "avoided" certain endpoints. An avoided endpoint
 * is one that should only be used as a last resort.
 */
final class ResourceEntryChooser {
    /**
     * The set of resource entries that should currently be avoided.
     */
    private final HashSet<HostnameAndPort> avoidedEntries;
    
    /**
     * Constructs a new instance of this class.
     */
    public ResourceEntryChooser() {
        // Entries are shared across callers; every access below synchronizes on this set.
        avoidedEntries = new HashSet<HostnameAndPort>();
    }
    
    /**
     * Set the given entry as avoided or not avoided, as indicated by the given status.
     * @param entry The entry for which the avoidance status should be changed.
     * @param avoided <code>True</code> to avoid the given entry; <code>false</code>
     * to un-avoid the given entry.
     */
    public void setAvoided(ResourceEntry entry, boolean avoided) {
        // Entries are keyed by target and port only, so two entries with the same host and port
        // share one avoidance status. Adding an entry twice or removing an absent entry has no
        // effect.
        HostnameAndPort key = createAvoidanceKey(entry.getTarget(), entry.getPort());
        synchronized(avoidedEntries) {
            if(avoided) {
                avoidedEntries.add(key);
            } else {
                avoidedEntries.remove(key);
            }
        }
    }
    
    /**
     * Determine if the given entry is currently avoided.
     * @param entry The entry to check.
     * @return <code>True</code> if the entry is currently being avoided;
     * <code>false</code> if the entry can currently be used.
     */
    public boolean isAvoided(ResourceEntry entry) {
        Object key = createAvoidanceKey(entry.getTarget(), entry.getPort());
        synchronized(avoidedEntries) {
            return avoidedEntries.contains(key);
        }
    }
    
    /**
     * Retrieve an iterator for the given resource.
     * <p>
     * If the given resource contains any currently-avoided entries,
     * this iterator will return all non-avoided entries first, followed
     * by any avoided entries.
     * <p>
     * If this chooser reports no avoided entries then the given resource's
     * <code>iterator()</code> method will be called and returned.
     * @param resource The resource for which an iterator should be retrieved.
     * @return A non-null entry iterator.
     */
    public Iterator<ResourceEntry> resourceEntryIterator(Resource resource) {
        // The emptiness check happens under the lock. An entry avoided after this point is not
        // reordered by an iterator already returned.
        boolean easyCase;
        synchronized(avoidedEntries) {
            easyCase = avoidedEntries.isEmpty();
        }
        // With nothing avoided, the resource's own iterator is returned, with no filtering or
        // buffering.
        return (easyCase ? resource.iterator() : new AvoidanceIterator(resource));
    }
    
    /**
     * The resource entry iterator that will use the resource iterator to fetch
     * and iterate over the resource's entries, but will perform some caching
     * and filtering to ensure that avoided entries are iterated through last.
     */
    private class AvoidanceIterator implements Iterator<ResourceEntry> {
        /**
         * This resource's original iterator.
         */
        private final Iterator<ResourceEntry> baseIterator;
        
        /**
         * A list of avoided resource entries found by this iterator.
         */
        private final ArrayList<ResourceEntry> avoided;
        
        /**
         * An iterator over the avoided entries in the
         * {@link #avoided} list, or <code>null</code> if the
         * base iterator has not yet run out of entries.
         */
        private Iterator<ResourceEntry> avoidedIterator;
        
        /**
         * Constructs a new avoiding iterator.
         * @param resource The resource for which this iterator should be created.
         */
        @SuppressWarnings("synthetic-access")
        public AvoidanceIterator(Resource resource) {
            super();
            avoided = new ArrayList<ResourceEntry>();
            baseIterator = resource.iterator();
        }
        
        // (Inherit Javadoc)
        @Override
        public boolean hasNext() {
            // Buffered avoided entries count as remaining. If the base iterator still has items
            // and they are all avoided, next still returns something, because it falls through to
            // the avoided list.
            if(baseIterator.hasNext()) {
                return true;
            }
            
            if(avoidedIterator==null) {
                avoidedIterator = avoided.iterator();
            }
            
            return avoidedIterator.hasNext();
        }

        // (Inherit Javadoc)
        @Override
        public ResourceEntry next() {
            // Avoidance is checked at the moment each entry is reached, so a status change during
            // iteration affects entries not yet visited.
            while(baseIterator.hasNext()) {
                ResourceEntry entry = baseIterator.next();
                
                if(!isAvoided(entry)) {
                    return entry;
                }
                
                // Avoided entries are held back and returned in their original order only after
                // the base iterator is exhausted.
                avoided.add(entry);
            }
            
            // The list iterator is created only after the last add. Creating it earlier would make
            // the next call throw ConcurrentModificationException.
            if(avoidedIterator==null) {
                avoidedIterator = avoided.iterator();
            }
            
            // When both sources are exhausted, the list iterator throws NoSuchElementException, as
            // the Iterator contract requires.
            return avoidedIterator.next();
        }

        // (Inherit Javadoc)
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }
    
    /**
     * Creates the hostname/port key that should be used to manage resource
     * entry avoidance.
     * @param host The hostname.
     * @param port The port.
     * @return The key.
     */
    private static HostnameAndPort createAvoidanceKey(String host, int port) {
        return new HostnameAndPort(host, port);
    }
    
    /**
     * A simple combination of a hostname and an int port. Just put the
     * two together and we'll use them to find things.
     */
    private static class HostnameAndPort {
        /**
         * A useful prime number for calculating hash codes.
         */
        private static final int HASH_PRIME=7307;
    
        /**
         * The hostname value.
         */
        private final String hostname;
        
        /**
         * The port value.
         */
        private int port;
        
        /**
         * Constructs a new instance from the given arguments.
         * @param host The hostname.
         * @param port The port.
         */
        HostnameAndPort(String host, int port) {
            this.hostname = host;
            this.port = port;
        }
        
        // (Inherit Javadoc)
        @SuppressWarnings("null")
        @Override
        public boolean equals(Object obj) {
            if(obj==this) return true;
            if(!(obj instanceof HostnameAndPort)) return false;
            HostnameAndPort tap = (HostnameAndPort) obj;
            // A null hostname equals only another null hostname.
            return (tap.port==port && (hostname!=null ? hostname.equals(tap.hostname) : tap.hostname==null));
        }
        
        // (Inherit Javadoc)
        @Override
        public int hashCode() {
            // Example: port 80 with a hostname hashing to 1 gives 80 + 7307 × 1 = 7387; int
            // overflow simply wraps.
            return port+(HASH_PRIME*(hostname!=null ? hostname.hashCode() : 0));
        }
        
        // (Inherit Javadoc)
        @Override
        public String toString() {
            return hostname+':'+port;
        }
    }
}
