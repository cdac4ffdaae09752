package com.ixravio.system.enterprise.messaging.internal.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;

import java.net.InetSocketAddress;
import java.util.Iterator;

import org.junit.Test;

/**
 * The domain dnsdom.ixravio.test, which no registry settings name, resolved from the SRV records of the
 * test DNS server on 127.0.0.1 (src/test/resources/dns/dnsmasq.conf, started by .ci/dns).
 */
public class DnsResourceTest {

  @Test
  public void domainOnlyInDnsResolvesFromItsSrvRecords() throws Exception {
    // short name: the mqclient record is asked relative to the search domain ixravio.test
    EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve("dnsdom");
    assertEquals("dnsdom.ixravio.test", domain.getCanonicalName());

    ResourceRegistry registry = ResourceRegistry.getInstance();
    // priority 10 before priority 20, whatever the weights
    Iterator<ResourceEntry> managers = registry.getServiceManager(domain.getCanonicalName()).iterator();
    ResourceEntry first = managers.next();
    assertEquals("sm1.ixravio.test.", first.getTarget());
    assertEquals(new InetSocketAddress("127.0.0.1", 5101), first.toInetSocketAddress());
    assertEquals("sm2.ixravio.test.", managers.next().getTarget());
    assertFalse(managers.hasNext());

    assertEquals("ldap.ixravio.test.", registry.getLDAP("dnsdom.ixravio.test").iterator().next().getTarget());
  }

  @Test
  public void unknownDomainIsNotFoundAndTakesTheSiteWideLdap() throws Exception {
    try {
      EnterpriseDomainResolver.getInstance().resolve("nosuch.ixravio.test");
      fail();
    } catch (EnterpriseDomainNotFoundException e) {
      assertEquals("nosuch.ixravio.test", e.getDomainName());
      assertEquals("Unable to find SRV record: _ixravio_nosuch_mqclient._tcp.ixravio.test", e.getCause().getMessage());
    }
    assertEquals("siteldap.ixravio.test.",
        ResourceRegistry.getInstance().getLDAP("nosuch.ixravio.test").iterator().next().getTarget());
  }
}
