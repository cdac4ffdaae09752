/*
 * Builds a service ticket byte by byte, wraps it in a ClientDomainTicket and turns it into a
 * SecurityToken with Authenticator.createToken. The token goes to an SrvSubjectInflatorImpl set up
 * with a service name and a DomainServiceSecretKey. When the service key, the service named in the
 * ticket and the session key all agree, inflateSubject gives a Subject holding jdoe's
 * EnterpriseUserPrincipal; a single mismatch gives InvalidTokenException. The ticket body always
 * carries SESSION_KEY, so the authenticator has to be sealed with that same key for the server to
 * read it.
 */
package com.ixravio.security.enterprise.jaas.internal.server;

import static com.ixravio.security.enterprise.jaas.internal.SecurityClientRulesTest.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.security.auth.Subject;

import org.junit.Test;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.client.Authenticator;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientTicketFactory;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;
import com.ixravio.system.enterprise.security.messaging.InvalidTokenException;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

/**
 * A service token that the client builds from its service ticket (Authenticator) is turned back into the caller's
 * Subject by the server side (SrvSubjectInflatorImpl, DecodedServiceTicket, DecodedAuthenticator). The service
 * ticket is written here as the security server writes it.
 */
public class ServiceTokenTest {

  /**
   * The ticket body is enciphered under this key, and the inflator is given it with version 7.
   */
  private static final DomainSecretKey SERVICE_KEY = new DomainSecretKey("tdb_system key".getBytes());
  private static final DomainSecretKey SESSION_KEY = new DomainSecretKey(new byte[] { 0x11, 0x22, 0x33, 0x44 });
  /**
   * jdoe in the shared DOMAIN, the user both the caller credential and the ticket name.
   */
  private static final QualifiedUser JDOE = new QualifiedUser("jdoe", Authority.MILLENNIUM, DOMAIN);

  /** The service ticket for jdoe to tdb_system: key version 7, then the checksummed body encrypted with the service key. */
  private static byte[] serviceTicket() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    NativeTypeOutputStream out = new NativeTypeOutputStream(bytes);
    // Four placeholder bytes, overwritten by the checksum once the body is complete.
    out.writeULong(0);
    out.writeUByte((short) 2);
    // Service and its realm, then user and its realm, each as a terminated string.
    for (String s : new String[] { "tdb_system", "example", "jdoe", "example" }) {
      out.writeStringTerminated(s, NativeTypes.CHARACTER_SET);
    }
    // The session key the server takes from the ticket to open the authenticator.
    SecurityAssistant.writeBlob32(SESSION_KEY.getKey(), out);
    SecurityAssistant.writeBlob32(new byte[] { 5, 6 }, out);
    TicketDate.NULL.pack(out);
    TicketFlags.EMPTY.pack(out);
    TicketFlags.EMPTY.pack(out);
    byte[] body = bytes.toByteArray();
    // 32-bit checksum of every byte after the first four, written into them; a body of n bytes is
    // summed from offset 4 over n - 4 bytes.
    System.arraycopy(NativeTypes.encodeULong(SecurityAssistant.calculateChecksum32(body, 4, body.length - 4)), 0, body, 0, 4);

    bytes = new ByteArrayOutputStream();
    // The key version 7 stays in plain form ahead of the enciphered body, matching
    // DomainServiceSecretKey(key, 7) in inflator().
    bytes.write(NativeTypes.encodeULong(7));
    bytes.write(SERVICE_KEY.cipher(body));
    return bytes.toByteArray();
  }

  /** jdoe's token for tdb_system, its authenticator encrypted with the given session key. */
  private static SecurityToken token(DomainSecretKey sessionKey) throws Exception {
    PrimaryDomainPrivateCredential caller = new PrimaryDomainPrivateCredential(new ClientDomainTicketGrantingTicket(
        new byte[] { 1 }, JDOE, SESSION_KEY, TicketDate.NULL, TicketFlags.EMPTY, TicketFlags.EMPTY), null,
        ClientTicketFactory.INSTANCE);
    // sessionKey seals the authenticator, while the ticket body keeps SESSION_KEY, so passing any
    // other key produces a mismatch.
    ClientDomainTicket ticket = new ClientDomainTicket(serviceTicket(), JDOE, new QualifiedService("tdb_system", DOMAIN),
        sessionKey, TicketDate.NULL, TicketFlags.EMPTY, TicketFlags.EMPTY);
    return Authenticator.createToken(ticket, caller);
  }

  /**
   * Server side: its own credential under the service name, plus the service key at version 7.
   */
  private static SrvSubjectInflatorImpl inflator(String service, DomainSecretKey key) {
    QualifiedUser server = new QualifiedUser(service, Authority.MILLENNIUM, DOMAIN);
    return new SrvSubjectInflatorImpl(new PrimaryDomainPrivateCredential(new ClientDomainTicketGrantingTicket(new byte[] { 2 },
        server, SESSION_KEY, TicketDate.NULL, TicketFlags.EMPTY, TicketFlags.EMPTY), null, ClientTicketFactory.INSTANCE),
        service, new DomainServiceSecretKey(key, 7));
  }

  @Test
  public void clientTokenInflatesToTheCallersSubject() throws Exception {
    Subject caller = inflator("tdb_system", SERVICE_KEY).inflateSubject(token(SESSION_KEY));

    assertEquals(Collections.singleton(new EnterpriseUserPrincipal("jdoe@example.test")),
        caller.getPrincipals(EnterpriseUserPrincipal.class));
  }

  @Test
  public void tokensThatDoNotMatchTheServiceAreRefused() throws Exception {
    // Each case changes one thing: the inflator's key, the service name the inflator expects (the
    // ticket names tdb_system) or the key sealing the authenticator.
    Object[][] cases = {
      { "ticket under another service key", inflator("tdb_system", new DomainSecretKey("other key".getBytes())), token(SESSION_KEY) },
      { "ticket for another service", inflator("ccl_run_mpage", SERVICE_KEY), token(SESSION_KEY) },
      { "authenticator under another session key", inflator("tdb_system", SERVICE_KEY), token(new DomainSecretKey(new byte[] { 9 })) },
    };
    // Only InvalidTokenException keeps the loop going; any other exception fails the test.
    for (Object[] c : cases) {
      try {
        ((SrvSubjectInflatorImpl) c[1]).inflateSubject((SecurityToken) c[2]);
        fail(c[0] + " was accepted");
      } catch (InvalidTokenException expected) {
      }
    }
  }
}
