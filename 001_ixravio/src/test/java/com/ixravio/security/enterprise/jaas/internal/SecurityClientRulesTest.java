/*
 * Builds security-server replies byte by byte with SecurityAssistant and NativeTypeOutputStream
 * and feeds them to a LoginCall's decodeReply to check what the client makes of them. token() adds
 * a 16-bit checksum to the plain data and enciphers both with a DomainSecretKey. loginReply()
 * wraps such a token, made from a credential block, in a type-1 reply. Acknowledgements stands in
 * for the connection and records the message type of each call the decoder makes back. DOMAIN and
 * token() are public because ChangeLdapPasswordCallTest and ServiceTokenTest reuse them.
 */
package com.ixravio.security.enterprise.jaas.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ixravio.security.enterprise.jaas.internal.client.login.LoginCall;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

/**
 * The rules of the security server's login exchange as the client reads them: the token checksum, the key derived
 * from the password, and the reason codes of a refused login. The replies are written here as a security server
 * writes them.
 */
public class SecurityClientRulesTest {

  /** The domain example.test, made as a resolver makes it. */
  public static final EnterpriseDomain DOMAIN = new EnterpriseDomainResolver() {
    // make() reaches the resolver's createEnterpriseDomain to build a domain directly; resolve
    // returns null and clearing does nothing.
    EnterpriseDomain make() {
      return createEnterpriseDomain("example.test");
    }

    @Override
    public EnterpriseDomain resolve(String name) {
      return null;
    }

    @Override
    public void clearDomainInformation(String simpleName) {
    }
  }.make();

  /** A connection that answers every call it is asked to make with nothing, and keeps their message types. */
  private static class Acknowledgements extends SecurityServerConnection {
    /**
     * Message types in the order the calls were made.
     */
    final List<Long> types = new ArrayList<Long>();

    @Override
    public Object invoke(SecurityServerCall call) {
      types.add(call.getMessageType());
      return null;
    }

    @Override
    public boolean isStateful() {
      return true;
    }
  }

  /** Encrypts the data with its trailing 16-bit checksum, as the server does. */
  public static byte[] token(byte[] inner, DomainSecretKey key) {
    // The copy is two bytes longer than the data; for the 16-byte "credential block" the checksum
    // fills bytes 16 and 17 before enciphering.
    byte[] plain = Arrays.copyOf(inner, inner.length + 2);
    System.arraycopy(NativeTypes.encodeUShort(SecurityAssistant.calculateChecksum16(inner)), 0, plain, inner.length, 2);
    return key.cipher(plain);
  }

  /** A type-1 login reply for jdoe whose token is encrypted with the given key. */
  private static byte[] loginReply(DomainSecretKey key) throws Exception {
    ByteArrayOutputStream block = new ByteArrayOutputStream();
    NativeTypeOutputStream out = new NativeTypeOutputStream(block);
    // Credential block: user and realm, then fields 2, 3, 5 and 6, each after its marker: two
    // blobs, a null ticket date and empty flags.
    SecurityAssistant.writeLengthPrefixedString("jdoe", out);
    SecurityAssistant.writeLengthPrefixedString("example", out);
    SecurityAssistant.writeFieldMarker((byte) 2, out);
    SecurityAssistant.writeBlob32(new byte[] { 9, 8, 7 }, out);
    SecurityAssistant.writeFieldMarker((byte) 3, out);
    SecurityAssistant.writeBlob32(new byte[] { 1, 2, 3, 4 }, out);
    SecurityAssistant.writeFieldMarker((byte) 5, out);
    TicketDate.NULL.pack(out);
    SecurityAssistant.writeFieldMarker((byte) 6, out);
    TicketFlags.EMPTY.pack(out);
    byte[] encrypted = token(block.toByteArray(), key);

    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    out = new NativeTypeOutputStream(reply);
    // Outer reply: user name in upper case, realm, the token under FIELD_TOKEN, then a zero long
    // and a zero byte; the credential still yields jdoe in lower case.
    SecurityAssistant.writeLengthPrefixedString("JDOE", out);
    SecurityAssistant.writeLengthPrefixedString("example", out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_TOKEN, out);
    SecurityAssistant.writeBlob16(encrypted, out);
    out.writeULong(0);
    out.writeUByte((short) 0);
    return reply.toByteArray();
  }

