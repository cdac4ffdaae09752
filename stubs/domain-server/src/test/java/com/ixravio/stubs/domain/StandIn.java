package com.ixravio.stubs.domain;

import java.util.Properties;

import org.junit.rules.TemporaryFolder;

/**
 * A class rule that runs the domain stand-in in the test's JVM, at the fixed ports that the shipped registry settings
 * name, for the test class alone, and closes it when the class ends. The client's pooled bus channels don't outlive
 * a stand-in, so each test class of this module needs a JVM of its own (surefire's reuseForks=false). The folder of
 * the rule holds the EKS programs' source files.
 */
final class StandIn extends TemporaryFolder {
  private DomainServer server;

  @Override
  protected void before() throws Throwable {
    super.before();
    Properties settings = DomainServer.settings(null);
    settings.setProperty("sources", getRoot().getPath());
    server = new DomainServer(settings);
    server.start();
  }

  @Override
  protected void after() {
    server.close();
    super.after();
  }
}
