/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: a service of SRV messages, the program lookup (tdb_system), the domain time zone and the programs of the
 * catalog.
 */
package com.ixravio.stubs.domain;

import com.ixravio.system.enterprise.data.DecoderFactory;
import com.ixravio.system.enterprise.data.EncoderFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.CodingException;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.interfaces.ResourceLibrary;
import com.ixravio.system.enterprise.messaging.internal.transport.bus.BusServer;
import com.ixravio.system.enterprise.messaging.srv.Srv2Coder;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;
import com.ixravio.system.enterprise.messaging.srv.SrvReplyCodes;
import com.ixravio.system.enterprise.security.messaging.InvalidTokenException;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectInflator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Answers the SRV messages of one service of a domain. The message type names the interface; the caller's token is
 * checked with the project's own {@link SrvSubjectInflator}; the reply is computed from the request.
 */
final class ProgramService implements BusServer.Service {
  /** The program lookups and the time zone request, as the client's interface libraries name them. */
  static final String QUERY_NAME = "System.Transaction.QueryName";
  static final String QUERY_ID = "System.Transaction.QueryId";
  static final String GET_DOMAIN_ZONE = "System.Time.GetDomainZone";

  /** The longest source line the compiler takes without a warning. */
  private static final int MAX_LINE = 132;

  /** The last application context begun. */
  private static final AtomicLong CONTEXTS = new AtomicLong();

  private final ServedDomains.Domain domain;
  private final Map<Long, Interface> interfaces;
  private final ProgramCatalog catalog;
  private final SrvSubjectInflator inflator;
  private final Path sources;

  /**
   * @param domain the domain served
   * @param interfaces the interfaces of this service, by id
   * @param catalog the programs that the program lookup answers with
   * @param inflator what checks the caller's tokens
   * @param sources the folder of the source files
   */
  ProgramService(ServedDomains.Domain domain, Map<Long, Interface> interfaces, ProgramCatalog catalog,
      SrvSubjectInflator inflator, Path sources) {
    this.domain = domain;
    this.interfaces = interfaces;
    this.catalog = catalog;
    this.inflator = inflator;
    this.sources = sources;
  }

  @Override
  public Message answer(Message request) throws IOException {
    Interface iface = interfaces.get(request.getMessageType());
    if (iface == null) {
      return BusServer.message(SrvReplyCodes.SRV_MSG_REQUEST_ERROR, new byte[0]);
    }
    Srv2Coder coder = new Srv2Coder(domain.timeZone);
    SrvMessage message;
    try {
      message = coder.decode(request, iface.getRequest());
    }
    catch (CodingException e) {
      return BusServer.message(SrvReplyCodes.SRV_MSG_DATA_ERROR, new byte[0]);
    }
    try {
      inflator.inflateSubject(message.getSecurityToken());
    }
    catch (InvalidTokenException e) {
      return BusServer.message(SrvReplyCodes.SRV_MSG_SECURITY_ERROR, new byte[0]);
    }
    try {
      return coder.encode(new SrvMessage(reply(iface, message.getData()), null, null, SrvReplyCodes.SRV_MSG_OK));
    }
    catch (CodingException e) {
      return BusServer.message(SrvReplyCodes.SRV_MSG_SERVER_ERROR, new byte[0]);
    }
  }

