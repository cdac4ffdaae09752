package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFactory;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.EncoderFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.interfaces.ResourceLibrary;
import com.ixravio.system.enterprise.messaging.srv.Srv2Coder;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;
import com.ixravio.system.enterprise.messaging.srv.SrvReplyCodes;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.security.auth.Subject;

/**
 * Transport-level fake of the remote domain {@value #DOMAIN} for the client tests. It is the
 * {@link ClientConnector} when the system property of that class names it before either class is
 * initialized (class literals don't initialize them; a static member of this class does). The
 * messages the client encodes are decoded with the project's own SRV 2 coder and answered from the
 * programs the test serves; program lookups on tdb_system are answered with the declarations of
 * those programs, read with the shipped tdbclient.il. A program that throws answers with a server
 * error, as does a lookup of {@value #LOOKUP_ERROR}.
 */
public class FakeDomainConnector extends ClientConnector {

  /** The fake domain, configured in the test settings file with its interceptors. */
  public static final String DOMAIN = "client.ixravio.test";

  /** The name whose lookup the program lookup answers with a server error. */
  public static final String LOOKUP_ERROR = "LOOKUP_ERROR";

  /** Answers one call of a program. */
  public interface Program {
    Instance reply(Instance request, Instance meta, Instance reply) throws Exception;
  }

  /** The meta data of every program request received, in order. */
  public static final List<Instance> META = new ArrayList<Instance>();

  private static final Map<Long, Interface> interfaces = new TreeMap<Long, Interface>();
  private static final Map<Long, Program> programs = new TreeMap<Long, Program>();

  public static void serve(String name, long id, String binding, StructDeclaration request, StructDeclaration reply,
      Program program) {
    interfaces.put(id, new Interface(id, name, binding, ExchangePattern.RR, request, reply));
    programs.put(id, program);
  }

  /**
   * Serves CrmBeginApp, which begins the CRM application of every program call, authorizing the
   * given request numbers with CPM send indicator 1.
   */
  public static void serveApplication(final long... authorized) {
    DeclarationFactory f = DeclarationFactory.getFactory();
    Declaration[] request = new Declaration[22];
    for (int i = 0; i < request.length; i++) {
      String name = "f" + i;
      request[i] = (i == 1 || i == 8 || i == 10) ? f.createString(name) : (i == 2) ? f.createDate(name) : f.createLong(name);
    }
    Declaration[] reqInfo = new Declaration[8];
    for (int i = 0; i < 7; i++) {
      reqInfo[i] = f.createLong("f" + i);
    }
    reqInfo[7] = f.createList("qual", f.createStruct(new Declaration[] { f.createLong("request_number") }));
    StructDeclaration task = f.createStruct(new Declaration[] { f.createLong("task_number"),
        f.createLong("request_number"), f.createLong("expert_ind"), f.createLong("requestclass"),
        f.createLong("cachetime"), f.createShort("cpmsend_ind"), f.createLong("processclass") });
    StructDeclaration reply = f.createStruct(new Declaration[] { f.createStruct("reqinfo", reqInfo),
        f.createLong("clientreqinfo"), f.createStruct("authorizedtasks", new Declaration[] { f.createList("qual", task) }),
        f.createLong("apppreferences"),
        f.createStruct("status_data", new Declaration[] { f.createString("status"), f.createShort("substatus") }) });
    serve("CrmBeginApp", 3090, "crm_server", f.createStruct(request), reply, (req, meta, rep) -> {
      rep.getStruct(0).setLong(1, 77);
      rep.getStruct(0).getList(7).add().setLong(0, 1);
      for (long id : authorized) {
        Instance t = rep.getStruct(2).getList(0).add();
        t.setLong(1, id);
        t.setShort(5, 1);
      }
      rep.getStruct(4).setString(0, "S");
      return rep;
    });
  }

