/*
 * Checks MapInstanceConverter both ways against Instances built with DeclarationFactory.
 * mapToInstance fills declared fields and lists, and for a dynamic list declares the element
 * struct from the maps it is given; instanceToMap reads the Instance back into maps and lists. A
 * third test goes through MapProgramDelegate.prepare to show that a value with no type stops the
 * request.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixravio.discernabu.utils.millennium_client.impl.delegates.MapProgramDelegate;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Maps into an Instance and back: a declared list and a list that the converter declares from its
 * first map, each holding a nested list.
 */
public class MapInstanceConverterTest {

  /**
   * Builds a HashMap from alternating key and value arguments; null values are allowed, an odd
   * count throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
   */
  private static Map<String, Object> map(Object... entries) {
    Map<String, Object> map = new HashMap<String, Object>();
    for (int i = 0; i < entries.length; i += 2) {
      map.put((String) entries[i], entries[i + 1]);
    }
    return map;
  }

  @Test
  public void mapsAndInstancesConvertBothWays() throws Exception {
    DeclarationFactory f = DeclarationFactory.getFactory();
    Declaration[] tag = { f.createString("tag") };
    Instance instance = f.createStruct(new Declaration[] { f.createString("name"), f.createLong("count"),
        f.createShort("flag"), f.createDouble("ratio"), f.createDate("when"),
        f.createList("lines", f.createStruct(new Declaration[] { f.createString("text"),
            f.createList("tags", f.createStruct(tag)) })),
        f.createDynList("items"), f.createStruct("child", new Declaration[] { f.createChar("mark") }) }).createInstance();
    Date when = new Date(86400000L);
    List<Object> tags = Arrays.<Object>asList(map("tag", "a"), map("tag", "b"));
    // The Java types differ from the declared ones on purpose: an int into a long, a boolean into
    // a short and a char into a char field.
    Map<String, Object> request = map("name", "x", "count", 7, "flag", true, "ratio", 0.5, "when", when,
        "lines", Arrays.asList(map("text", "one", "tags", tags)),
        "items", Arrays.asList(map("code", 3, "total", 9L, "tags", tags), map("code", 4, "total", 10L, "tags", tags)),
        "child", map("mark", 'm'));

    MapInstanceConverter converter = new MapInstanceConverter();
    converter.mapToInstance(request, instance);

    // items is a dynamic list, yet its code, given as the Integer 4, reads as a long.
    assertEquals(4, instance.getList("items").get(1).getLong("code"));
    assertEquals("b", instance.getList("items").get(0).getList("tags").get(1).getString("tag"));
    List<Object> back = Arrays.<Object>asList(map("tag", "a"), map("tag", "b"));
    // Back from the Instance, count 7 becomes 7L, flag true becomes the Integer 1, code values
    // become longs, and nested tags equal freshly built maps.
    assertEquals(map("name", "x", "count", 7L, "flag", 1, "ratio", 0.5, "when", when,
        "lines", Arrays.asList(map("text", "one", "tags", back)),
        "items", Arrays.asList(map("code", 3L, "total", 9L, "tags", back), map("code", 4L, "total", 10L, "tags", back)),
        "child", map("mark", 'm')), converter.instanceToMap(instance));
  }

  @Test
  public void emptyListsAreDeclaredWithoutElements() throws Exception {
    DeclarationFactory f = DeclarationFactory.getFactory();
    Instance instance = f.createStruct(new Declaration[] { f.createString("name"), f.createDynList("items"),
        f.createDynList("lines") }).createInstance();
    MapInstanceConverter converter = new MapInstanceConverter();
    // The first lines element has empty tags and the second one tag, so the tag declaration is
    // still made when the first map gives no element to declare it from.
    converter.mapToInstance(map("items", Arrays.asList(), "name", "x",
        "lines", Arrays.asList(map("tags", Arrays.asList()), map("tags", Arrays.asList(map("tag", "a"))))), instance);

    assertEquals(0, instance.getList("items").size());
    assertEquals("x", instance.getString("name"));
    assertEquals("a", instance.getList("lines").get(1).getList("tags").get(0).getString("tag"));
  }

  @Test
  public void aRequestThatCannotBeConvertedIsNotSent() {
    DeclarationFactory f = DeclarationFactory.getFactory();
    Instance instance = f.createStruct(new Declaration[] { f.createDynList("items") }).createInstance();
    try {
      // A null value gives no type to declare, so prepare must throw IllegalStateException.
      new MapProgramDelegate(map("items", Arrays.asList(map("value", null)))).prepare(instance);
      fail("a value with no type was converted");
    } catch (IllegalStateException expected) {
    }
  }
}
