package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of an unsigned short field: unsigned integer
 * uuuu uuuu uuuu uuuu, where <code>u</code> is 0 or 1, and
 * <code>uuuu uuuu uuuu uuuu</code> is a binary integer
 * in the range [0, 65535].
 */
public interface UShortDeclaration extends Declaration
{
}
