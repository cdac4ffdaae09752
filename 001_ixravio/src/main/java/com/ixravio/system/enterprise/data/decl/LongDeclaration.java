package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a long field: signed integer
 * uuuu uuuu uuuu uuuu uuuu uuuu uuuu uuuu, where
 * <code>u</code> is 0 or 1, and <code>uuuu uuuu uuuu uuuu
 * uuuu uuuu uuuu uuuu</code> is a twos-complemented binary
 * number in the range [-2147483648, 2147483647].
 */
public interface LongDeclaration extends Declaration
{
}
