/*
 * Encodes a ChangeLdapPasswordCall for jdoe with an old password holding a non-ASCII letter, then
 * parses the request as the server reads it. The request is a length-prefixed user name followed
 * by a 16-bit blob. Deciphered with a key built from fixed bytes, the blob holds the old and new
 * passwords as length-prefixed strings. Equal strings after the round trip show no character was
 * lost.
 */
package com.ixravio.security.enterprise.jaas.internal.client.login;

import static org.junit.Assert.assertEquals;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityClientRulesTest;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The request of an LDAP password change made by the security server, read back as the server reads it.
 */
public class ChangeLdapPasswordCallTest {

  @Test
  public void passwordsBeyondAsciiReachTheServerWhole() throws Exception {
    ByteArrayOutputStream request = new ByteArrayOutputStream();
    new ChangeLdapPasswordCall("jdoe", SecurityClientRulesTest.DOMAIN, "Grün2026".toCharArray(),
        "Blau2027".toCharArray()).encodeRequest(request);

    NativeTypeInputStream in = new NativeTypeInputStream(new ByteArrayInputStream(request.toByteArray()));
    assertEquals("jdoe", SecurityAssistant.readLengthPrefixedString(in));
    // cipher also deciphers, so the same key call undoes the request's enciphering.
    NativeTypeInputStream change = new NativeTypeInputStream(new ByteArrayInputStream(
        new DomainSecretKey("jdoesecurity".getBytes()).cipher(SecurityAssistant.readBlob16(in))));
    assertEquals("Grün2026", SecurityAssistant.readLengthPrefixedString(change));
    assertEquals("Blau2027", SecurityAssistant.readLengthPrefixedString(change));
  }
}
