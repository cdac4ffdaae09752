/*
 * Runs MilleniumCompiler against a fake domain served in the same JVM. The class setup points
 * ClientConnector at FakeDomainConnector, registers a handler for EKS_COMPILE_SOURCE with its
 * request and reply declarations, logs in through JAAS with FakeLoginModule, and builds one
 * compiler that every test shares. The handler echoes each trimmed source line into the listing
 * and adds a sub-event status for lines holding "error" or "warn". It then adds one status that is
 * not a text message and sets a cost from the request's line count. The tests read the result for
 * ordinary source and for the template the handler refuses.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixravio.discernabu.utils.millennium_client.ifaces.compiler.ICompilationResult;
import com.ixravio.discernabu.utils.millennium_client.impl.MilleniumConnection;
import com.ixravio.discernabu.utils.millennium_client.impl.config.LoginHandler;
import com.ixravio.system.enterprise.client.arctic.FakeDomainConnector;
import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.messaging.ClientConnector;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MilleniumCompiler through a logged-in MilleniumConnection, the enterprise client and the fake domain,
 * whose EKS_COMPILE_SOURCE lists the lines it is sent and reports every line holding "error" or
 * "warn" as a text message.
 */
public class MilleniumCompilerTest {

  /** Stands for the login module: takes the handler's qualified user and logs in to the fake domain. */
  public static class FakeLoginModule implements LoginModule {
    private Subject subject;
    private CallbackHandler handler;
    /**
     * Short user name that login() sets and commit() hands to the fake domain, so login() must
     * succeed first.
     */
    private String user;

    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> shared, Map<String, ?> options) {
      this.subject = subject;
      this.handler = handler;
    }

    /**
     * Asks the handler for name and password and refuses unless the name ends with "@" and the
     * fake domain and the password is not empty; the part before the first "@" is kept, so bob@
     * plus the domain gives bob.
     */
    public boolean login() throws LoginException {
      NameCallback name = new NameCallback("user");
      PasswordCallback password = new PasswordCallback("password", false);
      try {
        // Any failure of the handler is rethrown as a LoginException carrying its text.
        handler.handle(new Callback[] { name, password });
      } catch (Exception e) {
        throw new LoginException(e.toString());
      }
      if (!name.getName().endsWith("@" + FakeDomainConnector.DOMAIN) || password.getPassword().length == 0) {
        throw new FailedLoginException(name.getName());
      }
      user = name.getName().substring(0, name.getName().indexOf('@'));
      return true;
    }

    public boolean commit() throws LoginException {
      try {
        // JAAS calls commit only after every REQUIRED login() succeeded, so the fake domain login
        // sees only accepted users.
        FakeDomainConnector.login(subject, user);
      } catch (Exception e) {
        throw new LoginException(e.toString());
      }
      return true;
    }

    /**
     * Abort and logout undo nothing and report success.
     */
    public boolean abort() {
      return true;
    }

