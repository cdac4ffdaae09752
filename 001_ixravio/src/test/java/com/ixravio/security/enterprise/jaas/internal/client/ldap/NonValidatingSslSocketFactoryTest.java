/*
 * Starts an UnboundID in-memory directory that listens only over LDAPS on the loopback address,
 * port 5389, with a temporary self-signed PKCS12 certificate. It holds one account entry with a
 * password and a binary key attribute. DefaultLdapAuthenticator then binds as that user through
 * the domain the resolver returns for ldap_domain. Under LDAPS_ANY and LDAPS_SPECIFIC it must
 * return the stored key, while under LDAPS_JRE the bind must fail with a CommunicationException
 * cause. The finally block stops the server and deletes the key store file.
 */
package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.net.InetAddress;

import javax.naming.CommunicationException;

import org.junit.Test;

/**
 * LDAPS binds of {@link DefaultLdapAuthenticator} to an in-memory directory with a certificate made here, at the
 * LDAP port that the shipped registry settings give ldap_domain.
 */
public class NonValidatingSslSocketFactoryTest {
  private static final String USER = "uid=ldaps_user,dc=ixravio,dc=test";
  private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8};

  @Test
  public void ldapsModesTrustASelfSignedServerAndTheJreDoesNot() throws Exception {
    // A temporary key store file and its password; the file is deleted in finally.
    ObjectPair<File, char[]> keyStore =
        SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("ldaps-test", "PKCS12");
    SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(), "PKCS12", null), null);
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=ixravio,dc=test");
    // With no schema the server does not check entries, so the account can carry the key
    // attribute.
    config.setSchema(null);
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", InetAddress.getLoopbackAddress(), 5389,
        ssl.createSSLServerSocketFactory(), null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.add("dn: dc=ixravio,dc=test", "objectClass: domain", "dc: ixravio");
    Entry user = new Entry(USER);
    user.addAttribute("objectClass", "account");
    user.addAttribute("userPassword", "secret");
    // These eight bytes are what getSecretKey must return for each accepted mode.
    user.addAttribute(LdapAuthenticator.KEY_ATTRIBUTE_NAME, KEY);
    server.add(user);
    server.startListening();
    try {
      EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve("ldap_domain");
      for (SslMode mode : new SslMode[] {SslMode.LDAPS_ANY, SslMode.LDAPS_SPECIFIC}) {
        assertArrayEquals(KEY, new DefaultLdapAuthenticator().getSecretKey(
            new LdapAuthenticator.ServiceDescriptor(domain, LdapServerProvider.GENERIC, mode), USER,
            "secret".toCharArray(), USER).getKey());
      }
      try {
        new DefaultLdapAuthenticator().getSecretKey(
            new LdapAuthenticator.ServiceDescriptor(domain, LdapServerProvider.GENERIC, SslMode.LDAPS_JRE), USER,
            "secret".toCharArray(), USER);
        fail();
      }
      catch (LdapServiceException expected) {
        // The self-signed certificate is not accepted by the JRE's trust, and the failure reaches
        // the caller as an LdapServiceException with a CommunicationException cause.
        assertTrue(expected.getCause() instanceof CommunicationException);
      }
    }
    finally {
      // Passing true also closes connections that are still open.
      server.shutDown(true);
      keyStore.getFirst().delete();
    }
  }
}
