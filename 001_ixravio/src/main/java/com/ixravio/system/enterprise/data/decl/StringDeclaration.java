package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a variable length string field.
 */
public interface StringDeclaration extends Declaration
{
    /**
     * Returns the maximum size (in bytes) of string field.
     *
     * @return the maximum size
     */
    public int getSize();
}
