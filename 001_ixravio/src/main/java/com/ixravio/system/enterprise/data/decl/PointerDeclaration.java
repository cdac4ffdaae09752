package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a pointer field.
 */
public interface PointerDeclaration extends Declaration
{
}
