package com.ixravio.stubs.domain;

import static org.junit.Assert.assertTrue;

import com.ixravio.system.enterprise.messaging.internal.resource.DumpDNS;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * {@code DumpDNS -a}: the domains that the stand-in's domain directory answers, each with its resources.
 */
public class DumpDnsTest {
  @ClassRule
  public static final StandIn STAND_IN = new StandIn();

  @Test
  public void listsTheDomainsOfTheDirectoryWithTheirServiceManagers() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      DumpDNS.main(new String[] {"-a"});
    }
    finally {
      System.setOut(console);
    }
    String dump = out.toString(StandardCharsets.UTF_8);
    assertTrue(dump, dump.contains("canonical name for example_domain.ixravio.test: example_domain.ixravio.test\n"));
    assertTrue(dump, dump.contains("ServiceManager services for example_domain.ixravio.test:\n"
        + "   Priority: 0, Weight: 0, Address: localhost., Port: 5101  <127.0.0.1:5101>\n"));
  }
}
