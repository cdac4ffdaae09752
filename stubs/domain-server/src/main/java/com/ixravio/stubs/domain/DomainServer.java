/*
 * Stand-in for the remote domain's servers, a host program that can't be had here: the service manager and the
 * service ports of the bus, the security service, the program lookup (tdb_system), the domain time zone, the
 * programs and scripts that the Millennium client calls, and the domain directory; an LDAP domain's directory is a
 * real one (UnboundID's in-memory directory server). It listens on 127.0.0.1 only and answers the project's own
 * client code over real sockets; every reply is computed from its request.
 */
package com.ixravio.stubs.domain;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientTicketFactory;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.security.enterprise.jaas.internal.server.ServerTickets;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.interfaces.ResourceLibrary;
import com.ixravio.system.enterprise.messaging.internal.transport.bus.BusAssistant;
import com.ixravio.system.enterprise.messaging.internal.transport.bus.BusServer;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectInflator;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The stand-in's program: {@code DomainServer [settings file]}, by default with the settings of
 * {@code domain-server.properties} next to this class. Settings keys, besides those of {@link ServedDomains}:
 * {@code port.manager} and {@code port.directory}, the ports of the service manager and of the domain directory;
 * {@code sources}, the folder of the source files of the EKS programs; {@code stateless}, the services whose bus
 * channels talk in stateless mode. Its start also starts the LDAP directories of the LDAP domains.
 */
public final class DomainServer implements Closeable {
  private static final String SETTINGS = "domain-server.properties";

  /** The interface libraries of the client, which name the program lookups and the time zone request. */
  private static final String TDB_LIBRARY = "com/ixravio/system/enterprise/client/arctic/tdbclient.il";
  private static final String ZONE_LIBRARY = "com/ixravio/system/enterprise/domain/internal/timezone.il";

  /** The domain directory's request, the request for all domains, and its reply blocks. */
  private static final int SIZEOF_DIRECTORY_REQUEST = 226;
  private static final byte[] DIRECTORY_GET_ALL_DOMAINS = BusAssistant.toAsciiBytes("2341");
  private static final int SIZEOF_DIRECTORY_BLOCK = 924;
  private static final int DOMAINS_PER_BLOCK = 5;
  private static final int SIZEOF_DOMAIN = 183;

  private final Properties settings;
  private final ServedDomains domains;
  private final BusServer bus = new BusServer(InetAddress.getLoopbackAddress());

