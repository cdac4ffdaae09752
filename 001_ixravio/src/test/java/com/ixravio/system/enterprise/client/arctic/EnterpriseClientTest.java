/*
 * Runs service calls through ConnectionFactory against FakeDomainConnector and checks what the
 * interceptors leave behind. The one-time setup installs the fake connector and a recording
 * MeasurementFactory through system properties, registers three programs and the application that
 * authorizes two of them, then logs in and opens a single shared connection. Tests then check the
 * reply, the per-service call counter, the recorded measurement names, the log files in
 * target/interceptor-logs and the request meta data. Failures are checked as they reach the
 * caller. Log files are deleted as they are read, so each check sees only the files of its own
 * call.
 */
package com.ixravio.system.enterprise.client.arctic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.client.AbstractServiceDelegate;
import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.ConnectionFactory;
import com.ixravio.system.enterprise.client.DomainCallException;
import com.ixravio.system.enterprise.client.ServiceDelegate;
import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.interfaces.InterfaceLookupException;
import com.ixravio.system.instrument.counting.CounterManager;
import com.ixravio.system.instrument.counting.CounterReference;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.MeasurementFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Service calls through ConnectionFactory to the fake domain, whose registry settings (the test
 * properties/config.ixravio) give it the logging, counting and measurement interceptors: the
 * program lookup, the CRM application context and the SRV 2 coder all run as in the program.
 */
public class EnterpriseClientTest {

  /**
   * Measurement names accumulate here for the whole class and are never cleared, so tests check
   * membership rather than size.
   */
  static final List<String> MEASURED = Collections.synchronizedList(new ArrayList<String>());

  /** Records the name of every measurement started. */
  public static class Recorder extends MeasurementFactory {
    /**
     * Only start records the name; stop does nothing, so a measurement counts as soon as it
     * begins.
     */
    @Override
    public Measurement newMeasurement(final String name) {
      return new Measurement() {
        public void start() {
          MEASURED.add(name);
        }

        public void stop() {
        }
      };
    }
  }

  private static final File LOGS = new File("target/interceptor-logs");

  private static Connection connection;

  @BeforeClass
  public static void login() throws Exception {
    // mkdirs comes first because listFiles returns null for a directory that does not exist.
    // Emptying the directory leaves only logs written by this class.
    LOGS.mkdirs();
    for (File file : LOGS.listFiles()) {
      file.delete();
    }
    // Both properties are set before FakeDomainConnector.serve below first initializes the
    // connector classes; the class literals used here do not initialize them.
    System.setProperty(ClientConnector.class.getName(), FakeDomainConnector.class.getName());
    System.setProperty(MeasurementFactory.class.getName(), Recorder.class.getName());
    DeclarationFactory f = DeclarationFactory.getFactory();
    // A one-member struct whose field 0 is named "text", used as both the request and the reply of
    // each test program.
    StructDeclaration text = f.createStruct(new Declaration[] { f.createString("text") });
    // Program 4000 answers with the request text upper-cased, so "hello" comes back as "HELLO".
    FakeDomainConnector.serve("ECHO", 4000, "echo_server", text, text, (request, meta, reply) -> {
      reply.setString(0, request.getString(0).toUpperCase());
      return reply;
    });
    // This program always throws, which the fake connector turns into a server-error reply.
    FakeDomainConnector.serve("FAIL", 4001, "fail_server", text, text, (request, meta, reply) -> {
      throw new IllegalStateException("no such text");
    });
    // 4002 is left out of the authorized numbers below, so its null program is never reached; the
    // call is refused first.
    FakeDomainConnector.serve("UNLISTED", 4002, "echo_server", text, text, null);
    // Authorizes request numbers 4000 and 4001 only.
    FakeDomainConnector.serveApplication(4000, 4001);

    Subject subject = new Subject();
    // The login puts a user principal and private credential into the subject, which the
    // connection then uses for every call.
    FakeDomainConnector.login(subject, "alice");
    connection = ConnectionFactory.getInstance().getConnection(subject, FakeDomainConnector.DOMAIN);
  }

  /**
   * The delegate writes the text into the request member by name and reads the same member back
   * from the reply.
   */
  private static ServiceDelegate<String> echo(final String text) {
    return new AbstractServiceDelegate<String>() {
      public void prepare(Instance request) {
        request.setString("text", text);
      }

      public String translate(Instance reply) {
        return reply.getString("text");
      }
    };
  }

