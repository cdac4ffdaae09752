package com.ixravio.stubs.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixravio.discernabu.utils.millennium_client.impl.MilleniumConnection;
import com.ixravio.security.enterprise.jaas.login.EnterpriseFailedLoginException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectDeflator;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectInflator;

import java.security.PrivilegedExceptionAction;
import java.util.Locale;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project's own clients against the domain stand-in, started in this JVM at the ports that the shipped registry
 * settings name for {@code example_domain}.
 */
public class DomainServerTest {
  private static final String DOMAIN = "example_domain";

  @ClassRule
  public static final TemporaryFolder SOURCES = new TemporaryFolder();

  private static DomainServer server;

  @BeforeClass
  public static void start() throws Exception {
    Properties settings = DomainServer.settings(null);
    settings.setProperty("sources", SOURCES.getRoot().getPath());
    settings.setProperty("user.example_domain.changing_user", "FirstPassw0rd");
    server = new DomainServer(settings);
    server.start();
  }

  @AfterClass
  public static void stop() {
    server.close();
  }

  @Test
  public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
    // reason 1: the token doesn't open with the password's key; reason 2: the server's unknown-user error
    String[] users = {"example_user", "nobody"};
    for (int reason = 1; reason <= users.length; reason++) {
      try {
        new MilleniumConnection().login(users[reason - 1], "wrong", DOMAIN);
        fail(users[reason - 1]);
      }
      catch (EnterpriseFailedLoginException expected) {
        assertEquals(reason, ((LoginRefusedException) expected.getCause()).getReasonCode());
      }
    }
  }

  @Test
  public void passwordPolicyAndChange() throws Exception {
    AuthenticationService service = AuthenticationService.getInstance();
    assertEquals("A password has at least 8 characters, 1 letters, 1 digits and 0 special characters.",
        service.getPasswordPolicy("changing_user", DOMAIN, Locale.US).getPasswordPolicyDescripton());
    service.changePassword("changing_user", DOMAIN, "FirstPassw0rd".toCharArray(), "SecondPassw0rd".toCharArray());
    service.authenticate("changing_user", DOMAIN, "SecondPassw0rd".toCharArray());
    try {
      service.authenticate("changing_user", DOMAIN, "FirstPassw0rd".toCharArray());
      fail();
    }
    catch (AuthenticationException expected) {
      // the old password no longer opens the login token
    }
  }

  @Test
  public void impersonationAndServiceTokens() throws Exception {
    AuthenticationService service = AuthenticationService.getInstance();
    Subject serverSubject = new Subject();
    service.authenticate("service_user", DOMAIN, "SERVICE_PASSWORD_1".toCharArray()).commitToSubject(serverSubject);
    DomainCredentials impersonated = Subject.doAs(serverSubject,
        (PrivilegedExceptionAction<DomainCredentials>) () -> service.impersonate("example_user", DOMAIN));
    assertEquals("example_user@example_domain.ixravio.test", impersonated.getEnterpriseUserPrincipal().getName());

    Subject caller = new Subject();
    service.authenticate("example_user", DOMAIN, "PASSWORD_PLACEHOLDER".toCharArray()).commitToSubject(caller);
    Subject inflated = SrvSubjectInflator.getInstance(serverSubject, "report_service", DOMAIN)
        .inflateSubject(SrvSubjectDeflator.getInstance().extractSrvToken(caller, "report_service", DOMAIN));
    assertEquals("example_user@example_domain.ixravio.test",
        inflated.getPrincipals(EnterpriseUserPrincipal.class).iterator().next().getName());
  }
}
