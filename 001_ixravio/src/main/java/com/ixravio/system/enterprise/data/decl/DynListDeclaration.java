package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a dynamic list of structs.
 */
public interface DynListDeclaration extends Declaration
{
}