  /**
   * Prepares the services of every domain of the settings.
   * @param settings the settings
   * @throws IOException if the programs or the client's interface libraries can't be read
   */
  public DomainServer(Properties settings) throws IOException {
    this.settings = settings;
    this.domains = new ServedDomains(settings);
    ProgramCatalog catalog;
    try (InputStream in = DomainServer.class.getResourceAsStream("programs.txt")) {
      catalog = new ProgramCatalog(in);
    }
    ClassLoader loader = DomainServer.class.getClassLoader();
    ResourceLibrary tdb = ResourceLibrary.load(loader.getResource(TDB_LIBRARY));
    ResourceLibrary zone = ResourceLibrary.load(loader.getResource(ZONE_LIBRARY));
    List<Interface> interfaces = new ArrayList<>(catalog.all());
    interfaces.add(tdb.lookup(ProgramService.QUERY_NAME));
    interfaces.add(tdb.lookup(ProgramService.QUERY_ID));
    interfaces.add(zone.lookup(ProgramService.GET_DOMAIN_ZONE));
    Map<String, Map<Long, Interface>> services = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Interface iface : interfaces) {
      services.computeIfAbsent(iface.getService(), s -> new HashMap<>()).put(iface.getId(), iface);
    }
    List<String> stateless = Arrays.asList(settings.getProperty("stateless", "").split("\\s*,\\s*"));
    Path sources = Paths.get(settings.getProperty("sources")).toAbsolutePath().normalize();
    for (ServedDomains.Domain domain : domains.all()) {
      SecurityService security = new SecurityService(domain, InetAddress.getLoopbackAddress().getHostAddress());
      for (String service : new String[] {SecurityAssistant.AUTHENTICATION_SERVICE,
          SecurityAssistant.AUTHENTICATION_SERVICE_NHS}) {
        bus.register(service, domain.name, stateless.contains(service), security);
      }
      for (Map.Entry<String, Map<Long, Interface>> service : services.entrySet()) {
        bus.register(service.getKey(), domain.name, stateless.contains(service.getKey()), new ProgramService(domain,
            service.getValue(), catalog, inflator(domain, security, service.getKey()), sources));
      }
    }
  }

  /**
   * Starts listening, with the LDAP directories of the LDAP domains.
   * @throws IOException if a port can't be opened
   */
  public void start() throws IOException {
    for (ServedDomains.Domain domain : domains.all()) {
      if (domain.ldap != null) {
        domain.ldap.start();
      }
    }
    bus.listen(Integer.parseInt(settings.getProperty("port.manager")));
    bus.serve(Integer.parseInt(settings.getProperty("port.directory")), "domain directory", this::serveDirectory);
  }

  /**
   * Stops listening and closes every connection.
   */
  @Override
  public void close() {
    bus.close();
    for (ServedDomains.Domain domain : domains.all()) {
      if (domain.ldap != null) {
        domain.ldap.close();
      }
    }
  }

  /**
   * Reads settings.
   * @param file a settings file, or null for the settings next to this class
   * @return the settings
   * @throws IOException if they can't be read
   */
  public static Properties settings(String file) throws IOException {
    Properties settings = new Properties();
    try (InputStream in = file == null ? DomainServer.class.getResourceAsStream(SETTINGS) : new FileInputStream(file)) {
      settings.load(in);
    }
    return settings;
  }

  /**
   * Runs the stand-in until the process ends.
   * @param args an optional settings file
   * @throws Exception if it can't start
   */
  public static void main(String[] args) throws Exception {
    Properties settings = settings(args.length > 0 ? args[0] : null);
    DomainServer server = new DomainServer(settings);
    server.start();
    System.out.println("Domain stand-in on 127.0.0.1: service manager port " + settings.getProperty("port.manager")
        + ", domain directory port " + settings.getProperty("port.directory"));
    for (ServedDomains.Domain domain : server.domains.all()) {
      if (domain.ldap != null) {
        System.out.println("LDAP directory of " + domain.name.getCanonicalName() + " on port " + domain.ldap.port());
      }
    }
    Thread.currentThread().join();
  }

  /**
   * The project's own inflator for the tokens that reach a service, holding a credential the security service issued
   * to the service.
   */
  private static SrvSubjectInflator inflator(ServedDomains.Domain domain, SecurityService security, String service)
      throws IOException {
    DomainSecretKey session = ServedDomains.newKey();
    byte[] ticket = security.ticket(SecurityAssistant.TICKET_GRANTING_SERVICE, service, session, TicketFlags.EMPTY);
    PrimaryDomainPrivateCredential credential = new PrimaryDomainPrivateCredential(
        new ClientDomainTicketGrantingTicket(ticket, new QualifiedUser(service, Authority.MILLENNIUM, domain.name),
            session, TicketDate.NULL, TicketFlags.EMPTY, TicketFlags.EMPTY), null, ClientTicketFactory.INSTANCE);
    return ServerTickets.inflator(credential, service, domain.serviceKey(service), ServedDomains.KEY_VERSION);
  }

  /**
   * The domain directory: the canonical names of the served domains, five in a block.
   */
  private void serveDirectory(SocketChannel channel) throws IOException {
    ByteBuffer request = BusServer.read(channel, SIZEOF_DIRECTORY_REQUEST);
    byte[] marker = new byte[BusAssistant.BYTES_TCP_MARKER.length];
    byte[] code = new byte[DIRECTORY_GET_ALL_DOMAINS.length];
    request.get(marker).get(code);
    boolean known = Arrays.equals(marker, BusAssistant.BYTES_TCP_MARKER) && Arrays.equals(code, DIRECTORY_GET_ALL_DOMAINS);
    List<String> names = new ArrayList<>();
    for (ServedDomains.Domain domain : domains.all()) {
      names.add(domain.name.getCanonicalName());
    }
    Collections.sort(names);
    int sent = 0;
    do {
      int count = known ? Math.min(DOMAINS_PER_BLOCK, names.size() - sent) : 0;
      ByteBuffer block = ByteBuffer.allocate(SIZEOF_DIRECTORY_BLOCK);
      BusAssistant.putIntAsString(block, count, 5);
      for (int i = 0; i < DOMAINS_PER_BLOCK; i++) {
        int start = block.position();
        if (i < count) {
          block.put(BusAssistant.toAsciiBytes(names.get(sent + i)));
        }
        block.position(start + SIZEOF_DOMAIN);
      }
      sent += count;
      block.position(SIZEOF_DIRECTORY_BLOCK - 1);
      block.put((byte) (!known ? 'N' : sent < names.size() ? 'M' : 'Y'));
      BusServer.write(channel, block);
    }
    while (known && sent < names.size());
  }
}
