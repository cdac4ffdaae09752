/*
 * Resolves an interface definition by asking a remote transaction service, addressed through an
 * endpoint named from the optional archive, for either a numeric id or a name. The two query
 * interfaces are loaded once per class from the bundled tdbclient.il resource and shared by every
 * instance. Each lookup extracts a security token for the caller's subject, builds a one-entry
 * query request, invokes it request/reply, and turns the first entry of the reply into an
 * Interface. The request and reply types of that entry arrive as encoded bytes and are decoded
 * here.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Decoder;
import com.ixravio.system.enterprise.data.DecoderFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.MessagingException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.interfaces.InterfaceLookupException;
import com.ixravio.system.enterprise.messaging.interfaces.Library;
import com.ixravio.system.enterprise.messaging.interfaces.ResourceLibrary;
import com.ixravio.system.enterprise.messaging.srv.Srv2Coder;
import com.ixravio.system.enterprise.messaging.srv.SrvConnector;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;
import com.ixravio.system.enterprise.messaging.srv.SrvReplyCodes;
import com.ixravio.system.enterprise.security.messaging.InvalidCredentialsException;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectDeflator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.util.TimeZone;

import javax.security.auth.Subject;

/**
 * Query TDB to obtain definition of a TDBClient Signature and
 * RequestType.
 * 
 */
class TDBLibrary implements Library {

    private static final String QUERY_BY_NAME = 
            "System.Transaction.QueryName";
    private static final String QUERY_BY_ID = 
            "System.Transaction.QueryId";
    /**
     * Shared result for a zero-length type encoding, so every such type maps to this same
     * instance.
     */
    private static final StructDeclaration EMPTY_STRUCT = 
            DeclarationFactory.getFactory().createStruct();
    /**
     * Positions within the query request and reply instances: the lookup list is field 0 of the
     * request and of the reply, and the key is field 0 of each list element.
     */
    private static final int LOOKUP_LIST = 0;
    private static final int LOOKUP_ID = 0;
    private static final int ENTRY_LIST = 0;
    /**
     * Field positions inside one reply entry, read by toInterface.
     */
    private static final int NAME = 0;
    private static final int ID = 1;
    private static final int PROTOCOL = 2;
    private static final int REQ_TYPE = 3;
    private static final int REP_TYPE = 4;
    private static final int BINDING = 5;
    /**
     * Wire codes for the exchange pattern held in an entry's PROTOCOL field, mapped by
     * toExchangePattern.
     */
    private static final int PROTOCOL_RR = 0;
    private static final int PROTOCOL_RDM = 1;
    private static final int PROTOCOL_DG = 2;
    private static final int PROTOCOL_RPC = 3;
    
    /**
     * Set together by loadTDBClientInterfaces and then only read.
     */
    private static Interface queryIdInterface;
    private static Interface queryNameInterface;
    private final Subject subject;
    private final Endpoint endpoint;

    /**
     * One-time initialization.
     * @throws IOException
     */
    private static synchronized void loadTDBClientInterfaces() throws IOException {
        // Both lookups finish into locals before either field is assigned, so if either lookup
        // throws, both fields stay null and the next constructor call retries the load.
        if (queryIdInterface == null) {
            assert queryNameInterface == null;
            
            URL libraryURL = TDBLibrary.class.getResource("tdbclient.il");
            ResourceLibrary library = ResourceLibrary.load(libraryURL);
            Interface byId = library.lookup(QUERY_BY_ID);
            Interface byName = library.lookup(QUERY_BY_NAME);
            queryIdInterface = byId;
            queryNameInterface = byName;
        }
        
        assert queryIdInterface != null;
        assert queryNameInterface != null;
    }
    
    /**
     * Constructs a TDBLibrary using TDB running under the logged-in
     * user's authorization.
     * 
     * @throws IOException if IO errors occur loading TDBClient definitions
     */
    TDBLibrary(Subject subject, EnterpriseDomain domain) throws IOException {
        this(subject, domain, null);
    }
    
