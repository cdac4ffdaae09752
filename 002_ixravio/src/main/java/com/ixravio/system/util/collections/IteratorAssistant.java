/*
 * Mirrors the enumeration helpers for iterators. Typed next and previous accessors cast the
 * element they step over, and toEnumeration wraps an iterator as an Enumeration. The list, array
 * and string converters drain the iterator through the private toArrayList helper, while toSet
 * fills an ArraySet. A null or exhausted iterator yields an empty result in every converter.
 */
package com.ixravio.system.util.collections;

import com.ixravio.system.util.ArraySet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public final class IteratorAssistant {

   /**
    * Advances the iterator and casts; a mismatched type throws ClassCastException, an exhausted
    * iterator NoSuchElementException, and a null element is returned as null.
    */
   public static String nextString(Iterator<?> i) {
      return (String) i.next();
   }

   public static Boolean nextBoolean(Iterator<?> i) {
      return (Boolean) i.next();
   }

   public static Character nextCharacter(Iterator<?> i) {
      return (Character) i.next();
   }

   public static Byte nextByte(Iterator<?> i) {
      return (Byte) i.next();
   }

   public static Short nextShort(Iterator<?> i) {
      return (Short) i.next();
   }

   public static Integer nextInteger(Iterator<?> i) {
      return (Integer) i.next();
   }

   public static Long nextLong(Iterator<?> i) {
      return (Long) i.next();
   }

   public static Float nextFloat(Iterator<?> i) {
      return (Float) i.next();
   }

   public static Double nextDouble(Iterator<?> i) {
      return (Double) i.next();
   }

   /**
    * The previous accessors step a list iterator backward, so nextString followed by
    * previousString returns the same element twice; at the start of the list previous throws
    * NoSuchElementException.
    */
   public static String previousString(ListIterator<?> i) {
      return (String) i.previous();
   }

   public static Boolean previousBoolean(ListIterator<?> i) {
      return (Boolean) i.previous();
   }

   public static Character previousCharacter(ListIterator<?> i) {
      return (Character) i.previous();
   }

   public static Byte previousByte(ListIterator<?> i) {
      return (Byte) i.previous();
   }

   public static Short previousShort(ListIterator<?> i) {
      return (Short) i.previous();
   }

   public static Integer previousInteger(ListIterator<?> i) {
      return (Integer) i.previous();
   }

   public static Long previousLong(ListIterator<?> i) {
      return (Long) i.previous();
   }

   public static Float previousFloat(ListIterator<?> i) {
      return (Float) i.previous();
   }

   public static Double previousDouble(ListIterator<?> i) {
      return (Double) i.previous();
   }

   public static <T> Enumeration<T> toEnumeration(Iterator<T> iterator) {
      // hasNext only peeks, so no element is lost before wrapping; an exhausted iterator gets an
      // enumeration over the empty list.
      return (iterator == null) || !iterator.hasNext() ? Collections.enumeration(Collections.<T>emptyList()) : new EnumerationAdapter<T>(iterator);
   }

   /**
    * Holds no position of its own: both calls go to the wrapped iterator, so the iterator and the
    * enumeration share one position.
    */
   private static class EnumerationAdapter<T> implements Enumeration<T> {
      
      EnumerationAdapter(Iterator<T> iterator) {
         this.iterator = iterator;
      }
      
      @Override 
      public boolean hasMoreElements() {
         return iterator.hasNext();
      }

      @Override 
      public T nextElement() {
         return iterator.next();
      }
      
      @Override 
      public String toString() {
         StringBuilder str = new StringBuilder();
         str.append("EnumerationAdapter[iterator=");
         str.append(iterator);
         str.append("]");
         
         return str.toString();
      }

      private final Iterator<T> iterator;
   }

   public static <T> List<T> toList(Iterator<T> i) {
      // Empty input returns the immutable empty list; otherwise a new modifiable ArrayList is
      // filled by toArrayList.
      return ((i == null) || (!i.hasNext())) ? Collections.<T>emptyList() : toArrayList(i);
   }
   
   public static <T> Set<T> toSet(Iterator<T> i) {
      Set<T> s;
      if ((i == null) || !i.hasNext()) {
         s = Collections.emptySet();
      } else {
         // Elements go into a new ArraySet in iteration order; the empty branch returns the
         // immutable empty set instead.
         s = new ArraySet<T>(5);
         while (i.hasNext()) {
            s.add(i.next());
         }
      }
      
      return s;
   }

   public static Object[] toArray(Iterator<?> i) {
      return ((i == null) || (!i.hasNext())) ? new Object[0] : IteratorAssistant.toList(i).toArray();
   }

   public static <T> String toString(Iterator<T> i) {
      // Building the string drains the iterator, so it cannot be iterated again afterwards.
      return ((i == null) || !i.hasNext()) ? "[]" : IteratorAssistant.toArrayList(i).toString();
   }

   private static <T> ArrayList<T> toArrayList(Iterator<T> i) {
      // Callers check for null and an empty iterator before calling; with assertions enabled this
      // line restates that precondition.
      assert (i != null) && i.hasNext();
      ArrayList<T> l = new ArrayList<T>(5);
      while (i.hasNext()) {
         l.add(i.next());
      }
      
      return l;
   }

   private IteratorAssistant() {
   }
}
