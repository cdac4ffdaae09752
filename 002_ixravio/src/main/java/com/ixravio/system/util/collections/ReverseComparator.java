/*
 * Inverts an ordering. ReverseComparator wraps a comparator and swaps the arguments it passes on,
 * while the shared REVERSE_COMPARABLE_ORDER does the same for natural ordering. Both are
 * Serializable: the wrapper writes only its wrapped comparator, and the shared one writes nothing
 * and resolves back to the single static instance when read.
 */
package com.ixravio.system.util.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

public class ReverseComparator<E> implements Comparator<E>, Serializable {

   private Comparator<E> c;

   public ReverseComparator(Comparator<E> c) {
      if (c == null) {
         throw new NullPointerException("The Comparator parameter is null.");
      }
      this.c = c;
   }

   @Override
   public int compare(E o1, E o2) {
       // Swapping the arguments instead of negating the result avoids overflow when the wrapped
       // comparator returns Integer.MIN_VALUE; with natural order, compare(1, 2) asks c.compare(2,
       // 1), gets a positive value, and so 2 sorts first.
       return c.compare(o2, o1);
   }

   @Override
   public int hashCode() {
      // XOR with the class name hash keeps the hash apart from that of the wrapped comparator,
      // while still following equals, which compares only the wrapped one.
      return this.getClass().getName().hashCode() ^ c.hashCode();
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof ReverseComparator)) {
         return false;
      }

      ReverseComparator<?> that = (ReverseComparator<?>) obj;
      return c.equals(that.c);
   }

   @Override
   public String toString() {
      StringBuilder str = new StringBuilder();
      str.append("ReverseComparator[");
      str.append("c=").append(c);
      str.append("]");

      return str.toString();
   }


   /**
    * Writes only the wrapped comparator with no default field data, so readObject must read
    * exactly that one object back; the comparator must itself be Serializable.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeObject(c);
   }

   @SuppressWarnings("unchecked")
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      c = (Comparator<E>) in.readObject();
   }

   private static final long serialVersionUID = 1859117698887294386L;

   public static final Comparator<Comparable<?>> REVERSE_COMPARABLE_ORDER = new ReverseComparableComparator();

   private static class ReverseComparableComparator implements Comparator<Comparable<?>>, Serializable {

      private static final long serialVersionUID = 1L;

      ReverseComparableComparator() {
      }

      @Override
      @SuppressWarnings({"unchecked", "rawtypes"})
      public int compare(Comparable<?> obj1, Comparable<?> obj2) {
         // The first argument is passed to the second's compareTo, so a null obj2 throws
         // NullPointerException and mismatched types throw ClassCastException.
         return ((Comparable) obj2).compareTo(obj1);
      }

      @Override
      public String toString() {
         return "REVERSE_COMPARABLE_ORDER Comparator";
      }

      // keeps the shared instance a singleton after deserialization
      private Object readResolve() {
         return ReverseComparator.REVERSE_COMPARABLE_ORDER;
      }

      /**
       * Nothing is written because the class has no state and readResolve replaces whatever is
       * read.
       */
      @SuppressWarnings("static-method")
      private void writeObject(ObjectOutputStream out) {
      }
   }
}
