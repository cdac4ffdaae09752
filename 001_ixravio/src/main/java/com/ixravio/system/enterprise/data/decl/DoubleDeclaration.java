package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a double precision field: IEEE 754
 * double precision floating point.
 */
public interface DoubleDeclaration extends Declaration
{
}
