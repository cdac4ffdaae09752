package com.ixravio.system.enterprise.data.decl;

import com.ixravio.system.enterprise.data.Declaration;

/**
 * Represents the declaration of a date field.
 */
public interface DateDeclaration extends Declaration
{
}