  private Instance reply(Interface iface, Instance request) {
    Instance reply = iface.getReply().createInstance();
    String name = iface.getName();
    if (name.equals(QUERY_NAME) || name.equals(QUERY_ID)) {
      for (Instance query : request.getList(0)) {
        Interface found = name.equals(QUERY_NAME) ? catalog.byName(query.getString(0)) : catalog.byId(query.getULong(0));
        if (found != null) {
          Instance entry = reply.getList(0).add();
          entry.setString(0, found.getName());
          entry.setULong(1, found.getId());
          entry.setULong(2, ResourceLibrary.PROTOCOL_RR);
          entry.setAsIs(3, srv1(found.getRequest()));
          entry.setAsIs(4, srv1(found.getReply()));
          entry.setString(5, found.getService());
        }
      }
      return reply;
    }
    switch (name.toUpperCase(Locale.US)) {
    case "SYSTEM.TIME.GETDOMAINZONE":
      reply.setString(0, domain.timeZone.getID());
      return reply;
    case "CRMBEGINAPP":
      return beginApp(request, reply);
    case "CCL_RUN_MPAGE":
      return runMPage(request, reply);
    case "EKS_PUT_SOURCE":
      return putSource(request, reply);
    case "EKS_GET_SOURCE":
      return getSource(request, reply);
    case "EKS_COMPILE_SOURCE":
      return compileSource(request, reply);
    default:
      return echo(request, reply.getDeclaration());
    }
  }

  /**
   * Begins a CRM application for the user: a new application context, whose tasks are the programs of the catalog.
   */
  private Instance beginApp(Instance request, Instance reply) {
    long application = request.getLong("application_number");
    long context = CONTEXTS.incrementAndGet();
    Instance requestInfo = reply.getStruct("reqinfo");
    requestInfo.setLong("updt_applctx", context);
    requestInfo.setLong("updt_appid", application);
    requestInfo.setString("client_node_name", request.getString("client_node_name"));
    Instance clientInfo = reply.getStruct("clientreqinfo");
    clientInfo.setLong("updt_applctx", context);
    clientInfo.setLong("updt_appid", application);
    clientInfo.setString("username", request.getString("username"));
    clientInfo.setString("device_address", request.getString("tcpip_address"));
    for (Interface program : catalog.all()) {
      Instance task = reply.getStruct("authorizedtasks").getList("qual").add();
      task.setLong("request_number", program.getId());
      task.setString("requestbinding", program.getService());
    }
    reply.getStruct("status_data").setString("status", "S");
    reply.setDate("srvdate", new Date());
    return reply;
  }

  /**
   * An MPage: the document names the program with its parameters, followed by the blob it was sent.
   */
  private static Instance runMPage(Instance request, Instance reply) {
    String program = request.getString("program_name");
    byte[] blob = request.getAsIs("blob_in");
    Instance status = reply.getStruct("status_data");
    if (program.isEmpty()) {
      event(status, "F", "RUN", "program_name", "No program to run");
      reply.setAsIs("DOCUMENT", new byte[0]);
      return reply;
    }
    event(status, "S", null, null, null);
    String document = program + "(" + request.getString("params") + ")";
    reply.setAsIs("DOCUMENT", (blob.length == 0 ? document : document + "\n" + new String(blob)).getBytes());
    return reply;
  }

  /**
   * Stores the lines of a source file.
   */
  private Instance putSource(Instance request, Instance reply) {
    Instance status = reply.getStruct("STATUS_DATA");
    StringBuilder text = new StringBuilder();
    for (Instance line : request.getList("line")) {
      text.append(line.getString("lineData"));
    }
    try {
      Path file = sourceFile(request.getString("source_dir"), request.getString("source_filename"));
      Files.createDirectories(file.getParent());
      Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
      event(status, "S", "PUT", "FILE", sources.relativize(file) + ": " + request.getList("line").size() + " lines");
    }
    catch (IOException e) {
      event(status, "F", "PUT", "FILE", e.toString());
    }
    return reply;
  }

  /**
   * Reads a source file back.
   */
  private Instance getSource(Instance request, Instance reply) {
    Instance status = reply.getStruct("STATUS_DATA");
    try {
      Path file = sourceFile(request.getString("Module_Dir"), request.getString("Module_Name"));
      reply.setAsIs("DATA_BLOB", Files.readAllBytes(file));
      event(status, "S", "GET", "FILE", sources.relativize(file).toString());
    }
    catch (NoSuchFileException e) {
      event(status, "F", "GET", "FILE", "No such source file: " + e.getFile());
    }
    catch (IOException e) {
      event(status, "F", "GET", "FILE", e.toString());
    }
    return reply;
  }

