/*
 * Combines several comparators into one ordering that consults them in sequence, so a later
 * comparator breaks ties left by earlier ones. Both constructors reject a null or empty input and
 * pass the comparators to verifiedConversion, which copies them into a private array and rejects
 * null entries, so compare never meets a null comparator. Equality, hash code and the text form
 * are all derived from that array.
 */
package com.ixravio.system.util.collections;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class AggregateComparator<T> implements Comparator<T>, Serializable {

   @SafeVarargs
   public AggregateComparator(Comparator<T>... comparators) {
      if (comparators == null) {
         throw new NullPointerException("comparators is null");
      } else if (comparators.length == 0) {
         throw new IllegalArgumentException("comparators is empty");
      }
      
      this.comparators = verifiedConversion(Arrays.asList(comparators));
   }

   public AggregateComparator(List<Comparator<T>> comparators) {
      if (comparators == null) {
         throw new NullPointerException("comparators is null");
      } else if (comparators.isEmpty()) {
         throw new IllegalArgumentException("comparators is empty");
      }
      
      this.comparators = verifiedConversion(comparators);
   }

   /**
    * Copying into a fresh array means later changes to the caller's list or varargs array do not
    * alter this comparator; the index in the message points to the null entry.
    */
   private Comparator<T>[] verifiedConversion(List<Comparator<T>> comparators) {
      Comparator<T>[] result = new Comparator[comparators.size()];
      
      for (int i=0; i < result.length; i++) {
         Comparator<T> c = comparators.get(i);
         if (c == null) {
            throw new NullPointerException("the comparator at index " + i + " is null");
         }
         result[i] = c;
      }
      
      return result;
   }

   @Override 
   public int compare(T o1, T o2) {
      for (Comparator<T> c : comparators) {
         int result = c.compare(o1, o2);
         if (result != 0) {
            return result;
         }
      }
      
      return 0;
   }

   @Override 
   public int hashCode() {
      int result = 1;
      result = 31 * result + Arrays.hashCode(comparators);
      return result;
   }

   @Override 
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (this == obj) {
         return true;
      } else if (!(obj instanceof AggregateComparator)) {
         return false;
      }

      AggregateComparator<?> that = (AggregateComparator<?>)obj;
      return Arrays.equals(this.comparators, that.comparators);
   }

   @Override 
   public String toString() {
      return "AggregateComparator[comparators=" + Arrays.toString(comparators) + "]";
   }

   /**
    * Serialized with the instance, so serialization succeeds only if each held comparator is
    * itself Serializable.
    */
   private final Comparator<T>[] comparators;

   private static final long serialVersionUID = 7811775942137534504L;
}
