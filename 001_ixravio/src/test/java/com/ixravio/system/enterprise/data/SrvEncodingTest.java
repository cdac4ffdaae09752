/*
 * Writes an instance of nested declarations with each Encoding and reads it back, comparing the
 * printed forms. Encoder and decoder are built through EncoderFactory and DecoderFactory with the
 * same UTC zone. Further tests check that a truncated SRV 2 stream fails with an unchecked
 * EncodingException carrying a cause, and that members whose names differ only in case keep
 * separate values.
 */
package com.ixravio.system.enterprise.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * An instance of nested declarations written and read back by each SRV encoding.
 */
public class SrvEncodingTest {

  /**
   * Encoder and decoder share this zone, so a written date reads back as the same instant.
   */
  private static final TimeZone ZONE = TimeZone.getTimeZone("UTC");

  /**
   * The sample uses string, long, double, date, a nested struct with a short and an as-is blob, a
   * list of structs, and a string declared with size 8 that is left unset.
   */
  static Instance sample() {
    DeclarationFactory f = DeclarationFactory.getFactory();
    StructDeclaration item = f.createStruct("item", new Declaration[] { f.createULong("id"), f.createString("label") });
    StructDeclaration inner = f.createStruct("inner", new Declaration[] { f.createShort("n"), f.createAsIs("blob") });
    StructDeclaration top = f.createStruct("top", new Declaration[] { f.createString("name"), f.createLong("count"),
        f.createDouble("ratio"), f.createDate("when"), inner, f.createList("items", item), f.createString("empty", 8) });
    Instance in = top.createInstance();
    in.setString("name", "world");
    in.setLong("count", -41);
    in.setDouble("ratio", 2.5);
    in.setDate("when", new Date(1262304000120L)); // 2010-01-01 00:00:00.12 UTC
    // 300 does not fit in one byte, so the short must round-trip with more than its low byte.
    in.getStruct("inner").setShort("n", 300);
    byte[] blob = new byte[200]; // a u8 length above 127
    for (int i = 0; i < blob.length; i++) {
      blob[i] = (byte) i;
    }
    in.getStruct("inner").setAsIs("blob", blob);
    Sequence items = in.getList("items");
    for (int i = 1; i <= 2; i++) {
      Instance it = items.add();
      // The ids 4000000001 and 4000000002 are above Integer.MAX_VALUE (2147483647), so they
      // exercise unsigned values past the signed int range.
      it.setULong("id", 4000000000L + i);
      it.setString("label", "label " + i);
    }
    return in;
  }

  static Instance roundTrip(Instance in, Encoding encoding) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // readInstance receives no declaration, so the stream itself must carry the member names and
    // types for the printed form to match.
    EncoderFactory.getFactory().createEncoder(out, encoding, ZONE).writeInstance(in);
    return DecoderFactory.getFactory().createDecoder(new ByteArrayInputStream(out.toByteArray()), encoding, ZONE)
        .readInstance();
  }

  @Test
  public void nestedInstanceSurvivesEachEncoding() {
    Instance in = sample();
    // Comparing strings covers every member, and the encoding name in the assertion identifies
    // which encoding failed.
    for (Encoding encoding : Encoding.values()) {
      Instance back = roundTrip(in, encoding);
      // The standard formatter prints every field, nested ones included.
      assertEquals(encoding.name(), in.toString(), back.toString());
    }
  }

  @Test
  public void decodingErrorsAreUncheckedEncodingExceptions() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EncoderFactory.getFactory().createEncoder(out, Encoding.SRV_2, ZONE).writeInstance(sample());
    // Integer division keeps the first half of the stream; for example, 301 bytes become 150. This
    // cuts the instance inside its data.
    byte[] cut = new byte[out.size() / 2];
    System.arraycopy(out.toByteArray(), 0, cut, 0, cut.length);
    try {
      DecoderFactory.getFactory().createDecoder(new ByteArrayInputStream(cut), Encoding.SRV_2, ZONE).readInstance();
      fail("a truncated instance was decoded");
    } catch (EncodingException expected) {
      // The decoder wraps the underlying failure rather than dropping it, so the cause is never
      // null here.
      assertNotNull(expected.getCause());
    }
  }

  @Test
  public void membersWhoseNamesDifferOnlyInCaseKeepTheirOwnValues() {
    DeclarationFactory f = DeclarationFactory.getFactory();
    Instance in = f.createStruct("pair", new Declaration[] { f.createLong("id"), f.createLong("ID") }).createInstance();
    in.setLong("id", 1);
    in.setLong("ID", 2);
    // An exact name match wins over a case-insensitive one, so "ID" reads 2 even though "id" comes
    // first.
    Instance back = roundTrip(in, Encoding.SRV_2);
    assertEquals(2, back.getLong("ID"));
    // A name that matches neither exactly still finds the first member ignoring case.
    assertEquals(1, back.getLong("Id"));
  }
}
