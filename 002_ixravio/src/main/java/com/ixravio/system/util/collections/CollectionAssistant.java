/*
 * Converts any collection into a typed wrapper array by giving toArray an array of the target type
 * sized to the collection.
 */
package com.ixravio.system.util.collections;

import java.util.Collection;

public final class CollectionAssistant {
   

   /**
    * Every method here follows the same rules: an element of another type causes an
    * ArrayStoreException, null elements stay null, and a null collection throws
    * NullPointerException.
    */
   public static String[] toStringArray(Collection<?> collection) {
      return collection.toArray(new String[collection.size()]);
   }

   public static Boolean[] toBooleanArray(Collection<?> collection) {
      return collection.toArray(new Boolean[collection.size()]);
   }

   public static Character[] toCharacterArray(Collection<?> collection) {
      return collection.toArray(new Character[collection.size()]);
   }

   public static Byte[] toByteArray(Collection<?> collection) {
      return collection.toArray(new Byte[collection.size()]);
   }

   public static Short[] toShortArray(Collection<?> collection) {
      return collection.toArray(new Short[collection.size()]);
   }

   public static Integer[] toIntegerArray(Collection<?> collection) {
      return collection.toArray(new Integer[collection.size()]);
   }

   public static Long[] toLongArray(Collection<?> collection) {
      return collection.toArray(new Long[collection.size()]);
   }

   public static Float[] toFloatArray(Collection<?> collection) {
      return collection.toArray(new Float[collection.size()]);
   }

   public static Double[] toDoubleArray(Collection<?> collection) {
      return collection.toArray(new Double[collection.size()]);
   }

   /**
    * The private constructor leaves the class usable only through its static methods.
    */
   private CollectionAssistant() {
   }
}