  /**
   * Puts into the subject what a login to {@value #DOMAIN} leaves there: the user principal and the
   * private credential, whose service tickets are made here instead of by the security server.
   */
  public static void login(Subject subject, String user) throws Exception {
    final EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve(DOMAIN);
    final QualifiedUser owner = new QualifiedUser(user, Authority.MILLENNIUM, domain);
    DomainTicketGrantingTicket tgt = new DomainTicketGrantingTicket(owner, new QualifiedService("tgs", domain),
        new DomainSecretKey(new byte[] { 1, 2, 3 }), null, null, null) {
      public int getEncodedSize() {
        return 0;
      }

      public void writeEncoded(OutputStream out) {
      }
    };
    TicketFactory tickets = new TicketFactory() {
      public DomainImpersonationTicket loadImpersonationTicket(PrimaryDomainPrivateCredential c, QualifiedUser u) {
        throw new UnsupportedOperationException();
      }

      public DomainTicket loadServiceTicket(PrimaryDomainPrivateCredential c, QualifiedService service) {
        return new DomainTicket(owner, service, new DomainSecretKey(new byte[] { 4, 5 }), null, null, null) {
          public int getEncodedSize() {
            return 1;
          }

          public void writeEncoded(OutputStream out) throws java.io.IOException {
            out.write(9);
          }
        };
      }
    };
    subject.getPrincipals().add(new EnterpriseUserPrincipal(user + "@" + DOMAIN));
    subject.getPrivateCredentials().add(new PrimaryDomainPrivateCredential(tgt, UserCredentials.EMPTY, tickets));
  }

  private static byte[] srv1(StructDeclaration declaration) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EncoderFactory.getFactory().createEncoder(out, Encoding.SRV_1).writeDeclaration(declaration);
    return out.toByteArray();
  }

  @Override
  public Message invoke(Message message, Endpoint destination, boolean waitForReply) {
    Srv2Coder coder = new Srv2Coder(TimeZone.getTimeZone("UTC"));
    try {
      Instance reply;
      if (destination.getService().equals("tdb_system")) {
        // The lookup interfaces as the client knows them, from the library it ships.
        ResourceLibrary library = ResourceLibrary.load(TDBLibrary.class.getResource("tdbclient.il"));
        boolean byId = message.getMessageType() == library.lookup("System.Transaction.QueryId").getId();
        Interface query = library.lookup(byId ? "System.Transaction.QueryId" : "System.Transaction.QueryName");
        Instance key = coder.decode(message, query.getRequest()).getData().getList(0).get(0);
        String name = byId ? String.valueOf(key.getULong(0)) : key.getString(0);
        if (name.equals(LOOKUP_ERROR)) {
          return serverError();
        }
        reply = query.getReply().createInstance();
        for (Interface i : interfaces.values()) {
          if (i.getName().equalsIgnoreCase(name) || String.valueOf(i.getId()).equals(name)) {
            Instance entry = reply.getList(0).add();
            entry.setString(0, i.getName());
            entry.setULong(1, i.getId());
            entry.setULong(2, ResourceLibrary.PROTOCOL_RR);
            entry.setAsIs(3, srv1(i.getRequest()));
            entry.setAsIs(4, srv1(i.getReply()));
            entry.setString(5, i.getService());
          }
        }
      } else {
        Interface iface = interfaces.get(message.getMessageType());
        SrvMessage request = coder.decode(message, iface.getRequest());
        if (request.getMetaData() != null) {
          META.add(request.getMetaData());
        }
        try {
          reply = programs.get(iface.getId()).reply(request.getData(), request.getMetaData(),
              iface.getReply().createInstance());
        } catch (Exception e) {
          return serverError();
        }
      }
      return coder.encode(new SrvMessage(reply, null, null, SrvReplyCodes.SRV_MSG_OK));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Message serverError() {
    return new Message(SrvReplyCodes.SRV_MSG_SERVER_ERROR) {
      public void writePayload(OutputStream out) {
      }

      public InputStream getPayloadAsStream() {
        return new ByteArrayInputStream(new byte[0]);
      }
    };
  }
}
