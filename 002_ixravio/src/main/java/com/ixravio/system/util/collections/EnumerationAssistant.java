/*
 * Bridges Enumeration objects to the collection API. Casting accessors read the next element as a
 * given wrapper type, and converters turn an enumeration into an Iterator, List, Set, array or
 * string. Each converter treats a null enumeration like an exhausted one and returns an empty
 * result. Except for toIterator, which wraps lazily, the converters consume the elements they
 * read, so the enumeration cannot be reused afterwards.
 */
package com.ixravio.system.util.collections;

import com.ixravio.system.util.ArraySet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class EnumerationAssistant {

   /**
    * Each accessor advances the enumeration and casts, throwing ClassCastException for another
    * type and NoSuchElementException when exhausted; a null element comes back as null.
    */
   public static String nextElementString(Enumeration<?> e) {
      return (String) e.nextElement();
   }

   public static Boolean nextElementBoolean(Enumeration<?> e) {
      return (Boolean) e.nextElement();
   }

   public static Character nextElementCharacter(Enumeration<?> e) {
      return (Character) e.nextElement();
   }

   public static Byte nextElementByte(Enumeration<?> e) {
      return (Byte) e.nextElement();
   }

   public static Short nextElementShort(Enumeration<?> e) {
      return (Short) e.nextElement();
   }

   public static Integer nextElementInteger(Enumeration<?> e) {
      return (Integer) e.nextElement();
   }

   public static Long nextElementLong(Enumeration<?> e) {
      return (Long) e.nextElement();
   }

   public static Float nextElementFloat(Enumeration<?> e) {
      return (Float) e.nextElement();
   }

   public static Double nextElementDouble(Enumeration<?> e) {
      return (Double) e.nextElement();
   }

   public static <T> Iterator<T> toIterator(Enumeration<T> e) {
      // Checking hasMoreElements does not consume an element, so the adapter still starts at the
      // first one; an exhausted input gets an empty iterator instead of an adapter.
      return ((e == null) || !e.hasMoreElements()) ? Collections.<T>emptyList().iterator() : new IteratorAdapter<T>(e);
   }

   /**
    * Calls pass straight through to the wrapped enumeration, so advancing either object advances
    * both; remove always throws.
    */
   private static class IteratorAdapter<T> implements Iterator<T> {
      
      IteratorAdapter(Enumeration<T> enumeration) {
         this.enumeration = enumeration;
      }
      
      @Override 
      public boolean hasNext() {
         return enumeration.hasMoreElements();
      }

      @Override 
      public T next() {
         return enumeration.nextElement();
      }

      @Override 
      public void remove() {
         throw new UnsupportedOperationException("The 'remove' method is not supported.");
      }
      
      @Override 
      public String toString() {
         StringBuilder str = new StringBuilder();
         str.append("IteratorAdapter[enumeration=");
         str.append(enumeration);
         str.append("]");
         
         return str.toString();
      }

      private final Enumeration<T> enumeration;
   }

   public static <T> List<T> toList(Enumeration<T> e) {
      // The empty case returns the immutable empty list, while a non-empty input gets a new
      // ArrayList from Collections.list, so only the latter can be modified.
      return ((e == null) || !e.hasMoreElements()) ? Collections.<T>emptyList() : Collections.list(e);
   }
   
   public static <T> Set<T> toSet(Enumeration<T> e) {
      Set<T> s;
      if ((e == null) || (!e.hasMoreElements())) {
         s = Collections.emptySet();
      } else {
         // Elements are added in enumeration order to a new ArraySet; the empty branch instead
         // returns the immutable empty set.
         s = new ArraySet<T>(5);
         while (e.hasMoreElements()) {
            s.add(e.nextElement());
         }
      }
      
      return s;
   }
   
   public static Object[] toArray(Enumeration<?> e) {
      // Delegates through toList, so the array holds the elements in enumeration order.
      return ((e == null) || (!e.hasMoreElements())) ? new Object[0] : EnumerationAssistant.toList(e).toArray();
   }

   public static <T> String toString(Enumeration<T> e) {
      // Collections.list drains the enumeration, so it is exhausted after being printed; an empty
      // one also prints as "[]".
      return (e == null) ? "[]" : Collections.list(e).toString();
   }

   private EnumerationAssistant() {
   }
}
