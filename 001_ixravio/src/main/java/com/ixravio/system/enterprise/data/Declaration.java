package com.ixravio.system.enterprise.data;

/**
 * Denotes the declaration of an ENTER|PRISE data field. The declaration describes everything about the data field
 * except its instantiated value. Each <code>Instance</code> of <code>Struct</code> has a list of 1 or more declarations
 * that define its fields.
 */
public interface Declaration
{
  /**
   * Gets the name of the declaration.
   *
   * @return The name of the declaration.
   */
  String getName();

  /**
   * Gets the data type of the declaration.
   *
   * @return The data type of the declaration.
   */
  Type getType();
}
