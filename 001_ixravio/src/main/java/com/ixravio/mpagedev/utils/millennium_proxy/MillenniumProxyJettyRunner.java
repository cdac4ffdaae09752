/*
 * Starts an embedded Jetty server that serves static content at the root and routes paths under
 * /mil/ to MillenniumProxyServlet. main builds a connector from the command-line arguments, then a
 * servlet context, then a handler collection around it. It then starts the server and blocks in
 * join until the server stops.
 */
package com.ixravio.mpagedev.utils.millennium_proxy;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class MillenniumProxyJettyRunner {
    /**
     * Connectors and the handler must be set before start, and join keeps the main thread alive
     * while the server runs.
     */
    public static void main(String args[]) throws Exception {
        Server server = new Server();
        ServerConnector connector = createServerConnector(args, server);

        server.setConnectors(new Connector[] { connector });
        
        ServletContextHandler context = createServletContextHandler();
        
        HandlerCollection handlers = createHandlerCollection(context);
        
        server.setHandler(handlers);
        server.start();
        server.join();
    }

    public static ServerConnector createServerConnector(String[] args,
            Server server) {
        ServerConnector connector = new ServerConnector(server);
        // Expects host, port and idle timeout in milliseconds as args[0..2]. A missing or
        // non-numeric argument throws, and the catch resets all three values, so "myhost abc"
        // still ends on localhost:8081 with a 30000 ms timeout.
        try {
            connector.setHost(args[0]);
            connector.setPort(Integer.parseInt(args[1]));
            connector.setIdleTimeout(Integer.parseInt(args[2]));
        }
        catch (Exception e) {
            connector.setHost("localhost");
            connector.setPort(8081);
            connector.setIdleTimeout(30000L);
        }
        return connector;
    }

    public static ServletContextHandler createServletContextHandler() {
        ServletContextHandler context = new ServletContextHandler(1);
        context.setContextPath("/");
        context.addServlet(DefaultServlet.class, "/");
        context.addServlet(MillenniumProxyServlet.class, "/mil/*");
        return context;
    }

    public static HandlerCollection createHandlerCollection(
        ServletContextHandler context) {
        HandlerCollection handlers = new HandlerCollection();
        // Handlers are tried in order, so DefaultHandler only sees requests the context leaves
        // unhandled.
        handlers.setHandlers(new Handler[] { context, new DefaultHandler() });
        return handlers;
    }
}
