/*
 * Empty, unchangeable Value that Registry shares as NULL_VALUE for paths with no Context: reads
 * report nothing and every mutator throws ContextUnmodifiableException.
 */
package com.ixravio.system.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

class NullValue implements Registry.Value {

    public int count() {
        return 0;
    }
    
    public List elements() {
        return Collections.EMPTY_LIST;
    }
    
    /**
     * No index is valid when count is zero, so every call throws, even for index zero.
     */
    public String get(int index) {
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Returns null rather than throwing, unlike get(int), so callers must check for null.
     */
    public String get() {
        return null;
    }
    
    public void add(String element) {
        throw new ContextUnmodifiableException("null");
    }
    
    public void add(Collection elements) {
        throw new ContextUnmodifiableException("null");
    }
    
    public void set(String element) {
        throw new ContextUnmodifiableException("null");
    }
    
    public void set(Collection elements) {
        throw new ContextUnmodifiableException("null");
    }
    
    public void clear() {
        throw new ContextUnmodifiableException("null");
    }
    
    public String toString() {
        return "[]";
    }
}