    public boolean logout() {
      return true;
    }
  }

  /**
   * Set once in the class setup and used by both tests.
   */
  private static MilleniumCompiler compiler;

  @BeforeClass
  public static void login() throws Exception {
    // The connector class is chosen by a system property named after ClientConnector, which routes
    // the enterprise client's calls to FakeDomainConnector.
    System.setProperty(ClientConnector.class.getName(), FakeDomainConnector.class.getName());
    DeclarationFactory f = DeclarationFactory.getFactory();
    // Sub-event status fields by position: the handler writes index 2 (TARGETOBJECTNAME) and index
    // 3 (TARGETOBJECTVALUE).
    Declaration[] status = { f.createString("OPERATIONNAME"), f.createString("OPERATIONSTATUS"),
        f.createString("TARGETOBJECTNAME"), f.createString("TARGETOBJECTVALUE") };
    // Request: template name, location, mode, line count and a list of lines; reply: INFO_LINE
    // list at index 0, STATUS_DATA at 1 with STATUS at 0 and SUBEVENTSTATUS at 1, and COST_INFO at
    // 2, which is how the handler addresses them.
    FakeDomainConnector.serve("EKS_COMPILE_SOURCE", 5000, "eks_server",
        f.createStruct(new Declaration[] { f.createString("template_name"), f.createString("source_location"),
            f.createShort("compile_mode_rdb"), f.createLong("nbrlines"),
            f.createList("line", f.createStruct(new Declaration[] { f.createString("lineData") })) }),
        f.createStruct(new Declaration[] {
            f.createList("INFO_LINE", f.createStruct(new Declaration[] { f.createString("NEW_LINE") })),
            f.createStruct("STATUS_DATA", new Declaration[] { f.createString("STATUS"),
                f.createList("SUBEVENTSTATUS", f.createStruct(status)) }),
            f.createString("COST_INFO") }),
        (request, meta, reply) -> {
          // The second test relies on this throw to get a failed compile.
          if (request.getString("template_name").equals("broken")) {
            throw new IllegalStateException("compiler down");
          }
          int number = 0;
          for (Instance line : request.getList("line").values()) {
            // Trimming keeps a carriage return or spaces left on a line out of the echoed listing.
            String text = line.getString("lineData").trim();
            reply.getList(0).add().setString(0, text);
            number++;
            // "error" is tested before "warn", so a line holding both is reported as an error.
            String level = text.contains("error") ? "E" : text.contains("warn") ? "W" : null;
            if (level != null) {
              Instance message = reply.getStruct(1).getList(1).add();
              // TEXT_MESSAGE marks the status as a text message; the message itself goes in field
              // 3.
              message.setString(2, "TEXT_MESSAGE");
              message.setString(3, "%CCL-" + level + "-1 line " + number);
            }
          }
          // Only text messages count.
          reply.getStruct(1).getList(1).add().setString(3, "%CCL-E-9 not a text message");
          reply.getStruct(1).setString(0, "S");
          // The cost echoes nbrlines, so the three lines of the first test give cost=3.
          reply.setString(2, "cost=" + request.getLong("nbrlines"));
          return reply;
        });
    FakeDomainConnector.serveApplication(5000);

    // In-memory JAAS configuration: any application name gets a single REQUIRED FakeLoginModule
    // entry.
    Configuration configuration = new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] { new AppConfigurationEntry(FakeLoginModule.class.getName(),
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
      }
    };
    LoginHandler handler = new LoginHandler();
    // The same handler goes to the context and the connection; for the login to pass, the name it
    // gives must end with "@" and the fake domain.
    LoginContext context = new LoginContext("richapps", new Subject(), handler, configuration);
    MilleniumConnection connection = new MilleniumConnection(context, handler, configuration);
    connection.login("bob", "secret", FakeDomainConnector.DOMAIN);
    compiler = new MilleniumCompiler(connection);
  }

  @Test
  public void compileSortsTheTextMessagesOfTheReply() throws Exception {
    // Mixed "\r\n" and "\n" endings come back as "\r\n" throughout, and the final newline adds no
    // fourth line, as the cost of 3 shows.
    ICompilationResult result = compiler.compile("ccluserdir:", "hello.prg", "select x\r\nerror here\nwarn there\n");

    assertEquals("select x\r\nerror here\r\nwarn there\r\n", result.getListing());
    // The extra status that is not a text message appears in neither errors nor warnings.
    assertEquals(Arrays.asList("%CCL-E-1 line 2"), result.getErrors());
    assertEquals(Arrays.asList("%CCL-W-1 line 3"), result.getWarnings());
    assertTrue(result.hasFailed());
    assertEquals("cost=3", result.getCostInfo());
  }

  @Test
  public void aFailedProgramFailsTheCompile() throws Exception {
    // Failure here depends on this name reaching the handler as the template "broken".
    ICompilationResult result = compiler.compile("ccluserdir:", "broken.prg", "select x");

    assertTrue(result.hasFailed());
    assertTrue(result.getErrors().get(0), result.getErrors().get(0).contains("Program: EKS_COMPILE_SOURCE"));
    // After a failed call the listing and cost are empty strings, not null.
    assertEquals("", result.getListing());
    assertEquals("", result.getCostInfo());
    assertFalse(result.getWarnings().iterator().hasNext());
  }
}
