package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a char field: signed integer
 * <code>xxx</code>, where <code>xxx</code> is a decimal number
 * in the range [-128, 127].
 */
public interface CharDeclaration extends Declaration
{
}
