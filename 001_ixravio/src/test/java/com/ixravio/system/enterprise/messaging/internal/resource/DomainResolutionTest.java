package com.ixravio.system.enterprise.messaging.internal.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;

import java.util.Iterator;

import org.junit.Test;

/**
 * Domain names and their service-manager, queue-manager and LDAP entries, from the test settings
 * (src/test/resources/properties/config.ixravio): no DNS query is made.
 */
public class DomainResolutionTest {

  @Test
  public void shortAndQualifiedNamesResolveToTheCanonicalDomain() throws Exception {
    // dtest is qualified by DomainNameResolution; the canonical name comes from the queue-manager record name.
    EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve("dtest");
    assertEquals("dtest.ixravio.test", domain.getCanonicalName());
    assertEquals("dtest", domain.getSimpleName());
    assertSame(domain, EnterpriseDomainResolver.getInstance().resolve("DTest.Ixravio.Test"));
    assertEquals("_ixravio_dtest._tcp.ixravio.test",
        ResourceRegistry.getInstance().getServiceManager("dtest").getRecordName());
  }

  @Test
  public void entriesComeInPriorityOrderThenByWeight() throws Exception {
    Iterator<ResourceEntry> managers = ResourceRegistry.getInstance().getServiceManager("dtest.ixravio.test").iterator();
    ResourceEntry first = managers.next();
    assertEquals("127.0.0.1.", first.getTarget());
    assertEquals(39101, first.getPort());
    assertEquals("localhost.", managers.next().getTarget());

    // Same priority: weight 65535 is drawn before weight 0 (RFC 2782; the weight-0 entry first has odds 1/65536).
    Iterator<ResourceEntry> ldap = ResourceRegistry.getInstance().getLDAP("dtest").iterator();
    ResourceEntry heavy = ldap.next();
    assertEquals("heavy.", heavy.getTarget());
    assertEquals(389, heavy.getPort());
    assertEquals("light.", ldap.next().getTarget());
  }

  @Test
  public void cachedEntriesExpireAfterTheConfiguredTimeToLive() throws Exception {
    // DNSCache/TTL is 300 ms in the test settings.
    ResourceRegistry registry = ResourceRegistry.getInstance();
    Resource before = registry.getQueueManager("dtest.ixravio.test");
    Thread.sleep(350);
    Resource after = registry.getQueueManager("dtest.ixravio.test");
    assertNotSame(before, after);
    assertSame(after, registry.getQueueManager("dtest.ixravio.test"));
  }
}
