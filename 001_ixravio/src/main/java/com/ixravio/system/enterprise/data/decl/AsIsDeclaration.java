package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of an as-is (i.e., byte[]) field.
 */
public interface AsIsDeclaration extends Declaration
{
}
