package com.ixravio.system.enterprise.messaging.ldap;

import static org.junit.Assert.assertEquals;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The LDAP servers of a domain: from the shipped registry settings (ldap_domain), and from the SRV record of the test
 * DNS server (dnsdom, src/test/resources/dns/dnsmasq.conf), whose target the hosts file of the tests resolves.
 */
public class LdapServerRegistryTest {

  @Test
  public void serversFromTheRegistrySettings() throws Exception {
    assertEquals(Collections.singletonList(new InetSocketAddress("127.0.0.1", 5389)), servers("ldap_domain"));
  }

  @Test
  public void serversFromTheDnsSrvRecord() throws Exception {
    assertEquals(Collections.singletonList(new InetSocketAddress("127.0.0.1", 389)), servers("dnsdom"));
  }

  private static List<InetSocketAddress> servers(String domain) throws Exception {
    return LdapServerRegistry.getInstance().getLdapServers(EnterpriseDomainResolver.getInstance().resolve(domain))
        .stream().map(LdapServer::getAddress).collect(Collectors.toList());
  }
}
