package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a float field: IEEE 754
 * single precision floating point.
 */
public interface FloatDeclaration extends Declaration
{
}
