package com.ixravio.system.util;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

// The general contract of the Map interface is violated when the
// map contains references to itself (i.e., is recursive).
/**
 * Attribute map.
 * <p>
 * <em>
 * Note: this implementation is not synchronized.
 * </em>
 */
public class Attributes implements Iterable<Attribute>, Cloneable, Serializable
{
   // Static

   /** Empty attributes. */
   public static final Attributes EMPTY_ATTRIBUTES = constant(new Attributes());
   /** Empty attributes array. */
   public static final Attribute[] EMPTY_ATTRIBUTE_ARRAY = new Attribute[0];

   // Fields

   private static final int INITIAL_CAPACITY = 4;

   private static final long serialVersionUID = -4599893280823357511L;

   /**
    * Sorted by name without regard to case, so names that differ only in case are the same key.
    */
   transient Attribute[] entries = new Attribute[INITIAL_CAPACITY];
   transient int size;

   // Constructors

   /** Creates an empty attribute map. */
   public Attributes()
   {
      super();
   }

   // Map interface

   /**
    * Gets the attribute value for the given name.
    *
    * @param name the attribute name.
    *
    * @return the string attribute value or {@code null}
    *         if no such attribute.
    */
   public String get(final String name)
   {
      int pos = search(name);

      return (pos == -1) ? null : entries[pos].getValue();
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final String def)
   {
      // Uses exists first so that an attribute stored with a null value returns null rather than
      // def.
      return exists(name) ? get(name) : def;
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final char def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final short def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final int def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final long def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final float def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final double def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Gets the attribute value for the given name which defaults to the
    * given default value if the attribute does not exist.
    *
    * @param name the attribute name.
    * @param def the default value.
    *
    * @return the string attribute value.
    */
   public String get(final String name, final boolean def)
   {
      return get(name, String.valueOf(def));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final String value)
   {
      int pos = search(name);

      if (pos == -1)
      {
         // insert keeps the sort order, so search can stay binary.
         insert(new Attribute(name, value));
         return null;
      }
      else
         return entries[pos].setValue(value);
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final char value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final short value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final int value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final long value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final float value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final double value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Sets the string attribute value for the given name.
    *
    * @param name the attribute name.
    * @param value the attribute value.
    *
    * @return the previous attribute value that was set or
    *         {@code null} if none existed.
    */
   public String set(final String name, final boolean value)
   {
      return set(name, String.valueOf(value));
   }

   /**
    * Deletes the attribute value for the given name.
    *
    * @param name the attribute name.
    *
    * @return the deleted attribute value or
    *         {@code null} if no such attribute.
    */
   public String delete(final String name)
   {
      Attribute attrib = remove(name);

      return (attrib == null) ? null : attrib.getValue();
   }

   /**
    * Posts whether the attribute for the given name exists.
    *
    * @param name the attribute name.
    *
    * @return true if it exists;
    *         false otherwise.
    */
   public boolean exists(final String name)
   {
      return (search(name) != -1);
   }

   /** Removes all attributes. */
   public void clear()
   {
      // Only the used slots are cleared; the capacity is kept.
      Arrays.fill(entries, 0, size, null);
      size = 0;
   }

   /**
    * Gets the attribute size.
    *
    * @return the attribute size.
    */
   public int size()
   {
      return size;
   }

   /**
    * Gets a iterator for each attribute.
    */
   @Override
   public Iterator<Attribute> iterator()
   {
      return new ForwardIterator();
   }

   // Object interface

   @Override
   public int hashCode()
   {
      int hash = 17;

      for (int i = 0; i < size; i++)
         hash = hash * 37 + entries[i].hashCode();

      return hash;
   }

   @Override
   public boolean equals(final Object ob)
   {
      if (this == ob)
         return true;
      else if (!(ob instanceof Attributes))
         return false;

      Attributes other = (Attributes)ob;

      // The entries are sorted by name, so sets holding the same attributes compare pairwise in
      // order.
      if (size != other.size)
         return false;

      // Attributes are sorted on name.

      int i;

      for (i = 0; i < size && entries[i].equals(other.entries[i]); i++);

      return (i == size);
   }

   /**
    * Gets the attributes as an array.
    *
    * @return the attributes.
    */
   public Attribute[] toArray()
   {
      if (size == 0)
         return EMPTY_ATTRIBUTE_ARRAY;

      Attribute[] atts = new Attribute[size];

      // The cases fall through on purpose: size 3 copies indexes 2, 1 and 0. Each entry is cloned
      // so callers cannot change the stored attributes.
      if (size <= 5)
      {
         switch (size)
         {
            case 5:
               atts[4] = (Attribute)entries[4].clone();
            case 4:
               atts[3] = (Attribute)entries[3].clone();
            case 3:
               atts[2] = (Attribute)entries[2].clone();
            case 2:
               atts[1] = (Attribute)entries[1].clone();
            case 1:
               atts[0] = (Attribute)entries[0].clone();
         }
      }
      else
      {
         for (int idx = 0; idx < size; idx++)
            atts[idx] = (Attribute)entries[idx].clone();
      }

      return atts;
   }

   @Override
   public String toString()
   {
      StringBuilder string = new StringBuilder(128 * (size + 1));
      string.append('[');

      for (int i = 0; i < size; i++)
      {
         string.append(entries[i]);

         if (i < size - 1)
            string.append(", ");
      }

      string.append(']');

      return string.toString();
   }

   @Override
   public Object clone()
   {
      try
      {
         Attributes copy = (Attributes)super.clone();

         // The clone keeps the same capacity and gets its own copies of the entries, so the two
         // maps do not share Attribute objects.
         copy.entries = new Attribute[entries.length];
         copy.size = size;

         for (int i = 0; i < size; i++)
            copy.entries[i] = (Attribute)entries[i].clone();

         return copy;
      }
      catch (CloneNotSupportedException e)
      {
         throw new ExceptionAdapter(e);
      }
   }

   // Static

   /**
    * Creates a constant attribute map.
    *
    * @param attribs attribute map.
    *
    * @return a constant attribute map.
    */
   public static Attributes constant(final Attributes attribs)
   {
      // The wrapper shares the given map's array, so changes made later through the original map
      // show through the constant one.
      return new ConstantAttributes(attribs);
   }

   // Other

   private int search(final String name)
   {
      if (size > 0)
      {
         int left = 0;
         int right = size - 1;

         do
         {
            int pos = (left + right) >>> 1;
            int result = compare(name, entries[pos]);

            if (result == 0)
               return pos;
            else if (result < 0)
               right = pos - 1;
            else
               left = pos + 1;
         }
         while (left <= right);
      }

      return -1;
   }

   private void insert(final Attribute attrib)
   {
      if (size == entries.length)
      {
         // Resize to double original capacity.

         Attribute[] newEntries = new Attribute[entries.length << 1];

         for (int i = 0; i < size; i++)
            newEntries[i] = entries[i];

         entries = newEntries;
      }

      // Insert into sorted array.

      int pos;

      // An insertion-sort step that shifts larger names right. Ties stay in arrival order, but set
      // prevents ties by searching first.
      for (pos = size;
           pos > 0 && compare(attrib, entries[pos - 1]) < 0;
           pos--)
      {
         entries[pos] = entries[pos - 1];
      }

      entries[pos] = attrib;
      size++;
   }

   private Attribute remove(final String name)
   {
      int pos = search(name);

      if (pos == -1)
         return null;

      Attribute attrib = entries[pos];

      for (; pos < size - 1; pos++)
         entries[pos] = entries[pos + 1];

      entries[pos] = null;
      size--;

      return attrib;
   }

   private int compare(final String left, final Attribute right)
   {
      return left.compareToIgnoreCase(right.getName());
   }

   private int compare(final Attribute left, final Attribute right)
   {
      return left.getName().compareToIgnoreCase(right.getName());
   }

   private void writeObject(final ObjectOutputStream out) throws IOException
   {
      out.defaultWriteObject();

      out.writeInt(size);

      for (int i = 0; i < size; i++)
         out.writeObject(entries[i]);
   }

   private void readObject(final ObjectInputStream in) throws IOException,
                                                              ClassNotFoundException
   {
      in.defaultReadObject();

      // The entries are read in the order they were written, which was already sorted, so they are
      // not re-sorted here.
      size = in.readInt();

      if (size < 0)
         throw new InvalidObjectException("size less than zero");

      // Rounds the capacity up to a power of two at least 4, for example 4 to 8 for 6 entries.
      int capacity = INITIAL_CAPACITY;

      while (capacity < size)
         capacity <<= 1;

      entries = new Attribute[capacity];

      for (int i = 0; i < size; i++)
         entries[i] = (Attribute)in.readObject();
   }

   // Types

   private static class ConstantAttributes extends Attributes
   {
      // Fields

      private static final long serialVersionUID = -8800375164684165134L;

      // Constructors

      ConstantAttributes(final Attributes attribs)
      {
         super();
         // The entries array is shared, not copied. Only the mutators declared below are blocked.
         entries = attribs.entries;
         size = attribs.size;
      }

      // Attributes interface

      @Override
      public String set(final String name, final String value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final char value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final short value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final int value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final long value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final float value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final double value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String set(final String name, final boolean value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String delete(final String name)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public void clear()
      {
         throw new UnsupportedOperationException();
      }
   }

   /** Attribute forward iterator. */
   private class ForwardIterator implements Iterator<Attribute>
   {
      // Fields

      private int cursor;

      // Constructors

      /** Creates a forward iterator. */
      ForwardIterator()
      {
         super();
      }

      // Iterator interface

      @Override
      public boolean hasNext()
      {
         return (cursor < size);
      }

      @Override
      public Attribute next()
      {
         if (hasNext())
            return entries[cursor++];
         else
            throw new NoSuchElementException();
      }

      @Override
      public void remove()
      {
         // Removal through the iterator is not supported, for constant and mutable maps alike.
         throw new UnsupportedOperationException();
      }
   }
}
