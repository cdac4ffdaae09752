package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a list of structs.
 */
public interface ListDeclaration extends Declaration
{
    /**
     * Returns the declaration of the list elements.
     *
     * @return the item declaration
     */
    public StructDeclaration getItemDeclaration();
}
