package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of an unsigned long field: unsigned integer
 * uuuu uuuu uuuu uuuu uuuu uuuu uuuu uuuu, where
 * <code>u</code> is 0 or 1, and <code>uuuu uuuu uuuu uuuu
 * uuuu uuuu uuuu uuuu</code> is a binary number in the range
 * [0, 4294967295].
 */
public interface ULongDeclaration extends Declaration
{
}
