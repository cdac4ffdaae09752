/*
 * Stands in for a missing Context: every read answers with itself or an empty result, and every
 * attempt to change it throws ContextUnmodifiableException.
 */
package com.ixravio.system.registry;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 *  A non-modifiable Context whose only
 *  lineage is itself.
 */
class NullContext implements Registry.Context {
	
	public String name() {
		return "#null";
	}	
	
	public String path() {
		return "";
	}
	
	/**
	 * Returns itself for any path, null included, so chained lookups never leave the null context.
	 */
	public Registry.Context lookup(String path) {
		return this;
	}	
	
	public Registry.Value value() {
	    return Registry.NULL_VALUE;
	}	
	
	public Registry.Value value(String path) {
	    return Registry.NULL_VALUE;
	}	
	
	public List contexts() {
		return Collections.EMPTY_LIST;
	}	
	
	public List contexts(String path) {
		return Collections.EMPTY_LIST;
	}	
	
	public Set attributes() {
	    return Collections.EMPTY_SET;
	}
	
	/**
	 * Throws without looking at its arguments, so the message always reads "The null context
	 * cannot be modified."
	 */
	public Registry.Context create(String path, Set attributes) {
	    throw new ContextUnmodifiableException("null");
	}
	
	public void delete() {
	    throw new ContextUnmodifiableException("null");
	}
	
	public String toString() {
	    return "#null";
	}	
}
