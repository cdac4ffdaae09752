package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientTicketFactory;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.security.enterprise.jaas.internal.extensions.Extensions;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.List;

/**
 * Encapsulates the contents of a login request sent through to the Security Server.
 */
public class NhsLoginCall extends SecurityServerCall {
    
    private static final Tracer TRACER = TracerManager.getManager().getTracer(NhsLoginCall.class);
    
    private final String token;
    private final String appName;
    private final EnterpriseDomain domain;
    private static final char NHS_ID_TYPE_TOKEN = 0;

    /**
     * Constructor.
     * 
     * @param token
     *            the login token (may not be null)
     * @param domain
     *            the domain
     * @param appName
     *            the application name (may not be null)
     */
    public NhsLoginCall(final String token, final EnterpriseDomain domain, final String appName) {
        super(SERVICE_AUTHENTICATION_NHS, domain, 64L);
        this.token = token;
        this.appName = appName;
        this.domain = domain;
    }

    /**
     * Builds domain credentials from the data found in the response token.
     * 
     * @param responseToken
     *            the encrypted response token (may not be null)
     * @param username
     *            the username to validate against that within the token
     * @return the formatted credentials
     * @throws SecurityProtocolException
     *             if the token is corrupt
     */
    private DomainPrivateCredential buildDomainCredentials(final byte[] responseToken, final String username)
        throws SecurityProtocolException, UnsupportedEncodingException {

        // Token handling
        final DomainSecretKey key = new DomainSecretKey(this.token.getBytes(NativeTypes.CHARACTER_SET));
        final byte[] decryptedToken = SecurityAssistant.decryptToken(responseToken, key, false);

        final ByteArrayInputStream stream = new ByteArrayInputStream(decryptedToken);
        final NativeTypeInputStream nativeStream = new NativeTypeInputStream(stream);

        try {
            // Compare the given user name to that which is found in the request, if any.
            SecurityAssistant.readAndValidateStringWithLength(username, nativeStream);

            // Compare the given domain to that which is found in the request, if any.
            SecurityAssistant.readAndValidateDomainWithLength(getDomain(), nativeStream);

            // Read the session ticket
            SecurityAssistant.readAndValidateFieldMarker((byte) 2, nativeStream);
            final byte[] encodedTicket = SecurityAssistant.readBlob32(nativeStream);

            // Read the session key
            SecurityAssistant.readAndValidateFieldMarker((byte) 3, nativeStream);
            final byte[] sessionKey = SecurityAssistant.readBlob32(nativeStream);

            // Read the token expiration
            SecurityAssistant.readAndValidateFieldMarker((byte) 5, nativeStream);
            final TicketDate expDate = TicketDate.unpack(nativeStream);

            // Read the token flags
            SecurityAssistant.readAndValidateFieldMarker((byte) 6, nativeStream);
            final TicketFlags attributes = TicketFlags.unpack(nativeStream);

            // Skip extension blob length
            nativeStream.skipFully(2);

            // Read extension blob content
            final List<Attribute> attrs = Extensions.unpack(nativeStream);

            final UserCredentials creds = Extensions.buildUserCredentials(attrs);
            String qualifier = creds.getFirstAttribute(UserCredentialsAssistant.toAttributeName(131087L)).getValue();

            final QualifiedUser user = new QualifiedUser(username, Authority.NHS, getDomain(), qualifier);

            // Make a ticket granting ticket
            final DomainTicketGrantingTicket tgt = new ClientDomainTicketGrantingTicket(encodedTicket, user,
                new DomainSecretKey(sessionKey), expDate, attributes, null);
            // Combine attributes and TGT into primary domain credentials
            return new PrimaryDomainPrivateCredential(tgt, creds, ClientTicketFactory.INSTANCE);
        } catch (final IOException ioe) {
            throw new SecurityProtocolException(ioe);
        }
    }

    @Override
    protected Object decodeReply(final long replyMessageType, final InputStream replyData,
        final SecurityServerConnection connection) throws IOException, AuthenticationException {

        final NativeTypeInputStream stream = new NativeTypeInputStream(replyData);

        if (replyMessageType == 65L) {
            return handleSuccess(stream, connection);
        } else if (replyMessageType == 4L) {
            // The login was a failure
            // The reason is embedded in the error reply.
            final SecurityServerErrorReply errorReply = SecurityServerErrorReply.parse(replyData);
            final int refusalReason = handleError(errorReply, connection);
            throw new MillenniumLoginRefusedException(refusalReason, errorReply.toString());
        }

        throw new UnexpectedReplyTypeException(this, replyMessageType);
    }

    @Override
    protected void encodeRequest(final OutputStream output) throws IOException {

        final NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(output);

        nativeStream.writeUChar(NHS_ID_TYPE_TOKEN);
        
        // Write the token
        nativeStream.writeUShort(this.token.length());
        nativeStream.writeStringTerminated(this.token, NativeTypes.CHARACTER_SET);

        // Write host name
        final InetAddress host = InetAddress.getLocalHost();
        final String deviceName = host.getHostName();
        nativeStream.writeUShort(deviceName.length());
        nativeStream.writeStringTerminated(deviceName, NativeTypes.CHARACTER_SET);

        nativeStream.writeUShort(this.appName.length());
        nativeStream.writeStringTerminated(this.appName, NativeTypes.CHARACTER_SET);

    }

    /**
     * Translates the error code of an error reply into a refusal reason code.
     */
    private int handleError(final SecurityServerErrorReply errorReply, final SecurityServerConnection connection) {
        final int errorCode = errorReply.getErrorCode();
        switch (errorCode) {
        case 2:
            return 7;
        case 18:
            return 8;
        default:
            if(TRACER.isEnabled()){
                TRACER.trace("Unrecognized error code: " + errorCode);
            }
        }
        return -1;
    }

    /**
     * Builds the credentials from a successful login reply.
     * 
     * @param stream
     *            the unformatted reply data
     * @param connection
     *            the connection
     * @return the domain credentials
     * @throws SecurityProtocolException
     *             if the reply is invalid
     * @throws IOException
     *             if an I/O error occurs
     */
    private DomainPrivateCredential handleSuccess(final NativeTypeInputStream stream,
        final SecurityServerConnection connection) throws SecurityProtocolException, MillenniumLoginRefusedException,
        IOException {

        // Parse the response needed to generate the reply
        final LoginResponseNHSData responseData = LoginResponseNHSParser.parseNHSLoginResponse(domain, stream);

        return buildDomainCredentials(responseData.getToken(), responseData.getUserName());
    }

}
