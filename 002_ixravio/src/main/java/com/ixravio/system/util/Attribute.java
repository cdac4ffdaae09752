package com.ixravio.system.util;

import java.io.Serializable;

/**
 * Attribute: a named string value, the entry type of {@link Attributes}.
 */
public class Attribute implements Cloneable, Serializable
{
   // Fields

   private static final long serialVersionUID = 1L;

   private final String name;

   private String value;

   // Constructors

   /**
    * Creates an attribute.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    */
   public Attribute(final String name, final String value)
   {
      this.name = name;
      this.value = value;
   }

   // Methods

   /**
    * Gets the attribute name.
    *
    * @return the name.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Gets the attribute value.
    *
    * @return the value.
    */
   public String getValue()
   {
      return value;
   }

   /**
    * Sets the attribute value.
    *
    * @param value the new value.
    *
    * @return the previous value.
    */
   public String setValue(final String value)
   {
      String previous = this.value;
      this.value = value;
      return previous;
   }

   @Override
   public Attribute clone()
   {
      try
      {
         return (Attribute)super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new InternalError(e.toString());
      }
   }

   @Override
   public int hashCode()
   {
      // Names compare without case in Attributes, so the hash ignores case too.
      int h = 0;
      for (int i = 0; i < name.length(); )
      {
         int cp = name.codePointAt(i);
         h = h * 31 + Character.toLowerCase(Character.toUpperCase(cp));
         i += Character.charCount(cp);
      }
      return h * 37 + (value == null ? 0 : value.hashCode());
   }

   @Override
   public boolean equals(final Object ob)
   {
      if (this == ob)
         return true;
      else if (!(ob instanceof Attribute))
         return false;

      Attribute other = (Attribute)ob;

      return name.equalsIgnoreCase(other.name)
         && (value == null ? other.value == null : value.equals(other.value));
   }

   @Override
   public String toString()
   {
      return name + '=' + value;
   }
}