  /**
   * A counter that does not exist yet counts as 0, so a reading taken before the first call of a
   * service still works.
   */
  private static long calls(String name) {
    CounterReference counter = CounterManager.getManager().getCounterReference("CountingInterceptor/" + name + "/calls");
    return counter == null ? 0 : counter.getValue();
  }

  /**
   * Exactly one matching file is required. Deleting it after reading keeps a later call to the
   * same service from finding two.
   */
  private static String logged(String name, String suffix) throws Exception {
    File[] files = LOGS.listFiles((dir, file) -> file.startsWith(name + "-") && file.endsWith(suffix));
    assertEquals(suffix, 1, files.length);
    String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    files[0].delete();
    return text;
  }

  @Test
  public void aCallRunsThroughTheInterceptorsOfItsDomain() throws Exception {
    ServiceDelegate<String> delegate = echo("hello");
    // Taking the count before the call keeps the check independent of calls made by other tests.
    long before = calls("ECHO");

    assertEquals("HELLO", connection.getServiceCall("ECHO", delegate).call());

    assertEquals(before + 1, calls("ECHO"));
    // The measurement name is the service followed, in brackets, by the delegate's runtime class
    // name and "#call"; here that class is the anonymous class made in echo.
    assertTrue(MEASURED.toString(), MEASURED.contains("ECHO[" + delegate.getClass().getName() + "#call]"));
    String request = logged("ECHO", "request.log");
    // The request log starts with a resource line of service@domain and contains the request text.
    assertTrue(request, request.startsWith("resource: ECHO@" + FakeDomainConnector.DOMAIN) && request.contains("hello"));
    assertTrue(logged("ECHO", "reply.log").contains("HELLO"));

    // The CRM meta data of the request: the application begun, the request and its CPM indicator.
    Instance meta = FakeDomainConnector.META.get(FakeDomainConnector.META.size() - 1);
    // The last meta data received belongs to this call; its first struct carries the application
    // id, the step 4000 and the CPM indicator 1 set by serveApplication.
    assertEquals(CRMMetaData.APP_ID, meta.getStruct(0).getLong(I_CrmMeta.Input.APPID));
    assertEquals(4000, meta.getStruct(0).getLong(I_CrmMeta.Input.STEPID));
    assertEquals(1, meta.getStruct(0).getLong(I_CrmMeta.Input.CPMPROCESS));
    Instance property = meta.getStruct(2).getList(I_CrmMeta.Properties.PROPLIST).get(0);
    // The first property sent with the request carries the ID of the I18nContext time zone.
    assertEquals(I18nContext.getTimeZone().getID(), property.getString(I_CrmMeta.Properties.PROPLIST_.PROPVALUE));
  }

  @Test
  public void failedCallsReachTheCallerAndTheErrorLog() throws Exception {
    try {
      // The fake answers the throwing program with a server error, which the client wraps in a
      // DomainCallException whose cause is an SrvException.
      connection.getServiceCall("FAIL", echo("x")).call();
      fail();
    } catch (DomainCallException e) {
      assertEquals("FAIL", e.getName());
      // The principal is the user name given at login, joined with the fake domain name.
      assertEquals("alice@" + FakeDomainConnector.DOMAIN, e.getPrincipal());
      assertTrue(e.getCause() instanceof SrvException);
    }
    // Besides reaching the caller, the failure writes an error log containing a stack trace.
    assertTrue(logged("FAIL", "error.log").contains("stack trace:"));

    // A request the application does not authorize is refused before it is sent.
    try {
      connection.getServiceCall("UNLISTED", echo("x")).call();
      fail();
    } catch (DomainCallException e) {
      // The cause shows that the refusal comes from the application's authorization.
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof CRMRequestNotAssociatedException);
    }

    // A lookup that the program lookup answers with an error fails as a lookup.
    try {
      // A failed interface lookup surfaces as InterfaceLookupException, not as
      // DomainCallException, and its message carries the reply code name.
      connection.getServiceCall(FakeDomainConnector.LOOKUP_ERROR, echo("x")).call();
      fail();
    } catch (InterfaceLookupException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("SRV_MSG_SERVER_ERROR"));
    }
  }
}
