package com.ixravio.stubs.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.gemplus.gemauth.api.GATicket;
import com.ixravio.security.enterprise.jaas.login.DomainUserCallback;
import com.ixravio.security.enterprise.jaas.login.EnterpriseFailedLoginException;
import com.ixravio.security.enterprise.jaas.login.EnterpriseNhsCallbackHandler;
import com.ixravio.security.enterprise.jaas.login.imported.ExportedContextCallback;
import com.ixravio.security.enterprise.jaas.login.imported.InvalidContextFormatException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;

import java.security.Principal;
import java.security.URIParameter;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The project's JAAS login modules hosted by the JDK's JAAS with a plain configuration file, {@code jaas.conf}, each
 * logging in to the domain stand-in: a Subject with the domain principals, and a bad credential refused.
 */
public class LoginModulesTest {
  private static final String DOMAIN = "example_domain";
  private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

  @ClassRule
  public static final StandIn STAND_IN = new StandIn();

  private static Configuration jaas;

  @BeforeClass
  public static void readConfiguration() throws Exception {
    jaas = Configuration.getInstance("JavaLoginConfig",
        new URIParameter(LoginModulesTest.class.getResource("jaas.conf").toURI()));
  }

  @After
  public void removeTicket() {
    System.clearProperty(GATicket.TICKET_PROPERTY);
  }

  @Test
  public void enterpriseModulesShareTheFirstPassword() throws Exception {
    int[] prompts = new int[1];
    Subject subject = login("Enterprise", callbacks -> {
      prompts[0]++;
      ((NameCallback) callbacks[0]).setName("example_user@" + DOMAIN);
      ((PasswordCallback) callbacks[1]).setPassword(PASSWORD.toCharArray());
    });
    assertEquals(principals("example_user"), names(subject));
    assertEquals(1, prompts[0]);
    refused("Enterprise", callbacks -> {
      ((NameCallback) callbacks[0]).setName("example_user");
      ((PasswordCallback) callbacks[1]).setPassword(PASSWORD.toCharArray());
    }, EnterpriseFailedLoginException.class, "The user name is not qualified with a domain.");
  }

  @Test
  public void domainUserModule() throws Exception {
    assertEquals(principals("example_user"), names(login("DomainUser", domainUser(PASSWORD))));
    refused("DomainUser", domainUser("wrong"), EnterpriseFailedLoginException.class, "The login failed.");
  }

  @Test
  public void importedModuleTakesAnExportedContext() throws Exception {
    Subject source = new Subject();
    AuthenticationService service = AuthenticationService.getInstance();
    service.authenticate("example_user", DOMAIN, PASSWORD.toCharArray()).commitToSubject(source);
    byte[] context = service.exportContext(source, DOMAIN);
    assertEquals(principals("example_user"), names(login("Imported", imported(context))));
    context[context.length - 1] ^= 1;
    refused("Imported", imported(context), InvalidContextFormatException.class,
        "The imported security context has an invalid format.");
  }

  @Test
  public void nhsModuleTakesTheSmartCardTicket() throws Exception {
    System.setProperty(GATicket.TICKET_PROPERTY, "NHS-CARD-TICKET-1");
    assertEquals(principals("nhs_user"), names(login("Nhs", new EnterpriseNhsCallbackHandler())));
    System.setProperty(GATicket.TICKET_PROPERTY, "NHS-CARD-TICKET-2");
    refused("Nhs", new EnterpriseNhsCallbackHandler(), EnterpriseFailedLoginException.class,
        "The login message is invalid.");
    System.clearProperty(GATicket.TICKET_PROPERTY);
    assertEquals(principals("nhs_user"), names(login("Nhs", callbacks -> {
      assertEquals(1, callbacks.length);
      ((PasswordCallback) callbacks[0]).setPassword("NHS-CARD-TICKET-1".toCharArray());
    })));
  }

  private static CallbackHandler domainUser(String password) {
    return callbacks -> {
      DomainUserCallback callback = (DomainUserCallback) callbacks[0];
      callback.setUser("example_user");
      callback.setDomain(DOMAIN);
      callback.setPassword(password.toCharArray());
    };
  }

  private static CallbackHandler imported(byte[] context) {
    return callbacks -> {
      ((ExportedContextCallback) callbacks[0]).setExportedContext(context);
      ((ExportedContextCallback) callbacks[0]).setDomain(DOMAIN);
    };
  }

  private static Subject login(String entry, CallbackHandler handler) throws LoginException {
    LoginContext context = new LoginContext(entry, new Subject(), handler, jaas);
    context.login();
    return context.getSubject();
  }

  private static void refused(String entry, CallbackHandler handler, Class<?> refusal, String message) {
    try {
      login(entry, handler);
      fail(entry);
    }
    catch (LoginException expected) {
      assertEquals(refusal, expected.getClass());
      assertEquals(message, expected.getMessage());
    }
  }

  /**
   * The principals of a user of the stand-in's domain, by their types' names.
   */
  private static Set<String> principals(String user) {
    return new TreeSet<>(Arrays.asList("DomainPrincipal:" + user, "EnterpriseDomainPrincipal:example_domain.ixravio.test",
        "EnterpriseUserPrincipal:" + user + "@example_domain.ixravio.test"));
  }

  private static Set<String> names(Subject subject) {
    Set<String> names = new TreeSet<>();
    for (Principal principal : subject.getPrincipals()) {
      names.add(principal.getClass().getSimpleName() + ":" + principal.getName());
    }
    return names;
  }
}
