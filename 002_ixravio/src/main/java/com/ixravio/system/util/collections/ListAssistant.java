/*
 * Reads list elements by index and casts them to a given wrapper or collection type, so callers
 * with lists of mixed element types avoid writing the cast. Each getter passes the index straight
 * to List.get, so range checking and its exception come from the list itself.
 */
package com.ixravio.system.util.collections;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ListAssistant {
   

   /**
    * A null element is returned as null, while an element of another type throws
    * ClassCastException.
    */
   @SuppressWarnings("unchecked")
   public static String getString(List<?> list, int index) {
      return (String) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Boolean getBoolean(List<?> list, int index) {
      return (Boolean) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Character getCharacter(List<?> list, int index) {
      return (Character) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Byte getByte(List<?> list, int index) {
      return (Byte) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Short getShort(List<?> list, int index) {
      return (Short) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Integer getInteger(List<?> list, int index) {
      return (Integer) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Long getLong(List<?> list, int index) {
      return (Long) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Float getFloat(List<?> list, int index) {
      return (Float) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Double getDouble(List<?> list, int index) {
      return (Double) list.get(index);
   }

   /**
    * These getters return wildcard types, so nested elements still need a cast, for example
    * getString(getList(outer, 0), 1) to reach the second string of the first inner list.
    */
   @SuppressWarnings("unchecked")
   public static Collection<?> getCollection(List<?> list, int index) {
      return (Collection<?>) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static List<?> getList(List<?> list, int index) {
      return (List<?>) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Set<?> getSet(List<?> list, int index) {
      return (Set<?>) list.get(index);
   }

   @SuppressWarnings("unchecked")
   public static Map<?,?> getMap(List<?> list, int index) {
      return (Map<?,?>) list.get(index);
   }

   /**
    * The private constructor leaves the class usable only through its static methods.
    */
   private ListAssistant() {
   }
}
