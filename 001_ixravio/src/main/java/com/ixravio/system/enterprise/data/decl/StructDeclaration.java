package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.ElementNotFoundException;
import com.ixravio.system.enterprise.data.IndexOutOfRangeException;
import com.ixravio.system.enterprise.data.Instance;

import java.util.List;

/**
 * A structure declaration. A structure declaration contains {@link Declaration} types which, together, describe a
 * data structure.
 */
public interface StructDeclaration extends Declaration {
    /**
     * Returns the direct size of this struct. The direct size refers only to the size of the top-most level structure, and does not
     * include the size of any list.
     *
     * @return The direct size.
     */
    int getSize();

    /**
     * Gets the elements contained by this structure.
     *
     * @return The element list.
     */
    List<Declaration> getElements();

    /**
     * Gets an element by name.
     *
     * @param name The element name.
     * @return The element.
     * @throws ElementNotFoundException If the requested element name is not present in the structure definition.
     */
    Declaration getElement(String name) throws ElementNotFoundException;

    /**
     * Gets an element by its position.
     *
     * @param index The indexed position (0 to (size - 1)).
     * @return The element.
     * @throws IndexOutOfRangeException If the requested index is not within the range [0, size - 1].
     */
    Declaration getElement(int index) throws IndexOutOfRangeException;

    /**
     * Gets an element index by name.
     *
     * @param name The element name.
     * @return The element index.
     * @throws ElementNotFoundException If the requested element name is not present in the structure definition.
     */
    int getIndex(String name) throws ElementNotFoundException;

    /**
     * Create a new {@link Instance} based on this declaration.
     *
     * @return The new {@link Instance}.
     */
    Instance createInstance();
}
