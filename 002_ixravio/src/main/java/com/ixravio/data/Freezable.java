/*
 * Contract for objects that can be frozen and report whether they are.
 */
package com.ixravio.data;

public interface Freezable {
    void freeze();

    boolean isFrozen();
}
