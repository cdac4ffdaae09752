package com.ixravio.stubs.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixravio.mpagedev.utils.millennium_proxy.MillenniumProxyJettyRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The proxy's actions over plain HTTP: MillenniumProxyJettyRunner's Jetty, built by its own methods, and the domain
 * stand-in, both in this JVM. The servlet keeps one connection in its context, shared by every request.
 */
public class MillenniumProxyTest {
  private static final String[] USER = {"user", "example_user", "password", "PASSWORD_PLACEHOLDER", "domain",
      "example_domain"};

  @ClassRule
  public static final StandIn STAND_IN = new StandIn();

  private static Server jetty;
  private static int port;

  @BeforeClass
  public static void start() throws Exception {
    jetty = new Server();
    ServerConnector connector =
        MillenniumProxyJettyRunner.createServerConnector(new String[] {"127.0.0.1", "0", "30000"}, jetty);
    jetty.setConnectors(new Connector[] {connector});
    jetty.setHandler(MillenniumProxyJettyRunner.createHandlerCollection(
        MillenniumProxyJettyRunner.createServletContextHandler()));
    jetty.start();
    port = connector.getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    jetty.stop();
  }

  @Test
  public void loginActions() throws Exception {
    assertEquals("{ \"status\": \"success\" }", get("login", USER));
    assertEquals("User is already logged in.", get("firstTimeLogin", USER));
    assertEquals("{ \"status\": \"error\", \"message\": \"The login failed.\"}",
        get("login", "user", "example_user", "password", "wrong", "domain", "example_domain"));
    // the refused login leaves the connection of the first
    assertEquals("{\"username\":\"EXAMPLE_USER\", \"domain\":\"example_domain\"}", get("loginInfo"));
  }

  @Test
  public void callActions() throws Exception {
    String reply = get("program/ECHO_REQUEST", "request", "{\"name\":\"x\",\"count\":3,\"items\":[{\"label\":\"one\"}]}");
    for (String field : new String[] {"\"NAME\":\"x\"", "\"COUNT\":3", "\"ITEMS\":[{\"LABEL\":\"one\"}]"}) {
      assertTrue(reply, reply.contains(field));
    }
    // a failed call of a program named by its id reports the failure of the program it names
    reply = get("program/3099001", "request", "{\"count\":\"abc\"}");
    assertTrue(reply, reply.startsWith("Call failure: name = ECHO_REQUEST"));
    assertEquals("hello_mpage(^MINE^)", get("mpage/hello_mpage", "request", "^MINE^"));
    assertEquals("report(^MINE^,1)\n{\"a\":1}", get("reports/report", "parameters", "^MINE^,1", "blobIn", "{\"a\":1}"));

    String source = "create program hello\n; " + "x".repeat(140) + "\nend go\n";
    String[] file = {"ccldir", "ccluserdir:", "filename", "hello.prg", "contents", source};
    assertEquals("{\"success\":true}", get("save", file));
    assertEquals(source.replace("\n", "\r\n"),
        Files.readString(STAND_IN.getRoot().toPath().resolve("ccluserdir/hello.prg")));
    assertEquals("{\"costInfo\": \"lines=3, bytes=174\",\"failed\": false,\"errors\": [],"
        + "\"warnings\": [\"%CCL-W-LONGLINE, line 2 is longer than 132 characters\"],"
        + "\"listing\": \"1) create program hello\\n2) ; " + "x".repeat(140) + "\\n3) end go\\n\"}", get("compile", file));

    assertEquals("Could not find action: nothing", get("nothing"));
  }

  /**
   * The body of a GET of an action with the given parameter names and values.
   */
  private static String get(String action, String... parameters) throws IOException {
    StringBuilder url = new StringBuilder("http://127.0.0.1:" + port + "/mil/" + action);
    for (int i = 0; i < parameters.length; i += 2) {
      url.append(i == 0 ? '?' : '&').append(parameters[i]).append('=')
          .append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
    assertEquals(url.toString(), 200, connection.getResponseCode());
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
