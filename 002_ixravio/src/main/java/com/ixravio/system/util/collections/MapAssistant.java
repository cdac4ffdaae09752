/*
 * Looks up map values by key and casts them to a given wrapper or collection type, so callers
 * working with maps of mixed value types avoid writing the cast. Lookup is plain Map.get, so key
 * matching follows the map's own rules.
 */
package com.ixravio.system.util.collections;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapAssistant {
   

   @SuppressWarnings("unchecked")
   public static String getString(Map<?, ?> map, Object key) {
      return (String) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Boolean getBoolean(Map<?, ?> map, Object key) {
      return (Boolean) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Character getCharacter(Map<?, ?> map, Object key) {
      return (Character) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Byte getByte(Map<?, ?> map, Object key) {
      return (Byte) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Short getShort(Map<?, ?> map, Object key) {
      return (Short) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Integer getInteger(Map<?, ?> map, Object key) {
      return (Integer) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Long getLong(Map<?, ?> map, Object key) {
      return (Long) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Float getFloat(Map<?, ?> map, Object key) {
      return (Float) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Double getDouble(Map<?, ?> map, Object key) {
      return (Double) map.get(key);
   }

   /**
    * Nested values can be read by chaining, as in getInteger(getMap(root, "a"), "b"), which throws
    * NullPointerException if "a" is absent because the inner lookup then runs on null.
    */
   @SuppressWarnings("unchecked")
   public static Collection<?> getCollection(Map<?, ?> map, Object key) {
      return (Collection<?>) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static List<?> getList(Map<?, ?> map, Object key) {
      return (List<?>) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Set<?> getSet(Map<?, ?> map, Object key) {
      return (Set<?>) map.get(key);
   }

   @SuppressWarnings("unchecked")
   public static Map<?,?> getMap(Map<?, ?> map, Object key) {
      return (Map<?,?>) map.get(key);
   }

   /**
    * The private constructor leaves the class usable only through its static methods.
    */
   private MapAssistant() {
   }
}
