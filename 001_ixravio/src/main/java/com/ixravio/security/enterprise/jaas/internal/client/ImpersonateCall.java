package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request for an impersonation ticket
 */
class ImpersonateCall extends SecurityServerCall {

  /**
   * The impersonated principal
   */
  private final QualifiedUser impersonatedPrincipal;

  /**
   * The proxy credentials
   */
  private final PrimaryDomainPrivateCredential proxyCredentials;

  /**
   * The token proving the P1 logged in
   */
  private final SecurityToken token;

  /**
   * Prepare the request to be sent to the server for a ticket
   * 
   * @param proxyCredentials
   *          The proxy credentials
   * @param impersonatedPrincipal
   *          The impersonated principal
   * @return The impersonation call
   * @throws AuthenticationException
   *           indicates a problem occurred while creating the security token
   * @exception IllegalArgumentException
   *              thrown if {@code impersonatedPrincipal.getAuthority()} does
   *              not equal {@link Authority#MILLENNIUM}
   */
  static ImpersonateCall prepare(final PrimaryDomainPrivateCredential proxyCredentials,
      final QualifiedUser impersonatedPrincipal)
      throws AuthenticationException {
    // Only principals of the MILLENNIUM authority may go through this call; NHS principals use
    // NHSImpersonateCall.
    if (!impersonatedPrincipal.getAuthority().equals(Authority.MILLENNIUM)) {
      throw new IllegalArgumentException(impersonatedPrincipal.toString());
    }

    // The token is made from the proxy's ticket-granting ticket and proves the proxy's own login
    // to the server.
    final SecurityToken token =
        Authenticator.createTokenWithFieldMarkers(proxyCredentials.getTicketGrantingTicket(), proxyCredentials);
    return new ImpersonateCall(proxyCredentials, impersonatedPrincipal, token);
  }

  private ImpersonateCall(final PrimaryDomainPrivateCredential proxyCredentials,
      final QualifiedUser impersonatedPrincipal, final SecurityToken token) {
    // Request message type 0x21 pairs with success reply 0x22 in decodeReply.
    super(SERVICE_AUTHENTICATION, proxyCredentials.getDomain(), 0x21);
    this.impersonatedPrincipal = impersonatedPrincipal;
    this.proxyCredentials = proxyCredentials;
    this.token = token;
  }

  @Override
  protected Object decodeReply(final long replyMessageType, final InputStream replyData,
      final SecurityServerConnection connection)
      throws IOException, AuthenticationException {
    // The error branch parses replyData directly rather than through the wrapper.
    final NativeTypeInputStream ntis = new NativeTypeInputStream(replyData);

    if (replyMessageType == 0x22) {
      // success
      return handleSuccess(ntis);
    } else if (replyMessageType == 0x04) {
      // error
      final SecurityServerErrorReply error = SecurityServerErrorReply.parse(replyData);
      throw new SecurityServiceException(this, error);
    } else {
      throw new UnexpectedReplyTypeException(this, replyMessageType);
    }
  }

  @Override
  protected void encodeRequest(final OutputStream output) throws IOException {
    final NativeTypeOutputStream ntos = new NativeTypeOutputStream(output);

    // Names are trimmed before their lengths are written, so each length prefix matches the string
    // that follows it.
    final String userName = SecurityAssistant.trimServiceName(impersonatedPrincipal.getUserName());
    final String domainName = SecurityAssistant.trimDomainName(impersonatedPrincipal.getDomain().getSimpleName());

    // write
    ntos.writeUShort(userName.length()); // User name length
    ntos.writeStringTerminated(userName, NativeTypes.CHARACTER_SET); // user name
    ntos.writeUShort(domainName.length()); // Domain length
    ntos.writeStringTerminated(domainName, NativeTypes.CHARACTER_SET); // Domain

    // write the proof of P1
    this.token.writeTokenData(ntos);
  }

  /**
   * Handle success reply to send request.
   * 
   * @param stream
   *          The reply to process.
   * @return The credentials.
   * @throws IOException
   *           if an exception occurs while reading the data
   * @throws AuthenticationException
   *           if an exception occurs while decrypting the token
   */
  private DomainImpersonationTicket handleSuccess(final NativeTypeInputStream stream) throws IOException,
      AuthenticationException {
    // The reply must echo the requested user and domain before the token is read.
    SecurityAssistant.readAndValidateString(this.impersonatedPrincipal.getUserName(), stream);
    SecurityAssistant.readAndValidateDomain(this.impersonatedPrincipal.getDomain(), stream);

    final DomainTicket domainTicket = this.proxyCredentials.getTicketGrantingTicket();

    // The token is decrypted with the session key of the proxy's ticket-granting ticket; a null
    // result means that key did not match.
    final byte[] impersonationToken =
        SecurityAssistant.unpackTokenAndDecrypt(stream, domainTicket.getSessionKey(), true);

    if (impersonationToken == null) {
      throw new AuthenticationException("incorrect key");
    }
    return new ClientDomainImpersonationTicket(impersonationToken, this.impersonatedPrincipal);
  }
}
