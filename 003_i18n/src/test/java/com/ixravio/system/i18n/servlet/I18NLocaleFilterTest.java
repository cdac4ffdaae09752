/*
 * Starts an embedded Jetty server with I18NLocaleFilter on every request path and a servlet that
 * prints the thread's locale and a localized prompt. Requests with different Accept-Language
 * headers show that the header's preferred locale becomes the locale seen while the request is
 * handled.
 */
package com.ixravio.system.i18n.servlet;

import static org.junit.Assert.assertEquals;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.util.ResourceAssistant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * I18NLocaleFilter in a Jetty server: the request's Accept-Language becomes the thread's locale.
 */
public class I18NLocaleFilterTest {

	/**
	 * Reads the locale only from I18nContext, so its output shows what the filter set for this
	 * request.
	 */
	public static class PromptServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain; charset=UTF-8");
			response.getWriter().print(I18nContext.getLocale() + " "
					+ ResourceAssistant.getString("com.ixravio.security.enterprise.jaas.login.domain_prompt"));
		}
	}

	@Test
	public void acceptLanguageSetsTheLocale() throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port. It is read back with getLocalPort once the
		// server has started.
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		// Mapped to all paths for REQUEST dispatch, so the filter runs before the servlet.
		context.addFilter(I18NLocaleFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(PromptServlet.class, "/prompt");
		server.setHandler(context);
		server.start();
		try {
			String url = "http://127.0.0.1:" + connector.getLocalPort() + "/prompt";
			// de-DE has the implied weight 1 and outranks en;q=0.5, so German is chosen.
			assertEquals("de_DE Dom\u00e4ne:", get(url, "de-DE,en;q=0.5"));
			assertEquals("en_US Domain:", get(url, "en-US"));
		}
		finally {
			server.stop();
		}
	}

	/**
	 * Sends a GET with the given header and reads the whole body as UTF-8, matching the servlet's
	 * content type.
	 */
	private static String get(String url, String acceptLanguage) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Accept-Language", acceptLanguage);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
