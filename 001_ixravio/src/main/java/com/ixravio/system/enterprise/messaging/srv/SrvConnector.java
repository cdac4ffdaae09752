package com.ixravio.system.enterprise.messaging.srv;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.MessagingException;

import java.util.ArrayList;

/**
 * A connector between a client and the scatter router.
 */
public class SrvConnector {

    /**
     * Number of retries after the first attempt, so a request is sent at most six times while the
     * router keeps answering SRV_MSG_SERVER_UNAVAIL.
     */
    private static final int MAX_RETRIES = 5;

    private final ClientConnector rawConnector;
    private final SrvCoder srvCoder;

    public SrvConnector(final ClientConnector rawConnector,
            final SrvCoder srvCoder) {
        // Collects every null argument so one exception names all of them, e.g. "[rawConnector,
        // srvCoder]" when both are missing.
        if (rawConnector == null || srvCoder == null) {
            final ArrayList<String> args = new ArrayList<String>();
            if (rawConnector == null) args.add("rawConnector");
            if (srvCoder == null) args.add("srvCoder");
            throw new NullPointerException(args.toString());
        }
        this.rawConnector = rawConnector;
        this.srvCoder = srvCoder;
    }

    /**
     * Invokes the requested service.
     *
     * @param message the message to send
     * @param destination the destination of the message
     * @param replyTypeHint a hint at the structure type desired from the reply
     * message. This need only be a super-class of the actual type of the reply
     * message (e.g. StructValue is a legal parameter).
     * @return the response from the scatter router
     * @throws MessagingException if an issue arises during the transfer of the
     * message
     * @throws NullPointerException if message or destination is <code>null</code>
     */
    public SrvMessage invoke(final SrvMessage message,
            final Endpoint destination, final StructDeclaration replyTypeHint)
            throws MessagingException {

        if (message == null) throw new NullPointerException("message");
        if (destination == null) throw new NullPointerException("destination");

        // Encoded once and reused unchanged for every retry attempt.
        final Message req = srvCoder.encode(message);

        // attempt runs from 0 to MAX_RETRIES inclusive: one initial send plus MAX_RETRIES retries.
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            final Message rep = rawConnector.invoke(req, destination);
            // A null raw reply is passed straight back to the caller as null and is not retried.
            if (rep == null) { return null; }
            if (rep.getMessageType() == SrvReplyCodes.SRV_MSG_OK) {
                return srvCoder.decode(rep, replyTypeHint);
            } else if (rep.getMessageType() != SrvReplyCodes.SRV_MSG_SERVER_UNAVAIL) {
                // Error replies carry only the code; data, metadata and token are left empty.
                return new SrvMessage(null, null, null, rep.getMessageType());
            }
        }

        // Reached only when every attempt answered SERVER_UNAVAIL.
        return new SrvMessage(null, null, null,
                SrvReplyCodes.SRV_MSG_SERVER_UNAVAIL);
    }

    /**
     * Gets the specific SRV coder implementation used by this connector.
     *
     * @return the coder for encoding and decoding messages
     */
    public SrvCoder getCoder() {
        return srvCoder;
    }

    /**
     * Gets the client connector used by this SRV connector to transmit messages
     * to scatter routers.
     *
     * @return the wrapped raw connector
     */
    public ClientConnector getClientConnector() {
        return rawConnector;
    }
}
