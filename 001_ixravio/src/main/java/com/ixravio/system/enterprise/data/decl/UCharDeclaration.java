package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of an unsigned char field: unsigned integer
 * <code>xxx</code>, where <code>xxx</code> is a decimal number
 * in the range [0, 255].
 */
public interface UCharDeclaration extends Declaration
{
}
