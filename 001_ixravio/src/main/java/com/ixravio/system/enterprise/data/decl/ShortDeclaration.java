package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a short field: signed integer
 * uuuu uuuu uuuu uuuu, where <code>u</code> is 0 or 1, and
 * <code>uuuu uuuu uuuu uuuu</code> is a twos-complemented binary
 * integer in the range [-32768, 32767].
 */
public interface ShortDeclaration extends Declaration
{
}
