package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.client.Authenticator;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class representing a call to retrieve the service key
 */
class GetServiceKeyCall extends SecurityServerCall {

    /** The credential of the server initiating this call */
    private final PrimaryDomainPrivateCredential caller;

    /** The name of the service whose key is being requested */
    private final String serviceName;

    /** The token generated for the caller */
    private final SecurityToken token;

    /**
     * Prepare a new instance of this class
     *
     * @param caller The credential of the server initiating the call
     * @param serviceName The name of the service whose key is being requested
     * @return A new instance of this call ready to be executed
     * @throws AuthenticationException on error
     */
    static GetServiceKeyCall prepare(PrimaryDomainPrivateCredential caller, String serviceName)
        throws AuthenticationException {

        // create a security token
        SecurityToken token = Authenticator.createToken(caller.getTicketGrantingTicket(), caller);

        return new GetServiceKeyCall(caller, serviceName, token);
    }

    /**
     * Create an instance of this class
     *
     * @param caller The credential of the server initiating the call
     * @param serviceName The name of the service whose key is being requested
     * @param token The security token for this caller
     */
    private GetServiceKeyCall(PrimaryDomainPrivateCredential caller, String serviceName, SecurityToken token) {
        // The request message type is 7; a successful reply is type 8 and an error is type 4.
        super(SERVICE_AUTHENTICATION, caller.getDomain(), 7);
        this.caller = caller;
        this.serviceName = serviceName;
        this.token = token;
    }

    /** {@inheritDoc} */
    @Override
    protected Object decodeReply(long replyMessageType, InputStream replyData, SecurityServerConnection connection)
        throws IOException, AuthenticationException {
        NativeTypeInputStream ntis = new NativeTypeInputStream(replyData);

        if (replyMessageType == 8) // success
        {
            return handleSuccess(ntis);
        }
        else if (replyMessageType == 4) {
            // Error replies are parsed from the raw stream rather than from the native-type
            // wrapper.
            SecurityServerErrorReply error = SecurityServerErrorReply.parse(replyData);
            throw new SecurityServiceException(this, error);
        }
        else {
            throw new UnexpectedReplyTypeException(this, replyMessageType);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void encodeRequest(OutputStream output) throws IOException {
        NativeTypeOutputStream ntos = new NativeTypeOutputStream(output);

        // The caller's token comes first, followed by the terminated service name.
        token.writeTokenData(ntos);

        // The service name is trimmed before sending, so the name on the wire may differ from the
        // field.
        String trimmedServiceName = SecurityAssistant.trimServiceName(serviceName);
        ntos.writeStringTerminated(trimmedServiceName, NativeTypes.CHARACTER_SET);
    }

    /**
     * Process a success reply packet
     *
     * @param ntis The stream of reply bytes
     * @return The domain service key / version
     * @throws IOException on I/O error reading the reply bytes
     */
    private DomainServiceSecretKey handleSuccess(NativeTypeInputStream ntis) throws IOException,
        AuthenticationException {

        byte[] encryptedToken = SecurityAssistant.readBlob32(ntis);
        // The reply blob is encrypted with the session key of the caller's ticket-granting ticket.
        byte[] tokenBytes = caller.getTicketGrantingTicket().getSessionKey().cipher(encryptedToken);
        NativeTypeInputStream decoded = new NativeTypeInputStream(new ByteArrayInputStream(tokenBytes));

        // The decrypted blob holds a 4-byte key version followed by a 32-bit length-prefixed key.
        long keyVersion = decoded.readULong();
        DomainSecretKey key = new DomainSecretKey(SecurityAssistant.readBlob32(decoded));

        return new DomainServiceSecretKey(key, keyVersion);
    }

}