    /**
     * Constructs a TDBLibrary using TDB running under the logged-in
     * user's authorization.
     * 
     * @throws IOException if IO errors occur loading TDBClient definitions
     */
    TDBLibrary(Subject subject, EnterpriseDomain domain, String archive) throws IOException {
        // With no explicit subject, the subject bound to the current access-control context is
        // used for the token.
        if (subject == null)
            this.subject = Subject.getSubject(AccessController.getContext());
        else
            this.subject = subject;
        
        // For example, archive "hist" targets service "tdb_hist", and a null archive targets
        // "tdb_system".
        String service = (archive != null) ? "tdb_" + archive : "tdb_system";
        
        this.endpoint = new Endpoint(service, domain, ExchangePattern.RR);
        
        // Runs after the fields are set, so an IOException here fails construction even though the
        // endpoint was already built.
        loadTDBClientInterfaces();
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.messaging.interfaces.Library#lookup(java.lang.String)
     */
    public Interface lookup(String name) throws InterfaceLookupException {
        // A name that parses as an int, such as "42", is queried by id; anything else, such as
        // "Orders" or null (parseInt throws NumberFormatException on null), is queried by name.
        boolean isNumber = true;
        int id = 0;
        try {
            id = Integer.parseInt(name);
        } catch (NumberFormatException garbage) {
            isNumber = false;
        }
        
        SrvSubjectDeflator deflator = SrvSubjectDeflator.getInstance();
        SecurityToken token;
        
        try {
            // A credential failure is rethrown as InterfaceLookupException, so callers only handle
            // one exception type.
            token = deflator.extractSrvToken(subject, endpoint.getService(), endpoint.getDomain());
        } catch (InvalidCredentialsException e) {
            throw new InterfaceLookupException(e);
        }
        
        // create request 
        SrvMessage message;
        
        if (isNumber) {
            StructDeclaration decl = queryIdInterface.getRequest();
            Instance request = decl.createInstance();
            // The request carries exactly one list element, holding the numeric id at the key
            // position.
            Instance queryNameInst = request.getList(LOOKUP_LIST).add();
            queryNameInst.setULong(LOOKUP_ID, id); 
            
            message = new SrvMessage(request, null, token, queryIdInterface.getId());
        } else {
            StructDeclaration decl = queryNameInterface.getRequest();
            Instance request = decl.createInstance();
            Instance queryNameInst = request.getList(LOOKUP_LIST).add();
            // Same shape as the id request, but with the raw name string as the key.
            queryNameInst.setString(LOOKUP_ID, name); 

            message = new SrvMessage(request, null, token, queryNameInterface.getId());
        }

        ClientConnector connector = ClientConnector.getInstance();
        // A new connector and UTC coder are built for every lookup, and no connection state is
        // kept between calls.
        SrvConnector srvConnector = new SrvConnector(connector, new Srv2Coder(TimeZone.getTimeZone("UTC")));
        
        try {
            // The expected reply type must match the interface used to build the request, so it is
            // picked by the same isNumber test.
            StructDeclaration replyStruct = isNumber ? queryIdInterface.getReply() : queryNameInterface.getReply();
            SrvMessage reply = srvConnector.invoke(message, endpoint, replyStruct);
            // An error reply carries no data, so a missing reply or missing data fails the lookup.
            if (reply == null || reply.getMessageType() != SrvReplyCodes.SRV_MSG_OK || reply.getData() == null)
                throw new InterfaceLookupException("Lookup of " + name + " failed: "
                        + (reply == null ? "no reply" : SrvReplyCodes.toString(reply.getMessageType())));
            // Returns null, not an exception, when the service answers OK with an empty list.
            return toInterface(reply.getData());
        } catch (MessagingException e) {
            throw new InterfaceLookupException(e);
        }
    }
    
    /**
     * Unknown codes, for example 7, are rejected with InterfaceLookupException wrapping an
     * IllegalArgumentException.
     */
    private static ExchangePattern toExchangePattern(int protocol) {
        switch (protocol) {
        case PROTOCOL_RR:
            return ExchangePattern.RR;
        case PROTOCOL_RDM:
            return ExchangePattern.RDM;
        case PROTOCOL_DG:
            return ExchangePattern.DG;
        case PROTOCOL_RPC:
            return ExchangePattern.RPC;
        default:
            throw new InterfaceLookupException(
                    new IllegalArgumentException("interface exchange pattern not currently supported: " 
                            + protocol));
        }
    }
    
    /**
     * Decodes one type encoding with a decoder chosen for the given encoding.
     */
    private static StructDeclaration decodeType(Encoding encoding, byte[] typeRaw) {
        if (typeRaw.length == 0) 
            return EMPTY_STRUCT; // an empty type encoding maps to an empty struct
        else {
            DecoderFactory factory = DecoderFactory.getFactory();
            Decoder decoder = factory.createDecoder(new ByteArrayInputStream(typeRaw), encoding);
            return decoder.readDeclaration();
        }
    }

    /**
     * Only the first reply entry is used; any further entries are ignored. The numeric protocol is
     * narrowed to int before mapping.
     */
    private static Interface toInterface(Instance rep) {
        Sequence entries = rep.getList(LOOKUP_LIST);
        
        if (entries.size() == 0) {
            return null;
        } else {
            Instance entry = entries.get(ENTRY_LIST);
            
            return new Interface(
                    entry.getULong(ID),
                    entry.getString(NAME),
                    entry.getString(BINDING),
                    toExchangePattern((int) entry.getULong(PROTOCOL)),
                    decodeType(Encoding.SRV_1, entry.getAsIs(REQ_TYPE)),
                    decodeType(Encoding.SRV_1, entry.getAsIs(REP_TYPE)));
        }
    }
}
