/*
 * Maps keys to values in one array of entries kept sorted by a spread hash of each key, so a
 * lookup runs a binary search on that hash and then scans the neighbours that share it. Null keys
 * and values are stored as a shared sentinel object, so equality and hashing need no null checks,
 * and the getters turn the sentinel back into null. put, search and delete keep the array sorted
 * and packed in slots 0 to size-1. The key, entry and value views read and change that same array
 * through the outer instance. Serialization writes the size and the unwrapped pairs, and rebuilds
 * the array by inserting each pair again.
 */
package com.ixravio.system.util;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map implementation using an array sorted by hash code.
 * This class supports all map operations and permits null values and the null key. Mappings are
 * located by a binary search over the hash codes of the keys in the underlying array. This map is
 * not synchronized.
 *
 * @param <K> the type of keys maintained by this map.
 * @param <V> the type of mapped values.
 *
 * @see java.util.HashMap
 */
public class ArrayMap<K, V> implements Map<K, V>, Cloneable, Serializable {

    private static final long serialVersionUID = -1074494968273314721L;
    /**
     * Size of the first array put allocates when entries is null; constructor requests at or below
     * this leave allocation to put.
     */
    private static final int INITIAL_CAPACITY = 4;

    /**
     * Stored in place of a null key or value; it equals only itself, so two nulls match each other
     * and nothing else.
     */
    static final Object NULL_OBJECT = new Object();

    static Object wrap(final Object object) {
        // Applied before every search and store so stored keys and values are never null.
        return object == null ? NULL_OBJECT : object;
    }

    /**
     * Callers pass wrapped values, so left is never null; the identity test also covers the
     * sentinel, whose equals is identity.
     */
    static boolean equal(final Object left, final Object right) {
        return left == right || left.equals(right);
    }

    /**
     * Mixes the key's hashCode across the bits of the int, and the result orders the array as a
     * signed int. A hashCode of 0 does not stay 0: the first step adds ~0, which is -1.
     */
    static int hash(final Object object) {
        // spread the bits of the hash code
        int hash = object.hashCode();
        hash += ~(hash << 9);
        hash ^=  (hash >>> 14);
        hash +=  (hash << 4);
        hash ^=  (hash >>> 10);
        return hash;
     }

    @SuppressWarnings("unchecked")
    static <K, V> Entry<K, V>[] newEntryArray(final int size) {
        // A generic array can't be created directly, so a raw Entry array is cast; it only ever
        // holds Entry instances.
        return new Entry[size];
    }

    /**
     * Returns a new, empty map with an initial capacity of 4.
     */
    public ArrayMap() {
        // do nothing
    }

    /**
     * Returns a new, empty map with the specified initial capacity.
     *
     * @param capacity the initial capacity of this map.
     */
    public ArrayMap(final int capacity) {
        // A capacity of 4 or less, zero and negatives included, leaves entries null until the
        // first put allocates 4 slots; a larger one, e.g. 10, is allocated now and doubles to 20
        // when it fills.
        if (capacity > INITIAL_CAPACITY) {
            entries = newEntryArray(capacity);
        }
    }

    /**
     * Returns a new map containing the specified map's mappings.
     * The mappings are inserted into the new map by calling <code>put</code>. This map will have
     * an initial capacity sufficient to hold the number of mappings in the specified map.
     *
     * @param map the mappings to be placed in the new map.
     */
    public ArrayMap(final Map<? extends K, ? extends V> map) {
        // Sizing first means putAll of a map with more than 4 entries never has to reallocate.
        this(map.size());
        putAll(map);
    }