  /**
   * Compiles a program: the listing numbers the lines sent; a source that doesn't create the program named by the
   * template or doesn't end with END GO has errors, and lines longer than the compiler takes have warnings.
   */
  private static Instance compileSource(Instance request, Instance reply) {
    String template = request.getString("template_name");
    Instance status = reply.getStruct("STATUS_DATA");
    List<String> lines = new ArrayList<>();
    int bytes = 0;
    for (Instance line : request.getList("line")) {
      String text = line.getString("lineData");
      bytes += text.length();
      lines.add(text.replaceAll("[\r\n]+$", ""));
    }
    Sequence listing = reply.getList("INFO_LINE");
    Pattern create = Pattern.compile("\\s*create\\s+program\\s+" + Pattern.quote(template) + "(\\s.*)?",
        Pattern.CASE_INSENSITIVE);
    boolean created = false;
    String last = "";
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      listing.add().setString("NEW_LINE", (i + 1) + ") " + line);
      created |= create.matcher(line).matches();
      last = line.trim().isEmpty() ? last : line.trim();
      if (line.length() > MAX_LINE) {
        event(status, "W", "COMPILE", "TEXT_MESSAGE",
            "%CCL-W-LONGLINE, line " + (i + 1) + " is longer than " + MAX_LINE + " characters");
      }
    }
    boolean failed = false;
    if (!created) {
      failed = true;
      event(status, "F", "COMPILE", "TEXT_MESSAGE", "%CCL-E-NOPROGRAM, " + request.getString("source_location")
          + " does not create program " + template);
    }
    if (!last.matches("(?i)end\\s+go")) {
      failed = true;
      event(status, "F", "COMPILE", "TEXT_MESSAGE", "%CCL-E-NOEND, the source does not end with END GO");
    }
    if (!failed) {
      event(status, status.getList("SUBEVENTSTATUS").size() > 0 ? "W" : "S", null, null, null);
    }
    reply.setString("COST_INFO", "lines=" + lines.size() + ", bytes=" + bytes);
    return reply;
  }

  /**
   * Any other program: its request, with the names of the reply.
   */
  private Instance echo(Instance request, StructDeclaration reply) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    EncoderFactory.getFactory().createEncoder(bytes, Encoding.SRV_2, domain.timeZone).writeInstanceOnly(request);
    return DecoderFactory.getFactory().createDecoder(new ByteArrayInputStream(bytes.toByteArray()), Encoding.SRV_2,
        domain.timeZone).readInstanceOnly(reply);
  }

  /**
   * Sets the status of a status block, and adds an event to it when there is one.
   */
  private static void event(Instance status, String code, String operation, String target, String value) {
    status.setString("STATUS", code);
    if (operation != null) {
      Instance event = status.getList("SUBEVENTSTATUS").add();
      event.setString("OPERATIONNAME", operation);
      event.setString("OPERATIONSTATUS", code);
      event.setString("TARGETOBJECTNAME", target);
      event.setString("TARGETOBJECTVALUE", value);
    }
  }

  /**
   * The file of a source in the folder of sources: the directory's logical name (such as {@code ccluserdir:}) is a
   * folder in it.
   */
  private Path sourceFile(String directory, String name) throws IOException {
    Path file = sources.resolve(directory.replace(':', '/')).resolve(name).normalize();
    if (!file.startsWith(sources) || file.equals(sources)) {
      throw new IOException("Not a source file: " + directory + name);
    }
    return file;
  }

  /**
   * A declaration in SRV1, as the program lookup carries it.
   */
  private static byte[] srv1(StructDeclaration declaration) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    EncoderFactory.getFactory().createEncoder(bytes, Encoding.SRV_1).writeDeclaration(declaration);
    return bytes.toByteArray();
  }
}
