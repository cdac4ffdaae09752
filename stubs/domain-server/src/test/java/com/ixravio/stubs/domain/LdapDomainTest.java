package com.ixravio.stubs.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.discernabu.utils.millennium_client.impl.MilleniumConnection;
import com.ixravio.discernabu.utils.millennium_client.impl.config.LoginHandler;
import com.ixravio.discernabu.utils.millennium_client.impl.config.MillenniumConfiguration;
import com.ixravio.security.enterprise.jaas.login.EnterpriseFailedLoginException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;

import javax.naming.AuthenticationException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Logins and password changes of a user of the LDAP domain of the stand-in: the client binds to the stand-in's LDAP
 * directory, at the port of the shipped registry settings, and reads its token key there.
 */
public class LdapDomainTest {
  private static final String DOMAIN = "ldap_domain";
  private static final String USER = "ldap_user";
  private static final String PASSWORD = "LDAP_PASSWORD_1";

  @ClassRule
  public static final StandIn STAND_IN = new StandIn();

  @Test
  public void loginReadsTheKeyFromTheDirectory() throws Exception {
    LoginHandler handler = new LoginHandler();
    LoginContext context = new LoginContext("richapps", new Subject(), handler, new MillenniumConfiguration());
    MilleniumConnection connection = new MilleniumConnection(context, handler, null);
    connection.login(USER, PASSWORD, DOMAIN);
    assertEquals("ldap_user@ldap_domain.ixravio.test",
        context.getSubject().getPrincipals(EnterpriseUserPrincipal.class).iterator().next().getName());
    assertEquals("hello_mpage(^MINE^)\nblob", connection.runMPage("hello_mpage", "^MINE^", "blob"));
  }

  @Test
  public void wrongLdapPasswordIsRefusedByTheDirectory() throws Exception {
    try {
      new MilleniumConnection().login(USER, "wrong", DOMAIN);
      fail();
    }
    catch (EnterpriseFailedLoginException expected) {
      LoginRefusedException refusal = (LoginRefusedException) expected.getCause();
      assertEquals("LdapLoginRefusedException", refusal.getClass().getSimpleName());
      assertEquals(-1, refusal.getReasonCode());
      assertTrue(refusal.getCause() instanceof AuthenticationException);
    }
  }

  @Test
  public void changedPasswordBindsAndTheOldOneNoLonger() throws Exception {
    AuthenticationService service = AuthenticationService.getInstance();
    service.changePassword(USER, DOMAIN, PASSWORD.toCharArray(), "LDAP_PASSWORD_2".toCharArray());
    try {
      service.authenticate(USER, DOMAIN, "LDAP_PASSWORD_2".toCharArray());
      try {
        service.authenticate(USER, DOMAIN, PASSWORD.toCharArray());
        fail();
      }
      catch (LoginRefusedException expected) {
        assertEquals(-1, expected.getReasonCode());
      }
    }
    finally {
      service.changePassword(USER, DOMAIN, "LDAP_PASSWORD_2".toCharArray(), PASSWORD.toCharArray());
    }
  }
}
