/*
 * Round-trips SRV2 messages through Srv2Coder and checks how malformed input is rejected. raw
 * wraps bytes as an undecoded Message, payload collects what a Message writes, and instance and
 * token build struct data and a security token. Encoding is followed by decoding with or without a
 * struct hint. The malformed cases start from a good encoding and change the type byte, the
 * version byte or the length.
 */
package com.ixravio.system.enterprise.messaging.srv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.CodingException;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.SecurityToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * SRV2 messages (header, security token, data and metadata) encoded and decoded by Srv2Coder.
 */
public class Srv2CoderTest {

  private static final DeclarationFactory F = DeclarationFactory.getFactory();

  /**
   * Fixed to UTC so results do not depend on the host's default time zone.
   */
  private final Srv2Coder coder = new Srv2Coder(TimeZone.getTimeZone("UTC"));

  /**
   * Serves the same bytes from both writePayload and getPayloadAsStream, so decoding works
   * whichever one the coder reads; each stream call starts at the first byte.
   */
  static Message raw(final byte[] payload) {
    return new Message(42) {
      @Override
      public void writePayload(OutputStream out) throws IOException {
        out.write(payload);
      }

      @Override
      public InputStream getPayloadAsStream() {
        return new ByteArrayInputStream(payload);
      }
    };
  }

  static byte[] payload(Message m) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    m.writePayload(out);
    return out.toByteArray();
  }

  /**
   * Builds a struct of string fields, each set to text-field, e.g. instance("d", "a", "b", "c")
   * gives a="d-a", b="d-b", c="d-c".
   */
  private static Instance instance(String text, String... fields) {
    Declaration[] decls = new Declaration[fields.length];
    for (int i = 0; i < fields.length; i++) {
      decls[i] = F.createString(fields[i]);
    }
    Instance in = F.createStruct(decls).createInstance();
    for (String field : fields) {
      in.setString(field, text + "-" + field);
    }
    return in;
  }

  /**
   * Its size is the array length, so it matches the bytes written.
   */
  private static SecurityToken token(final byte[] bytes) {
    return new SecurityToken() {
      public void writeTokenData(OutputStream out) throws IOException {
        out.write(bytes);
      }

      public InputStream getTokenAsStream() {
        return new ByteArrayInputStream(bytes);
      }

      public int getSize() {
        return bytes.length;
      }
    };
  }

  @Test
  public void messageWithTokenAndMetadataRoundTrips() throws Exception {
    Instance data = instance("d", "a", "b", "c");
    Instance meta = instance("m", "x");
    Message encoded = coder.encode(new SrvMessage(data, meta, token("TOKEN".getBytes("US-ASCII")), 7));
    byte[] bytes = payload(encoded);
    // An encoded message starts with type byte 0xFE, and the message type passed to SrvMessage,
    // here 7, is carried over.
    assertEquals((byte) 0xFE, bytes[0]);
    assertEquals(7, encoded.getMessageType());

    // Without a hint the decoder rebuilds the field names and values from the bytes, so the string
    // forms match the originals.
    SrvMessage back = coder.decode(raw(bytes), null);
    assertEquals(data.toString(), back.getData().toString());
    assertEquals(meta.toString(), back.getMetaData().toString());
    assertArrayEquals("TOKEN".getBytes("US-ASCII"), IOUtils.toByteArray(back.getSecurityToken().getTokenAsStream()));

    // A hint with fewer fields maps field i to field i and skips the rest by the struct's length.
    StructDeclaration hint = F.createStruct(new Declaration[] { F.createString("first") });
    // With a one-field hint, field 0 ("a", value "d-a") is read as "first" and "b" and "c" are
    // skipped. The metadata keeps its own name "x", so the hint applies to the data section only.
    back = coder.decode(raw(bytes), hint);
    assertEquals("d-a", back.getData().getString("first"));
    assertEquals("m-x", back.getMetaData().getString("x"));

    // An empty message decodes to null data but to a non-null token of size 0.
    back = coder.decode(coder.encode(new SrvMessage(null, null, null, 0)), null);
    assertNull(back.getData());
    assertEquals(0, back.getSecurityToken().getSize());
  }

  @Test
  public void malformedMessagesAreCodingExceptions() throws Exception {
    byte[] good = payload(coder.encode(new SrvMessage(instance("d", "a"), null, null, 7)));
    byte[] bad = good.clone();
    // Byte 0 is the type byte; any value other than 0xFE is rejected and named in the message.
    bad[0] = 1;
    try {
      coder.decode(raw(bad), null);
      fail();
    } catch (SrvCodingException e) {
      assertEquals("Not an SRV2 message: type byte 1.", e.getMessage());
    }
    bad = good.clone();
    // Byte 1 is the protocol version; 3 is refused.
    bad[1] = 3;
    try {
      coder.decode(raw(bad), null);
      fail();
    } catch (SrvCodingException e) {
      assertEquals("Unsupported SRV2 protocol version 3.", e.getMessage());
    }
    // Dropping the last 4 bytes makes the decoder run out of input partway through the message.
    bad = new byte[good.length - 4];
    System.arraycopy(good, 0, bad, 0, bad.length);
    try {
      coder.decode(raw(bad), null);
      fail();
    } catch (CodingException e) {
      // the unchecked decoding error reaches the caller as the checked coding error
    }
  }
}
