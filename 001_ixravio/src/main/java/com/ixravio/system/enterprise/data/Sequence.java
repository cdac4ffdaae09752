package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.util.Iterator;
import java.util.List;

/**
 * An {@link Instance} sequence. The sequence element is an abstraction over a collection of {@link Instance} entities.
 */
public interface Sequence extends Iterable<Instance> {
    /**
     * Queries the sequence size.
     *
     * @return The sequence size.
     */
    int size();

    /**
     * Queries the {@link StructDeclaration} for which the sequence maintains instances.
     *
     * @return The sequence structure declaration.
     */
    StructDeclaration getDeclaration();

    /**
     * Gets an {@link Instance} by its position.
     *
     * @param index The indexed position (0 to (size - 1)).
     * @return The instance.
     * @throws IndexOutOfRangeException If the requested index is not within the range [0, size - 1].
     */
    Instance get(int index) throws IndexOutOfRangeException;

    /**
     * Adds a new {@link Instance} to the end of the sequence.
     *
     * @return The new instance.
     */
    Instance add();

    /**
     * Adds a new {@link Instance} at the specified position in the sequence.
     *
     * @param index The indexed position at which the instance is to be added.
     * @return The new instance.
     * @throws IndexOutOfRangeException If the requested index is out of range.
     */
    Instance add(int index) throws IndexOutOfRangeException;

    /**
     * Removes an {@link Instance} at the specified position in the sequence.
     *
     * @param index The indexed position (0 to (size - 1)) at which the instance is to be removed.
     * @throws IndexOutOfRangeException If the requested index is not within the range [0, size - 1].
     */
    void remove(int index) throws IndexOutOfRangeException;

    /**
     * Removes all {@link Instance} references in the sequence.
     */
    void clear();

    /**
     * Returns an iterator over the instances.
     *
     * @return An iterator over the instances.
     */
    Iterator<Instance> iterator();

    /**
     * Gets a list view of the instances.
     *
     * @return The instance list view.
     */
    List<Instance> values();

    /**
     * Deprecated.  <em>Use {@link Sequence#values()} instead.</em>
     *
     * @return the instance array.
     */
    @Deprecated
    Instance[] toArray();
}