    /* (non-Javadoc)
     * @see java.util.Map#clear()
     */
    public void clear() {
        // Dropping the array keeps the rule that entries is null only while size is 0; the next
        // put allocates a fresh array of 4.
        entries = null;
        size = 0;
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(final Object key) {
        return search(wrap(key)) != -1;
    }

    /* (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        return new EntrySet();
    }

    /* (non-Javadoc)
     * @see java.util.Map#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object) {

        if (this == object) {
            return true;
        }
        if (!(object instanceof Map)) {
            return false;
        }
        final Map<?, ?> _object = (Map<?, ?>) object;
        if (size != _object.size()) {
            return false;
        }

        // getValue unwraps, so a stored null has to be checked with containsKey to tell a null
        // mapping in the other map from a missing key.
        for (int i = 0; i < size; i++) {
            final Entry<?, ?> entry = entries[i];
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            if (value == null) {
                if (_object.get(key) != null || !_object.containsKey(key)) {
                    return false;
                }
            } else if (!value.equals(_object.get(key))) {
                return false;
            }
        }

        return true;

    }

    /* (non-Javadoc)
     * @see java.util.Map#hashCode()
     */
    @Override
    public int hashCode() {
        // Sums Entry.hashCode, which is key hash XOR value hash, so the array order does not
        // affect the result and equal maps give equal hashes.
        int hash = 0;
        for (int i = 0; i < size; i++) {
            hash += entries[i].hashCode();
        }
        return hash;
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(final Object value) {
        final Object _value = wrap(value);
        // Linear scan, because the array is ordered by key hash, which says nothing about where a
        // value sits.
        for (int i = 0; i < size; i++) {
            if (equal(_value, entries[i].value)) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /* (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    public Set<K> keySet() {
        return new KeySet();
    }

    /* (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    public V get(final Object key) {
        final int pos = search(wrap(key));
        // Returns null both for a missing key and for a key mapped to null; containsKey tells the
        // two apart.
        return pos == -1 ? null : entries[pos].getValue();
    }

    /* (non-Javadoc)
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public V put(final K key, final V value) {

        // The new entry wraps key and value and caches the spread hash; it either replaces the
        // entry with an equal key or is inserted in order.
        final Entry<K, V> entry = new Entry<>(key, value);
        final int hash = entry.hash;
        int pos;

        // find an existing key or the insertion point
        if (size > 0) {
            // Bounds cover the live slots only; the loop either finds an equal key, breaks inside
            // a group of equal hashes, or ends with left one past right at the insertion point.
            int left = 0;
            int right = size - 1;
            do {

                // binary search by hash code
                pos = (left + right) >>> 1;
                final int _hash = entries[pos].hash;

                // found a hash code match
                if (hash == _hash) {

                    // found exact match, update value
                    if (equal(entry.key, entries[pos].key)) {
                        // The old Entry object is swapped out rather than updated, so an Entry
                        // obtained earlier through entrySet no longer reflects this key's mapping.
                        final Entry<K, V> _entry = entries[pos];
                        entries[pos] = entry;
                        return _entry.getValue();
                    }

                    // search backwards for exact match
                    for (int _pos = pos - 1; _pos >= 0 && hash == entries[_pos].hash; _pos--) {
                        if (equal(entry.key, entries[_pos].key)) {
                            final Entry<K, V> _entry = entries[_pos];
                            entries[_pos] = entry;
                            return _entry.getValue();
                        }
                    }

                    // search forwards for exact match
                    for (int _pos = pos + 1; _pos < size && hash == entries[_pos].hash; _pos++) {
                        if (equal(entry.key, entries[_pos].key)) {
                            final Entry<K, V> _entry = entries[_pos];
                            entries[_pos] = entry;
                            return _entry.getValue();
                        }
                    }

                    // Hash found but key absent: pos lies inside the group of equal hashes, so
                    // inserting there keeps the array sorted.
                    break;
                }

                // search left
                if (hash < _hash) {
                    right = pos - 1;
                }

                // search right
                else {
                    left = pos + 1;
                }

            } while (left <= right);

            // back up if left bound exceeded, this is an inversion of bound values, not a match
            if (left > right) {
                // Reached only when the loop ran out without a hash match; right + 1 is the first
                // slot with a larger hash. E.g. hashes [3, 7, 12] and new hash 9: pos 1 sets left
                // to 2, pos 2 sets right to 1, so pos is 2 and 12 moves to slot 3.
                pos = right + 1;
            }

        } else {
            // Empty map: entries may still be null, and the capacity check below allocates it.
            pos = 0;
        }

        // full array, reallocate
        if (entries == null || size == entries.length) {
            // Size is 0 here only when entries is null, so the first array gets 4 slots; a full
            // array doubles after that, e.g. 4 to 8 to 16.
            final int _capacity = size == 0 ? INITIAL_CAPACITY : size << 1;
            final Entry<K, V>[] _entry = newEntryArray(_capacity);
            if (size > 0) {
                // Only live slots are copied; the rest of the new array stays null.
                System.arraycopy(entries, 0, _entry, 0, size);
            }
            entries = _entry;
        }

        // shift trailing entries
        final int shift = size - pos;
        if (shift > 0) {
            System.arraycopy(entries, pos, entries, pos + 1, shift);
        }

        // insert entry
        entries[pos] = entry;
        size++;

        return null;

    }

    /* (non-Javadoc)
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(final Map<? extends K, ? extends V> map) {
        // Each pair goes through put, so a key already present is replaced and sorted order is
        // kept.
        for (final java.util.Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /* (non-Javadoc)
     * @see java.util.Map#remove(java.lang.Object)
     */
    public V remove(final Object key) {
        final int pos = search(wrap(key));
        if (pos == -1) {
            return null;
        }
        // Read the value before delete shifts later entries over this slot.
        final V value = entries[pos].getValue();
        delete(pos);
        return value;
    }

    /* (non-Javadoc)
     * @see java.util.Map#size()
     */
    public int size() {
        return size;
    }

    /* (non-Javadoc)
     * @see java.util.Map#values()
     */
    public Collection<V> values() {
        return new ValueCollection();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // 128 characters per entry is only a starting capacity; the output lists entries in hash
        // order, e.g. [a=1, b=2], not insertion order.
        final StringBuilder string = new StringBuilder(128 * (size + 1));
        string.append('[');
        for (int i = 0; i < size; i++) {
            string.append(entries[i]);
            if (i < size - 1) {
                string.append(", ");
            }
        }
        string.append(']');
        return string.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        try {

            // shallow copy this object
            @SuppressWarnings("unchecked")
            final
            ArrayMap<K, V> copy = (ArrayMap<K, V>) super.clone();

            // deep copy the entries array
            if (entries != null) {
                // A new array keeps later inserts and deletes on the copy away from this map, and
                // cloning each Entry keeps setValue through the copy's entry set off this map's
                // entries; the key and value objects themselves are shared.
                copy.entries = newEntryArray(this.entries.length);
                for (int i = 0; i < size; i++) {
                    @SuppressWarnings("unchecked")
                    final Entry<K, V> e = (Entry<K, V>) entries[i].clone();
                    copy.entries[i] = e;
                }
            }

            return copy;
        } catch (final CloneNotSupportedException e) {
            // Object.clone throws this only for classes that are not Cloneable; it is rethrown
            // through ExceptionAdapter because clone declares no checked exception.
            throw new ExceptionAdapter(e);
        }
    }

    /**
     * Takes an already wrapped key and returns the index of the entry with an equal key, or -1. It
     * runs the same search as put but reports no insertion point, and with size 0 it returns
     * before reading entries, which may be null.
     */
    int search(final Object key) {
        // binary search for existing entry
        if (size > 0) {
            final int hash = hash(key);
            int left = 0;
            int right = size - 1;
            do {

                // binary search by hash code
                final int pos = (left + right) >>> 1;
                final int _hash = entries[pos].hash;

                // found a hash code match
                if (hash == _hash) {

                    // found exact match, return position
                    if (equal(key, entries[pos].key)) {
                        return pos;
                    }

                    // search backwards for exact match
                    for (int _pos = pos - 1; _pos >= 0 && hash == entries[_pos].hash; _pos--) {
                        if (equal(key, entries[_pos].key)) {
                            return _pos;
                        }
                    }

                    // search forwards for exact match
                    for (int _pos = pos + 1; _pos < size && hash == entries[_pos].hash; _pos++) {
                        if (equal(key, entries[_pos].key)) {
                            return _pos;
                        }
                    }

                    // no exact key match
                    return -1;
                }

                // search left
                if (hash < _hash) {
                    right = pos - 1;
                }

                // search right
                else {
                    left = pos + 1;
                }

            } while (left <= right);

            // no matching hash code
            return -1;
        }
        return -1;
    }

    /**
     * Closes the gap at pos by moving the later entries down one. E.g. size 5 and pos 1: shift is
     * 3, slots 2 to 4 move to 1 to 3, and slot 4 is cleared.
     */
    void delete(final int pos) {
        final int shift = size - pos - 1;
        if (shift > 0) {
            System.arraycopy(entries, pos + 1, entries, pos, shift);
        }
        // Clearing the freed slot keeps every slot past size null and releases the removed entry.
        entries[--size] = null;
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // Both fields are transient, so nothing of the map is written here; the count and the
        // unwrapped pairs follow, so the stream carries null and never the sentinel.
        out.defaultWriteObject();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeObject(entries[i].getKey());
            out.writeObject(entries[i].getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        final int _size = in.readInt();
        // A negative count can only come from a corrupt stream and is rejected before any array is
        // sized.
        if (_size < 0) {
            throw new InvalidObjectException("size less than zero");
        }
        // Grows by doubling from 4 until the count fits, e.g. 5 entries give 8, so the puts below
        // never reallocate.
        int capacity = INITIAL_CAPACITY;
        while (capacity < _size) {
            capacity <<= 1;
        }
        entries = newEntryArray(capacity);
        for (int i = 0; i < _size; i++) {
            final K key = (K) in.readObject();
            final V value = (V) in.readObject();
            // Going through put wraps nulls again, recomputes hashes in this run and restores
            // sorted order, so the order of pairs in the stream does not matter.
            put(key, value);
        }
    }

    /**
     * Holds the wrapped key and value plus the cached spread hash of the wrapped key; the map's
     * order relies on that hash staying fixed while the entry is stored. EntrySet hands out these
     * same objects, so setValue writes straight into the map.
     */
    private static class Entry<K, V> implements java.util.Map.Entry<K, V>, Cloneable {

        Object key;
        Object value;
        int hash;

        Entry(final K key, final V value) {
            this.key = wrap(key);
            this.value = wrap(value);
            // A null key hashes the sentinel, so every null key lands on the same hash within a
            // run.
            hash = hash(this.key);
        }

        /**
         * Used by clone to copy fields that are already wrapped and hashed, without wrapping or
         * hashing them again.
         */
        private Entry(final Object key, final Object value, final int hash) {
            this.key = key;
            this.value = value;
            this.hash = hash;
        }

        K unwrapKey(final Object object) {
            // Unchecked cast; anything other than the sentinel was stored from a K.
            return object == NULL_OBJECT ? null : (K) object;
        }

        V unwrapValue(final Object object) {
            return object == NULL_OBJECT ? null : (V) object;
        }

        /* (non-Javadoc)
         * @see java.util.Map.Entry#getKey()
         */
        public K getKey() {
            return unwrapKey(key);
        }

        /* (non-Javadoc)
         * @see java.util.Map.Entry#getValue()
         */
        public V getValue() {
            return unwrapValue(value);
        }

        /* (non-Javadoc)
         * @see java.util.Map.Entry#setValue(java.lang.Object)
         */
        public V setValue(final V value) {
            // Returns the previous value unwrapped and stores the new one wrapped; the key and
            // hash are untouched, so the entry keeps its place in the sorted array.
            final V _value = unwrapValue(this.value);
            this.value = wrap(value);
            return _value;
        }

        /* (non-Javadoc)
         * @see java.util.Map.Entry#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof java.util.Map.Entry)) {
                return false;
            }
            final java.util.Map.Entry<?, ?> _object = (java.util.Map.Entry<?, ?>) object;
            // The other entry's nulls are wrapped so they match a stored sentinel by identity.
            final Object _key = wrap(_object.getKey());
            final Object _value = wrap(_object.getValue());
            return key.equals(_key) && value.equals(_value);
        }

        /* (non-Javadoc)
         * @see java.util.Map.Entry#hashCode()
         */
        @Override
        public int hashCode() {
            // Key hash XOR value hash with null counted as 0, the form Map.Entry specifies, so
            // these entries hash like entries of other Map implementations.
            return (key == NULL_OBJECT ? 0 : key.hashCode()) ^ (value == NULL_OBJECT ? 0 : value.hashCode());
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            final StringBuilder string = new StringBuilder(128);
            // Unwrapped so a null prints as null and not as the sentinel's toString.
            string.append(unwrapKey(key));
            string.append('=');
            string.append(unwrapValue(value));
            return string.toString();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#clone()
         */
        @Override
        public Object clone() {
            return new Entry<>(key, value, hash);
        }

    }

    /**
     * Walks slots 0 to size-1 by index in the live array; subclasses decide what each slot yields
     * and how it is removed. hasNext reads size each time, so removals through the iterator
     * shorten the walk.
     */
    private abstract class BaseIterator<E> implements Iterator<E> {

        private int cursor;
        private boolean removed;

        /* (non-Javadoc)
         * @see java.util.Iterator#hasNext()
         */
        @Override
        public boolean hasNext() {
            return cursor < size;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#next()
         */
        @Override
        public E next() {
            if (hasNext()) {
                removed = false;
                // Clearing removed re-allows one remove for the element just returned.
                return value(cursor++);
            }
            throw new NoSuchElementException();
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        @Override
        public void remove() {
            // One remove per next: cursor 0 means next was never called, and removed means this
            // element is already gone.
            if (cursor == 0 || removed) {
                throw new IllegalStateException();
            }
            // Stepping back first makes the entry that delete shifts into this slot the next one
            // returned. E.g. after next returns slot 2 the cursor is 3; remove deletes slot 2 and
            // sets the cursor to 2, where the old slot 3 now sits.
            nuke(--cursor);
            removed = true;
        }

        /**
         * Returns what the iterator yields for the slot at cursor.
         */
        protected abstract E value(int cursor);

        /**
         * Removes the slot at cursor from the backing map.
         */
        protected abstract void nuke(int cursor);

    }

    /**
     * Live view of the keys backed by the outer array; removals delete whole mappings, and it
     * never copies the keys.
     */
    private class KeySet implements Set<K> {

        /* (non-Javadoc)
         * @see java.util.Set#add(java.lang.Object)
         */
        public boolean add(final K object) {
            // A key alone has no value to store, so views reject adds.
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see java.util.Set#addAll(java.util.Collection)
         */
        public boolean addAll(final Collection<? extends K> object) {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see java.util.Set#clear()
         */
        public void clear() {
            ArrayMap.this.clear();
        }

        /* (non-Javadoc)
         * @see java.util.Set#contains(java.lang.Object)
         */
        public boolean contains(final Object object) {
            return search(wrap(object)) != -1;
        }

        /* (non-Javadoc)
         * @see java.util.Set#containsAll(java.util.Collection)
         */
        public boolean containsAll(final Collection<?> coll) {
            boolean subset = true;
            // Stops at the first element that is not a key.
            for (final Iterator<?> it = coll.iterator(); subset && it.hasNext();) {
                subset = contains(it.next());
            }
            return subset;
        }

        /* (non-Javadoc)
         * @see java.util.Set#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object object) {

            // same object
            if (this == object) {
                return true;
            }

            // not a set
            if (!(object instanceof Set)) {
                return false;
            }
            final Set<?> _object = (Set<?>) object;

            // unequal size
            if (size != _object.size()) {
                return false;
            }

            // Equal sizes plus every element of the other set being a key here means both sets
            // hold the same keys.
            return containsAll(_object);

        }

        /* (non-Javadoc)
         * @see java.util.Set#hashCode()
         */
        @Override
        public int hashCode() {
            int hash = 0;
            for (int i = 0; i < size; i++) {
                // A null key counts as 0, matching the Set rule that the hash is the sum of
                // element hashes.
                hash += entries[i].key == NULL_OBJECT ? 0 : entries[i].key.hashCode();
            }
            return hash;
        }

        /* (non-Javadoc)
         * @see java.util.Set#isEmpty()
         */
        public boolean isEmpty() {
            return size == 0;
        }

        /* (non-Javadoc)
         * @see java.util.Set#iterator()
         */
        public Iterator<K> iterator() {
            return new SetIterator();
        }

        /* (non-Javadoc)
         * @see java.util.Set#remove(java.lang.Object)
         */
        public boolean remove(final Object object) {
            final int pos = search(wrap(object));
            if (pos == -1) {
                return false;
            }
            delete(pos);
            return true;
        }

        /* (non-Javadoc)
         * @see java.util.Set#removeAll(java.util.Collection)
         */
        public boolean removeAll(final Collection<?> coll) {
            boolean changed = false;
            for (final Iterator<?> it = coll.iterator(); it.hasNext();) {
                changed |= remove(it.next());
            }
            return changed;
        }

        /* (non-Javadoc)
         * @see java.util.Set#retainAll(java.util.Collection)
         */
        public boolean retainAll(final Collection<?> coll) {
            final int _size = size;
            // pos advances only when the key stays, because delete moves the next entry into pos;
            // the result is true when the count dropped.
            for (int pos = 0; pos < size;) {
                // The collection is asked about the unwrapped key, so a null key is tested as
                // null.
                if (coll.contains(entries[pos].getKey())) {
                    pos++;
                } else {
                    delete(pos);
                }
            }
            return _size != size;
        }

        /* (non-Javadoc)
         * @see java.util.Set#size()
         */
        public int size() {
            return size;
        }

        /* (non-Javadoc)
         * @see java.util.Set#toArray()
         */
        public Object[] toArray() {
            final Object[] array = new Object[size];
            for (int i = 0; i < size; i++) {
                array[i] = entries[i].getKey();
            }
            return array;
        }

        /* (non-Javadoc)
         * @see java.util.Set#toArray(T[])
         */
        @SuppressWarnings("unchecked")
        public <T> T[] toArray(T[] array) {
            // A too small array is replaced by a new one with the same component type and exactly
            // size slots.
            if (array.length < size) {
                final Class<?> ct = array.getClass().getComponentType();
                array = (T[]) Array.newInstance(ct, size);
            }
            for (int i = 0; i < size; i++) {
                array[i] = (T) entries[i].getKey();
            }
            if (array.length > size) {
                // A larger array gets null right after the last element to mark where the elements
                // end.
                array[size] = null;
            }
            return array;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            final StringBuilder string = new StringBuilder(128 * (size + 1));
            string.append('[');
            for (int i = 0; i < size; i++) {
                string.append(entries[i].getKey());
                if (i < size - 1) {
                    string.append(", ");
                }
            }
            string.append(']');
            return string.toString();
        }

        private class SetIterator extends BaseIterator<K> {

            /* (non-Javadoc)
             * @see com.ixravio.system.util.ArrayMap.BaseIterator#value(int)
             */
            @Override
            protected K value(final int cursor) {
                return entries[cursor].getKey();
            }

            /* (non-Javadoc)
             * @see com.ixravio.system.util.ArrayMap.BaseIterator#nuke(int)
             */
            @Override
            protected void nuke(final int cursor) {
                delete(cursor);
            }

        }

    }

    /**
     * Live view of the stored Entry objects; its entries can change values through setValue, but
     * it cannot add mappings.
     */
    private class EntrySet implements Set<java.util.Map.Entry<K, V>> {

        /* (non-Javadoc)
         * @see java.util.Set#add(java.lang.Object)
         */
        public boolean add(final java.util.Map.Entry<K, V> object) {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see java.util.Set#addAll(java.util.Collection)
         */
        public boolean addAll(final Collection<? extends java.util.Map.Entry<K, V>> coll) {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see java.util.Set#clear()
         */
        public void clear() {
            ArrayMap.this.clear();
        }

        /* (non-Javadoc)
         * @see java.util.Set#contains(java.lang.Object)
         */
        public boolean contains(final Object object) {
            if (!(object instanceof java.util.Map.Entry)) {
                return false;
            }
            final java.util.Map.Entry<?, ?> entry = (java.util.Map.Entry<?, ?>) object;
            // An entry is contained only when its key is found and its wrapped value equals the
            // stored one.
            final int pos = search(wrap(entry.getKey()));
            return pos != -1 && equal(wrap(entry.getValue()), entries[pos].value);
        }

        /* (non-Javadoc)
         * @see java.util.Set#containsAll(java.util.Collection)
         */
        public boolean containsAll(final Collection<?> coll) {
            boolean subset = true;
            for (final Iterator<?> it = coll.iterator(); subset && it.hasNext();) {
                subset = contains(it.next());
            }
            return subset;
        }

        /* (non-Javadoc)
         * @see java.util.Set#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object object) {

            // same object
            if (this == object) {
                return true;
            }

            // not a set
            if (!(object instanceof Set)) {
                return false;
            }
            final Set<?> _object = (Set<?>) object;

            // unequal size
            if (size != _object.size()) {
                return false;
            }

            return containsAll(_object);

        }

        /* (non-Javadoc)
         * @see java.util.Set#hashCode()
         */
        @Override
        public int hashCode() {
            int hash = 0;
            for (int i = 0; i < size; i++) {
                // Same sum as the map's own hashCode, so the two agree.
                hash += entries[i].hashCode();
            }
            return hash;
        }

        /* (non-Javadoc)
         * @see java.util.Set#isEmpty()
         */
        public boolean isEmpty() {
            return size == 0;
        }

        /* (non-Javadoc)
         * @see java.util.Set#iterator()
         */
        public Iterator<java.util.Map.Entry<K, V>> iterator() {
            return new SetIterator();
        }

        /* (non-Javadoc)
         * @see java.util.Set#remove(java.lang.Object)
         */
        public boolean remove(final Object object) {
            if (!(object instanceof java.util.Map.Entry)) {
                return false;
            }
            final java.util.Map.Entry<?, ?> entry = (java.util.Map.Entry<?, ?>) object;
            final int pos = search(wrap(entry.getKey()));
            // Removes only when both key and value match; a matching key with another value leaves
            // the map unchanged.
            if (pos == -1 || !equal(wrap(entry.getValue()), entries[pos].value)) {
                return false;
            }
            delete(pos);
            return true;
        }

        /* (non-Javadoc)
         * @see java.util.Set#removeAll(java.util.Collection)
         */
        public boolean removeAll(final Collection<?> coll) {
            boolean changed = false;
            for (final Iterator<?> it = coll.iterator(); it.hasNext();) {
                changed |= remove(it.next());
            }
            return changed;
        }

        /* (non-Javadoc)
         * @see java.util.Set#retainAll(java.util.Collection)
         */
        public boolean retainAll(final Collection<?> coll) {
            final int _size = size;
            for (int pos = 0; pos < size;) {
                // The collection is handed the stored Entry, whose equals compares unwrapped key
                // and value pairs.
                if (coll.contains(entries[pos])) {
                    pos++;
                } else {
                    delete(pos);
                }
            }
            return _size != size;
        }

        /* (non-Javadoc)
         * @see java.util.Set#size()
         */
        public int size() {
            return size;
        }

        /* (non-Javadoc)
         * @see java.util.Set#toArray()
         */
        public Object[] toArray() {
            final Object[] array = new Object[size];
            for (int i = 0; i < size; i++) {
                // The stored Entry objects go out directly, so setValue on an array element
                // changes this map.
                array[i] = entries[i];
            }
            return array;
        }

        /* (non-Javadoc)
         * @see java.util.Set#toArray(T[])
         */
        @SuppressWarnings("unchecked")
        public <T> T[] toArray(T[] array) {
            if (array.length < size) {
                final Class<?> ct = array.getClass().getComponentType();
                array = (T[]) Array.newInstance(ct, size);
            }
            for (int i = 0; i < size; i++) {
                array[i] = (T) entries[i];
            }
            if (array.length > size) {
                array[size] = null;
            }
            return array;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            final StringBuilder string = new StringBuilder(128 * (size + 1));
            string.append('[');
            for (int i = 0; i < size; i++) {
                string.append(entries[i]);
                if (i < size - 1) {
                    string.append(", ");
                }
            }
            string.append(']');
            return string.toString();
        }

        private class SetIterator extends BaseIterator<java.util.Map.Entry<K, V>> {

            /* (non-Javadoc)
             * @see com.ixravio.system.util.ArrayMap.BaseIterator#value(int)
             */
            @Override
            protected java.util.Map.Entry<K, V> value(final int cursor) {
                // Returns the stored Entry itself, so setValue during iteration writes into the
                // map.
                return entries[cursor];
            }

            /* (non-Javadoc)
             * @see com.ixravio.system.util.ArrayMap.BaseIterator#nuke(int)
             */
            @Override
            protected void nuke(final int cursor) {
                delete(cursor);
            }

        }

    }

    /**
     * Live view of the values in hash order of their keys; values may repeat, and removing one
     * deletes its whole mapping.
     */
    private class ValueCollection implements Collection<V> {

        /* (non-Javadoc)
         * @see java.util.Collection#add(java.lang.Object)
         */
        public boolean add(final V object) {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see java.util.Collection#addAll(java.util.Collection)
         */
        public boolean addAll(final Collection<? extends V> coll) {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see java.util.Collection#clear()
         */
        public void clear() {
            ArrayMap.this.clear();
        }

        /* (non-Javadoc)
         * @see java.util.Collection#contains(java.lang.Object)
         */
        public boolean contains(final Object object) {
            // Linear scan over all entries, since values are not ordered.
            return containsValue(object);
        }

        /* (non-Javadoc)
         * @see java.util.Collection#containsAll(java.util.Collection)
         */
        public boolean containsAll(final Collection<?> coll) {
            boolean subset = true;
            for (final Iterator<?> it = coll.iterator(); subset && it.hasNext();) {
                subset = contains(it.next());
            }
            return subset;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#isEmpty()
         */
        public boolean isEmpty() {
            return size == 0;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#iterator()
         */
        public Iterator<V> iterator() {
            return new CollectionIterator();
        }

        /* (non-Javadoc)
         * @see java.util.Collection#remove(java.lang.Object)
         */
        public boolean remove(final Object value) {
            // Deletes only the first entry with an equal value in hash order, not every entry
            // holding it.
            final Object _value = wrap(value);
            for (int i = 0; i < size; i++) {
                if (equal(_value, entries[i].value)) {
                    delete(i);
                    return true;
                }
            }
            return false;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#removeAll(java.util.Collection)
         */
        public boolean removeAll(final Collection<?> coll) {
            final int _size = size;
            // Walks backwards so delete only shifts entries already checked. E.g. with size 3,
            // deleting slot 1 moves slot 2, which was already visited, down to slot 1.
            for (int pos = size - 1; pos >= 0; pos--) {
                if (coll.contains(entries[pos].getValue())) {
                    delete(pos);
                }
            }
            return _size != size;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#retainAll(java.util.Collection)
         */
        public boolean retainAll(final Collection<?> coll) {
            final int _size = size;
            // pos advances only when the value stays, because delete moves the next entry into
            // pos.
            for (int pos = 0; pos < size;) {
                if (coll.contains(entries[pos].getValue())) {
                    pos++;
                } else {
                    delete(pos);
                }
            }
            return _size != size;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#size()
         */
        public int size() {
            return size;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#toArray()
         */
        public Object[] toArray() {
            final Object[] array = new Object[size];
            for (int i = 0; i < size; i++) {
                array[i] = entries[i].getValue();
            }
            return array;
        }

        /* (non-Javadoc)
         * @see java.util.Collection#toArray(T[])
         */
        @SuppressWarnings("unchecked")
        public <T> T[] toArray(T[] array) {
            if (array.length < size) {
                final Class<?> ct = array.getClass().getComponentType();
                array = (T[]) Array.newInstance(ct, size);
            }
            for (int i = 0; i < size; i++) {
                array[i] = (T) entries[i].getValue();
            }
            if (array.length > size) {
                array[size] = null;
            }
            return array;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            final StringBuilder string = new StringBuilder(128 * (size + 1));
            string.append('[');
            for (int i = 0; i < size; i++) {
                string.append(entries[i].getValue());
                if (i < size - 1) {
                    string.append(", ");
                }
            }
            string.append(']');
            return string.toString();
        }

        private class CollectionIterator extends BaseIterator<V> {

            /* (non-Javadoc)
             * @see com.ixravio.system.util.ArrayMap.BaseIterator#value(int)
             */
            @Override
            protected V value(final int cursor) {
                return entries[cursor].getValue();
            }

            /* (non-Javadoc)
             * @see com.ixravio.system.util.ArrayMap.BaseIterator#nuke(int)
             */
            @Override
            protected void nuke(final int cursor) {
                delete(cursor);
            }

        }

    }

    /**
     * Live entries in slots 0 to size-1, sorted by Entry.hash with equal hashes adjacent, and null
     * beyond; it is null only while size is 0.
     */
    transient Entry<K, V>[] entries;
    /**
     * Count of live entries and the end of the sorted range in entries; every method reads only
     * below it.
     */
    transient int size;

}
