/*
 * Declares the contract for enum-like constants: a name, an ordinal, comparison that may throw
 * ClassCastException, equality, hashing and serialization.
 */
package com.ixravio.system.util.lang;

import java.io.Serializable;

@Deprecated
public interface Enum extends Comparable, Serializable
{
    public abstract String name();
    public abstract int ordinal();
    public abstract int compareTo(Object obj) throws ClassCastException;
    public abstract int hashCode();
    public abstract boolean equals(Object obj);
    public abstract String toString();
}
