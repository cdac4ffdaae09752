/*
 * Stores a set as an array of Element wrappers kept sorted by a mixed hash of each value, so add,
 * contains and remove use binary search on that hash and then scan neighbouring slots with the
 * same hash to resolve collisions. Null is stored as the NULL_OBJECT sentinel through wrap and
 * unwrap, so every stored object can take hashCode and equals calls. Removal from remove,
 * retainAll and the iterator goes through delete, which shifts the tail left. Serialization writes
 * the count and unwrapped values, and reading re-adds them so positions are recomputed.
 */
package com.ixravio.system.util;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

// The general contract of the Set interface is violated when the set
// contains references to itself (i.e., is recursive) as an element.
/**
 * <code>Set</code> implementation backed by an array.
 * <p>
 * <em>
 * Note: this implementation is not synchronized.
 * </em>
 *
 * @param <E> the type of elements maintained by this Set.
 */
public class ArraySet<E> implements Set<E>, Cloneable, Serializable
{
   // Fields

   private static final long serialVersionUID = -2086486605797846577L;
   /**
    * First allocation size in add, and the smallest capacity readObject starts doubling from.
    */
   private static final int INITIAL_CAPACITY = 4;

   /**
    * Compared only by identity; callers must wrap before searching so that a null lookup finds
    * this sentinel.
    */
   static final Object NULL_OBJECT = new Object();

   /**
    * Only the first size slots are live, in ascending Element.hash order; the array is null until
    * the first add after construction or clear.
    */
   transient Element[] elements;
   transient int size;

   // Utilities

   static Object wrap(final Object object)
   {
      return object == null ? NULL_OBJECT : object;
   }

   @SuppressWarnings("unchecked")
   static <T> T unwrap(final Object object)
   {
      return object == NULL_OBJECT ? null : (T)object;
   }

   static int hash(final Object object)
   {
      // The object is never null here because every caller passes a wrapped value.
      int hash = object.hashCode();

      // Avoid clustering and reduce impact of bad hash functions.
      hash += ~(hash << 9);
      hash ^= (hash >>> 14);
      hash += (hash << 4);
      hash ^= (hash >>> 10);

      return hash;
   }

   // Constructors

   /** Creates an empty array set. */
   public ArraySet()
   {
      super();
   }

   /**
    * Creates an empty array set with the given initial capacity.
    *
    * @param capacity the initial capacity for the set.
    */
   public ArraySet(final int capacity)
   {
      super();
      // A capacity of 4 or less, including a negative one, leaves elements null so add allocates
      // INITIAL_CAPACITY lazily.
      if (capacity > 4)
         elements = new Element[capacity];
   }

   /**
    * Creates an array set with the same elements as the given collection.
    *
    * @param coll a collection of elements.
    */
   public ArraySet(final Collection<? extends E> coll)
   {
      // Pre-sizes to the collection's size; duplicates in the collection are dropped by add, so
      // size can end smaller.
      this(coll.size());
      addAll(coll);
   }

   // Set interface

   @Override
   public boolean add(final E object)
   {
      Element element = new Element(wrap(object));
      int hash = element.hash;
      int pos;

      if (size > 0)
      {
         // Try to find object.

         int left = 0;
         int right = size - 1;

         do
         {
            pos = (left + right) >>> 1;
            int otherHash = elements[pos].hash;

            // Several elements can share one hash, and the binary search may land anywhere in that
            // run, so both directions are scanned before concluding the object is new.
            if (hash == otherHash)
            {
               if (element.equals(elements[pos]))
                  return false;

               // Handle possible duplicates of object.

               for (int j = pos - 1;
                    j >= 0 && hash == elements[j].hash;
                    j--)
               {
                  if (element.equals(elements[j]))
                     return false;
               }

               for (int j = pos + 1;
                    j < size && hash == elements[j].hash;
                    j++)
               {
                  if (element.equals(elements[j]))
                     return false;
               }

               // Leaves pos inside the run of equal hashes; inserting there keeps the array sorted
               // because the hashes match.
               break;
            }
            else if (hash < otherHash)
               right = pos - 1;
            else
               left = pos + 1;
         }
         while (left <= right);

         // On a miss left equals right + 1, the insertion point. For hashes [10, 20, 30] and a new
         // 25: pos 1 sets left to 2, pos 2 sets right to 1, so pos becomes 2, between 20 and 30.
         if (left > right)
            pos = right + 1;
      }
      else
         pos = 0;

      // Insert element at pos.

      if (elements == null || size == elements.length)
      {
         // Capacity doubles when full, e.g. 4, 8, 16; a pre-sized empty array is kept as long as
         // it has room.
         int capacity = size == 0 ? INITIAL_CAPACITY : size << 1;
         Element[] newElements = new Element[capacity];

         if (size > 0)
            System.arraycopy(elements, 0, newElements, 0, size);

         elements = newElements;
      }

      // Number of live elements at or after pos that must move one slot right to open the gap.
      int shift = size - pos;

      if (shift > 0)
         System.arraycopy(elements, pos, elements, pos + 1, shift);

      elements[pos] = element;
      size++;

      return true;
   }