  private static Object decode(String password, long type, byte[] reply, Acknowledgements acks) throws Exception {
    // Each decode uses a fresh LoginCall for jdoe in DOMAIN with the given password.
    SecurityServerCall call = new LoginCall(DOMAIN, "jdoe", password.toCharArray());
    return call.decodeReply(type, new ByteArrayInputStream(reply), acks);
  }

  /**
   * Returns the refusal's reason code; fail throws, so the final return only satisfies the int
   * result.
   */
  private static int refusal(String password, long type, byte[] reply, Acknowledgements acks) throws Exception {
    try {
      decode(password, type, reply, acks);
    } catch (LoginRefusedException e) {
      return e.getReasonCode();
    }
    fail("the login was not refused");
    return 0;
  }

  @Test
  public void tokenChecksumGuardsTheDecryptedData() {
    DomainSecretKey key = new DomainSecretKey(new byte[] { 0x5a, 0x13, (byte) 0xc4 });
    byte[] inner = "credential block".getBytes();
    byte[] encrypted = token(inner, key);

    // With the right key the checksum matches and the inner bytes come back without the two
    // checksum bytes.
    assertArrayEquals(inner, SecurityAssistant.decryptToken(encrypted, key, false));
    // Flipping the lowest bit of enciphered byte 3 must break the checksum, so decryptToken
    // returns null instead of altered data.
    encrypted[3] ^= 1;
    assertNull(SecurityAssistant.decryptToken(encrypted, key, false));
    assertNull(SecurityAssistant.decryptToken(token(inner, key), new DomainSecretKey(new byte[] { 1 }), false));
    // One byte cannot hold a two-byte checksum; that also gives null.
    assertNull(SecurityAssistant.decryptToken(new byte[1], key, false));
  }

  @Test
  public void loginTokenOpensOnlyWithTheKeyDerivedFromThePassword() throws Exception {
    // The key is the SHA-1 digest of the password in NativeTypes.CHARACTER_SET, which the decoder
    // has to derive the same way to open the token.
    byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("s3cret".getBytes(NativeTypes.CHARACTER_SET));
    byte[] reply = loginReply(new DomainSecretKey(sha1));

    Acknowledgements acks = new Acknowledgements();
    DomainPrivateCredential credential = (DomainPrivateCredential) decode("s3cret", 1, reply, acks);
    assertEquals("jdoe", credential.getEffectiveUser().getUserName());
    assertEquals(DOMAIN, credential.getDomain());
    // An accepted login makes exactly one call back, of message type 26.
    assertEquals(Arrays.asList(26L), acks.types);

    acks = new Acknowledgements();
    // A wrong password gives a key that does not open the token: reason code 1 and one call back
    // of type 28.
    assertEquals(1, refusal("wrong", 1, reply, acks));
    assertEquals(Arrays.asList(28L), acks.types);
  }

  @Test
  public void refusedLoginCarriesTheReasonOfTheServersError() throws Exception {
    // A type-4 reply is just the server's error code as an encoded long; each pair maps that code
    // to the expected reason code, and 99 gives -1.
    int[][] errorToReason = { { 3, 2 }, { 10, 4 }, { 17, 3 }, { 19, 5 }, { 20, 6 }, { 99, -1 } };
    for (int[] pair : errorToReason) {
      byte[] reply = NativeTypes.encodeULong(pair[0]);
      assertEquals("error " + pair[0], pair[1], refusal("s3cret", 4, reply, new Acknowledgements()));
    }
  }
}
