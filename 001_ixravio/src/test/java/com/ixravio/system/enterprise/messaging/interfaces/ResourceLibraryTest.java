/*
 * Builds the bytes of an interface library in memory and loads them with ResourceLibrary.load. The
 * image is the signature padded to offset 80, a root pointer to a single node, fixed-size name
 * entries pointing at definitions, and then the definitions themselves, each an SRV 2 instance
 * whose request declaration is SRV 1 bytes. Tests check case-insensitive lookup by name, the
 * fields of each interface, null for an unknown name, and refusal of data without the signature.
 */
package com.ixravio.system.enterprise.messaging.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.EncoderFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ExchangePattern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * An interface library (.il) written with the project's own encoders, read by ResourceLibrary.
 */
public class ResourceLibraryTest {

  /**
   * One shared factory builds every declaration in these tests.
   */
  private static final DeclarationFactory F = DeclarationFactory.getFactory();

  /**
   * The loader compares the first bytes of the data against this signature; the all-zero data at
   * the end of the file fails that check.
   */
  private static final byte[] SIGNATURE = { 0x3C, (byte) 0xB2, 0x7F, (byte) 0xD4, 0x3C, (byte) 0xB2, (byte) 0x8A,
      (byte) 0x8D, 0x3C, (byte) 0xB2, (byte) 0x8A, (byte) 0xA1, 0x00, 0x00, 0x60, 0x7A };

  /** One definition: encoding byte 1 (SRV2), then the instance with the SRV1-encoded declarations. */
  private static byte[] definition(long id, int protocol, StructDeclaration request, String binding) {
    // Seven members in the order id, reserved, protocol, encoding, request, reply, binding;
    // reserved and reply are left unset here.
    StructDeclaration decl = F.createStruct(new Declaration[] { F.createULong("id"), F.createULong("reserved"),
        F.createLong("protocol"), F.createLong("encoding"), F.createAsIs("request"), F.createAsIs("reply"),
        F.createString("binding") });
    Instance def = decl.createInstance();
    ByteArrayOutputStream req = new ByteArrayOutputStream();
    // The request declaration is stored as SRV 1 bytes in an as-is member, which the loader reads
    // back into a declaration.
    EncoderFactory.getFactory().createEncoder(req, Encoding.SRV_1).writeDeclaration(request);
    def.setULong("id", id);
    def.setLong("protocol", protocol);
    def.setLong("encoding", 0);
    def.setAsIs("request", req.toByteArray());
    def.setString("binding", binding);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(1);
    EncoderFactory.getFactory().createEncoder(out, Encoding.SRV_2).writeInstance(def);
    return out.toByteArray();
  }

  /** A library of one node (at 84, after the root pointer at 80) holding the entries, sorted by name. */
  static byte[] library(String[] names, byte[][] definitions) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(SIGNATURE);
    out.write(new byte[80 - SIGNATURE.length]); // endian byte 0: big-endian
    // The root pointer stored at offset 80 holds 84, the offset just after these four bytes, where
    // the node begins.
    out.writeInt(84);
    out.writeInt(0);
    // The node starts with an int 0 and the entry count, then 208 zero bytes, making 216 bytes
    // before the first entry.
    out.writeInt(names.length);
    out.write(new byte[208]);
    // The first definition follows the node and its entries of 76 bytes each; with two names that
    // is 84 + 8 + 208 + 152 = 452.
    int pos = 84 + 8 + 208 + names.length * 76;
    for (int i = 0; i < names.length; i++) {
      byte[] name = names[i].getBytes("US-ASCII");
      out.write(name);
      // Each name is padded to 68 bytes, and the two ints after it make the 76-byte entry. A name
      // longer than 68 bytes would make this array size negative.
      out.write(new byte[68 - name.length]);
      out.writeInt(pos);
      out.writeInt(0);
      // Adding each definition's length makes every entry point at its own definition, so
      // definitions must be written in the same order as the names.
      pos += definitions[i].length;
    }
    for (byte[] definition : definitions) {
      out.write(definition);
    }
    return bytes.toByteArray();
  }

  @Test
  public void interfacesAreLookedUpByName() throws Exception {
    StructDeclaration request = F.createStruct(new Declaration[] { F.createString("name"), F.createULong("id") });
    // The names are given already sorted, as the node expects.
    ResourceLibrary lib = ResourceLibrary.load(new ByteArrayInputStream(library(
        new String[] { "Alpha.Call", "System.Time.GetDomainZone" },
        new byte[][] { definition(7, ResourceLibrary.PROTOCOL_RDM, request, "alpha"),
            definition(4001, ResourceLibrary.PROTOCOL_RR, F.createStruct(), "tdb_system") })));

    // Lookup ignores case, so the lower-cased name still finds id 4001.
    Interface zone = lib.lookup("system.time.getdomainzone");
    assertEquals(4001, zone.getId());
    assertEquals("tdb_system", zone.getService());
    assertEquals(ExchangePattern.RR, zone.getExchangePattern());
    // The empty request struct reads back with size 0.
    assertEquals(0, zone.getRequest().getSize());

    Interface alpha = lib.lookup("Alpha.Call");
    assertEquals(ExchangePattern.RDM, alpha.getExchangePattern());
    // The SRV 1 request declaration reads back with the same printed form it was written with.
    assertEquals(request.toString(), alpha.getRequest().toString());
    // An unknown name yields null rather than an exception.
    assertNull(lib.lookup("Beta.Call"));
  }

  @Test
  public void aFileWithoutTheSignatureIsRefused() {
    try {
      // One hundred zero bytes do not match the signature, so load throws an IOException with this
      // message.
      ResourceLibrary.load(new ByteArrayInputStream(new byte[100]));
      fail();
    } catch (IOException e) {
      assertEquals("Invalid resource library: invalid signature", e.getMessage());
    }
  }
}