   @Override
   public boolean addAll(final Collection<? extends E> coll)
   {
      boolean dirty = false;

      for (Iterator<? extends E> it = coll.iterator(); it.hasNext();)
         dirty |= add(it.next());

      return dirty;
   }

   @Override
   public void clear()
   {
      elements = null;
      size = 0;
   }

   @Override
   public boolean contains(final Object object)
   {
      // Wrapping lets contains(null) match the stored sentinel.
      return (search(wrap(object)) != -1);
   }

   @Override
   public boolean containsAll(final Collection<?> coll)
   {
      boolean subset = true;
      Iterator<?> it = coll.iterator();

      while (subset && it.hasNext())
         subset = contains(it.next());

      return subset;
   }

   // Object interface

   @Override
   public boolean equals(final Object object)
   {
      // Equal to any Set with the same size whose every element this set contains, matching the
      // Set contract.
      if (this == object)
         return true;
      else if (!(object instanceof Set))
         return false;

      Set<?> other = (Set<?>)object;

      if (size != other.size())
         return false;
      else
         return containsAll(other);
   }

   @Override
   public int hashCode()
   {
      int hash = 0;

      // Uses Element.hashCode, the raw value hash with null as 0, rather than the mixed sort hash,
      // so the sum matches other Set implementations.
      for (int i = 0; i < size; i++)
         hash += elements[i].hashCode();

      return hash;
   }

   // Collection interface

   @Override
   public boolean isEmpty()
   {
      return (size == 0);
   }

   @Override
   public Iterator<E> iterator()
   {
      return new SetIterator();
   }

   @Override
   public boolean remove(final Object object)
   {
      int pos = search(wrap(object));

      if (pos == -1)
         return false;

      delete(pos);

      return true;
   }

   @Override
   public boolean removeAll(final Collection<?> coll)
   {
      boolean changed = false;

      for (Iterator<?> it = coll.iterator(); it.hasNext();)
         changed |= remove(it.next());

      return changed;
   }

   @Override
   public boolean retainAll(final Collection<?> coll)
   {
      final int originalSize = size;

      // pos advances only when the element is kept, because delete moves the next element into
      // pos.
      for (int pos = 0; pos < size;)
      {
         Object object = unwrap(elements[pos].object);

         if (coll.contains(object))
            pos++;
         else
            delete(pos);
      }

      return originalSize != size;
   }

   @Override
   public int size()
   {
      return size;
   }

   @Override
   public Object[] toArray()
   {
      Object[] array = new Object[size];

      for (int i = 0; i < size; i++)
         array[i] = unwrap(elements[i].object);

      return array;
   }

   @Override
   public <T> T[] toArray(T[] array)
   {
      // A too-small array is replaced by a new one of the same component type; a larger one gets
      // null just after the last element.
      if (array.length < size)
      {
         Class<?> ct = array.getClass().getComponentType();

         @SuppressWarnings("unchecked")
         T[] copy = (T[])Array.newInstance(ct, size);
         array = copy;
      }

      for (int i = 0; i < size; i++)
      {
         @SuppressWarnings("unchecked")
         T t = (T)unwrap(elements[i].object);
         array[i] = t;
      }

      if (array.length > size)
         array[size] = null;

      return array;
   }

   // Object interface

   @Override
   public String toString()
   {
      // Initial buffer estimate of 128 characters per element.
      StringBuilder string = new StringBuilder(128 * (size + 1));
      string.append('[');

      for (int i = 0; i < size; i++)
      {
         string.append((Object)unwrap(elements[i].object));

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
         @SuppressWarnings("unchecked")
         ArraySet<E> copy = (ArraySet<E>)super.clone();

         // The copy gets its own array and Element wrappers, but the wrapped values are shared
         // with this set.
         if (elements != null)
         {
            copy.elements = new Element[elements.length];

            for (int i = 0; i < size; i++)
               copy.elements[i] = (Element)elements[i].clone();
         }

         return copy;
      }
      catch (CloneNotSupportedException e)
      {
         throw new ExceptionAdapter(e);
      }
   }

   // Private

   // Searches elements for object using binary search.

