package com.ixravio.system.enterprise.messaging.interfaces;

/**
 * Represents a library of Interfaces
 */
public interface Library {
    /**
     * Retrieves the details of a specified Interface. If an Interface with the
     * specified name is defined within this Library, then it's details are
     * returned. If not, <code>null</code> is returned.
     *
     * @param name name of the interface to lookup.
     * @return Interface (including it's declaration), or <code>null</code> if
     * not defined within this Library
     * @throws InterfaceLookupException if there's an error looking up an
     * interface
     * @throws NullPointerException if name is <code>null</code>
     * @throws IllegalArgumentException if name is zero length
     */
    Interface lookup(String name) throws InterfaceLookupException;
}
