package com.ixravio.system.enterprise.messaging.internal.resource;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class defines an abstract resource contained in a ResourceRegistry.
 */
public interface Resource
{

  /**
   * This method iterates over the resource entries.
   *
   * @return An iterator over the resource entries
   */
  Iterator<ResourceEntry> iterator();


  /**
   * This method returns the resource record type contained in this entry.
   *
   * @return The type
   */
  Type getType();


  /**
   * This method returns the record's name or "expanded" name (in the case of SRV
   * record).
   *
   * @return The name
   */
  String getRecordName();


  /**
   * Enumeration class representing types of resources available in a ResourceRegistry.
   */
  static final class Type implements Serializable, Comparable<Type>
  {

    /**
     * Variable Initialization
     */

    private static final long serialVersionUID = 1L;


    /**
     * Class Constants
     */

    private static final Map<String, Type> VALUES_MAP = new HashMap<String, Type>(4);
    /**
     * Array indices must match each constant's ordinal, because values() returns them in that
     * order.
     */
    private static final Type[] VALUES_ARRAY = new Type[4];
    public static final Type DOMAIN_DIRECTORY     = new Type(0, "DOMAIN_DIRECTORY");
    public static final Type SERVICE_MANAGER      = new Type(1, "SERVICE_MANAGER");
    public static final Type LDAP                 = new Type(2, "LDAP");
    public static final Type QUEUE_MANAGER        = new Type(3, "QUEUE_MANAGER");

    /**
     * This block must run after the constants are created; it relies on textual order, since the
     * constants are null before that point.
     */
    static
    {
      // The Map is used by valueOf() and readResolve(); the array by values().
      VALUES_MAP.put(DOMAIN_DIRECTORY.name(), DOMAIN_DIRECTORY);
      VALUES_ARRAY[0] = DOMAIN_DIRECTORY;
      VALUES_MAP.put(SERVICE_MANAGER.name(), SERVICE_MANAGER);
      VALUES_ARRAY[1] = SERVICE_MANAGER;
      VALUES_MAP.put(LDAP.name(), LDAP);
      VALUES_ARRAY[2] = LDAP;
      VALUES_MAP.put(QUEUE_MANAGER.name(), QUEUE_MANAGER);
      VALUES_ARRAY[3] = QUEUE_MANAGER;
    }


    /**
     * Instance Variables
     */

    private final transient int ordinal;
    /**
     * Only the name is serialized; ordinal is transient and is recovered through readResolve.
     */
    private final String name;


    /**
     * Returns a copy of all Type constants in ordinal order.
     *
     * @return The Type constants
     */

    public static Type[] values()
    {
      // Cloned so that callers cannot change the shared array.
      return (Type[])VALUES_ARRAY.clone();
    }


    /**
     * Returns the Type with the specified name, or null if there is none.
     *
     * @param name The name of the Type
     *
     * @return The matching Type, or null
     */

    public static Type valueOf(final String name)
    {
      // Matching is exact and case-sensitive; an unknown name yields null.
      return VALUES_MAP.get(name);
    }


    /**
     * Constructor
     */

    private Type(final int ordinal, final String name)
    {
      this.ordinal = ordinal;
      this.name = name;
    }


    /**
     * Retrieves the name of this Type.
     *
     * @return The name
     */

    public String name()
    {
      return name;
    }


    /**
     * Gets the ordinal value of this enumeration constant (its ordinal position within
     * the enum declaration, where the initial constant is assigned an ordinal of zero).
     */

    public int ordinal()
    {
      return ordinal;
    }


    /**
     * Compares this Type with another object order.  Returns a negative integer, zero,
     * or a positive integer as this object is less than, equal to, or greater than the
     * specified object.   The Comparable JavaDoc indicates that this behavior applies
     * when the Objects being compared mutually implement Comparable.
     *
     * @param other The other Type from which this should be compared
     *
     * @return The result of the comparison as defined above
     *
     */

    public int compareTo(final Type other)
      throws ClassCastException
    {
      // Ordering follows declaration order: DOMAIN_DIRECTORY, SERVICE_MANAGER, LDAP,
      // QUEUE_MANAGER.
      if (ordinal < other.ordinal)
      {
        return -1;
      }
      else if (ordinal > other.ordinal)
      {
        return 1;
      }
      return 0;
    }


    /**
     * Returns the same identity based hascode as Object.
     */

    @Override
    public int hashCode()
    {
      // Identity is valid because readResolve keeps exactly one instance per name.
      return super.hashCode();
    }


    /**
     * Returns identity equality, as opposed to value based equality, since we
     * can do this for an enumeration Class.
     */

    @Override
    public boolean equals(Object obj)
    {
      return super.equals(obj);
    }


    /**
     * Returns the Type name instead of the default Java toString().
     *
     * @return The name of this Type
     */

    @Override
    public String toString()
    {
      return name;
    }


    /**
     * We don't want anyone to attempt to clone Types, because they are singletons.
     * We throw an exception if an attempt is made.
     */

    @Override
    protected Object clone()
      throws CloneNotSupportedException
    {
      throw new CloneNotSupportedException();
    }


    /**
     * Allows Type clsses to properly maintin their singleton status in the
     * presence of serialization.  See Java specification for default
     * serialization algorithm.
     */

    protected Object readResolve()
      throws ObjectStreamException
    {
      // Swaps a deserialized copy for the canonical constant, which restores its ordinal; unknown
      // names fail deserialization.
      final Object match = VALUES_MAP.get(name);

      if (match == null)
      {
        throw new InvalidObjectException("An unexpected name, " + name + ", for the Type enum was encountered.");
      }

      return match;
    }

  }

}