   int search(final Object object)
   {
      // Same probe as add, returning the index of the match or -1; the argument must already be
      // wrapped.
      if (size > 0)
      {
         int hash = hash(object);
         int left = 0;
         int right = size - 1;

         do
         {
            int pos = (left + right) >>> 1;
            int otherHash = elements[pos].hash;

            if (hash == otherHash)
            {
               if (elements[pos].equalTo(object))
                  return pos;

               for (int j = pos - 1;
                    j >= 0 && hash == elements[j].hash;
                    j--)
               {
                  if (elements[j].equalTo(object))
                     return j;
               }

               for (int j = pos + 1;
                    j < size && hash == elements[j].hash;
                    j++)
               {
                  if (elements[j].equalTo(object))
                     return j;
               }

               // No element in the run of equal hashes matched, so the object is absent.
               return -1;
            }
            else if (hash < otherHash)
               right = pos - 1;
            else
               left = pos + 1;
         }
         while (left <= right);
      }

      return -1;
   }

   void delete(final int pos)
   {
      // Elements after pos slide left by one; the freed last slot is nulled so the array drops its
      // reference.
      int shift = size - pos - 1;

      if (shift > 0)
         System.arraycopy(elements, pos + 1, elements, pos, shift);

      elements[--size] = null;
   }

   private void writeObject(final ObjectOutputStream out) throws IOException
   {
      out.defaultWriteObject();

      // Values are written unwrapped, so a null element is written as null.
      out.writeInt(size);

      for (int i = 0; i < size; i++)
         out.writeObject(unwrap(elements[i].object));
   }

   private void readObject(final ObjectInputStream in) throws IOException,
                                                              ClassNotFoundException
   {
      in.defaultReadObject();

      // Shadows the field, which is still 0 after defaultReadObject because it is transient; add
      // raises it one element at a time.
      int size = in.readInt();

      if (size < 0)
         throw new InvalidObjectException("size less than zero");

      // Smallest doubling of 4 that holds every element, e.g. a size of 10 gives 16.
      int capacity = INITIAL_CAPACITY;

      while (capacity < size)
         capacity <<= 1;

      elements = new Element[capacity];

      for (int i = 0; i < size; i++)
      {
         @SuppressWarnings("unchecked")
         E elem = (E)in.readObject();
         // Re-adding sorts by hashes computed in the reading process and drops any duplicates in
         // the stream.
         add(elem);
      }
   }

   // Types

   /** Array set iterator. */
   private class SetIterator implements Iterator<E>
   {
      // Fields

      private int cursor;
      /**
       * Set by remove and cleared by next, so remove is allowed once per returned element.
       */
      private boolean removed;

      // Constructors

      /** Creates a set iterator. */
      SetIterator()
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
      public E next()
      {
         if (hasNext())
         {
            removed = false;

            Object nextObj = elements[cursor++].object;

            // Turns the null sentinel back into null for the caller.
            return (nextObj == NULL_OBJECT) ? null : (E)nextObj;
         }
         else
            throw new NoSuchElementException();
      }

      @Override
      public void remove()
      {
         if (cursor == 0 || removed)
            throw new IllegalStateException();

         // The last returned element sits at cursor - 1; stepping cursor back means the element
         // shifted into that slot is not skipped.
         delete(--cursor);
         removed = true;
      }
   }

   /** Array set element. */
   private static class Element implements Cloneable
   {
      // Fields

      Object object;
      /**
       * Cached mixed hash used for sorting and search.
       */
      int hash;

      // Constructors

      Element(final Object object)
      {
         super();
         this.object = object;
         this.hash = hash(object);
      }

      /**
       * Lets clone reuse the cached hash without calling hashCode again.
       */
      private Element(final Object object, final int hash)
      {
         super();
         this.object = object;
         this.hash = hash;
      }

      // Object interface

      @Override
      public boolean equals(final Object object)
      {
         // Any argument is cast to Element; values match by identity or equals, and the wrapped
         // value is never null.
         Element other = (Element)object;

         return this.object == other.object ||
                this.object.equals(other.object);
      }

      public boolean equalTo(final Object object)
      {
         return this.object == object || this.object.equals(object);
      }

      @Override
      public int hashCode()
      {
         // Raw hash of the value, 0 for the null sentinel, so set hash codes agree with the Set
         // contract.
         return (object == NULL_OBJECT) ? 0 : object.hashCode();
      }

      @Override
      public String toString()
      {
         // The null sentinel is shown as "<null>".
         return (object == NULL_OBJECT) ? "<null>" : object.toString();
      }

      @Override
      public Object clone()
      {
         return new Element(object, hash);
      }
   }
}
