package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.security.enterprise.jaas.internal.extensions.Extensions;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.util.io.IOAssistant;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Request for an impersonation ticket
 */
class NHSImpersonateCall extends SecurityServerCall {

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
   *           if the role profile code is missing or is unable to create the
   *           token
   * @exception IllegalArgumentException
   *              thrown if {@code impersonatedPrincipal.getAuthority()} does
   *              not equal {@link Authority#NHS}
   */
  static NHSImpersonateCall prepare(final PrimaryDomainPrivateCredential proxyCredentials,
      final QualifiedUser impersonatedPrincipal)
      throws AuthenticationException {
    // validate
    if (!impersonatedPrincipal.getAuthority().equals(Authority.NHS)) {
      // Only principals of the NHS authority may go through this call.
      throw new IllegalArgumentException(impersonatedPrincipal.toString());
    }
    // The qualifier holds the role profile code, which the request has to send.
    if ((impersonatedPrincipal.getQualifier()) == null) {
      throw new AuthenticationException("No role profile specified for impersonatee");
    }

    // create new token
    final SecurityToken token =
        Authenticator.createTokenWithFieldMarkers(proxyCredentials.getTicketGrantingTicket(), proxyCredentials);

    return new NHSImpersonateCall(proxyCredentials, impersonatedPrincipal, token);
  }

  /**
   * Private constructor
   * 
   * @param proxyCredentials
   *          The proxy credential
   * @param impersonatedPrincipal
   *          The impersonated principal
   * @param token
   *          The token object.
   */
  private NHSImpersonateCall(final PrimaryDomainPrivateCredential proxyCredentials,
      final QualifiedUser impersonatedPrincipal, final SecurityToken token) {
    // Request message type 0x46 pairs with success reply 0x47.
    super(SERVICE_AUTHENTICATION_NHS, proxyCredentials.getDomain(), 0x46);
    this.impersonatedPrincipal = impersonatedPrincipal;
    this.proxyCredentials = proxyCredentials;
    this.token = token;
  }

  /**
   * {@inheritDoc}
   *
   * @see com.ixravio.security.enterprise.jaas.internal.SecurityServerCall#decodeReply(long,
   *      java.io.InputStream,
   *      com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection)
   */
  @Override
  protected Object decodeReply(final long replyMessageType, final InputStream replyData,
      final SecurityServerConnection connection)
      throws IOException, AuthenticationException {
    final NativeTypeInputStream ntis = new NativeTypeInputStream(replyData);

    if (replyMessageType == 0x47) {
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

  /**
   * Decodes a token used for impersonation.
   * @param bytes The bytes constituting the token to decode.
   * @return The token.
   * @throws SecurityProtocolException if an exception occurs while reading the
   * bytes of the token.
   */
  private ClientDomainImpersonationTicket decodeToken(final byte[] bytes) throws SecurityProtocolException {
    final NativeTypeInputStream is =
        new NativeTypeInputStream(new ByteArrayInputStream(bytes, 2, bytes.length - 2));
    try {
      SecurityAssistant.readAndValidateString(this.impersonatedPrincipal.getUserName(), is);
      SecurityAssistant.readAndValidateDomain(this.impersonatedPrincipal.getDomain(), is);

      // The decrypted body uses field marker 2, while the outer reply uses marker 1.
      SecurityAssistant.readAndValidateFieldMarker((byte) 2, is);

      final byte[] ticketBytes = SecurityAssistant.readBlob32(is);

      final List<Attribute> attributes = Extensions.unpack(is);

      final UserCredentials credentials = Extensions.buildUserCredentials(attributes);

      return new ClientDomainImpersonationTicket(ticketBytes, this.impersonatedPrincipal, credentials);
    } catch (IOException ioe) {
      throw new SecurityProtocolException(ioe);
    } finally {
      IOAssistant.closeQuietly(is);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see com.ixravio.security.enterprise.jaas.internal.SecurityServerCall#encodeRequest(java.io.OutputStream)
   */
  @Override
  protected void encodeRequest(final OutputStream output) throws IOException {
    final NativeTypeOutputStream ntos = new NativeTypeOutputStream(output);

    // write
    ntos.writeStringTerminated(this.impersonatedPrincipal.getUserName(), NativeTypes.CHARACTER_SET);
    // Unlike ImpersonateCall, the strings are written without length prefixes and untrimmed, and
    // the qualifier follows the user name.
    ntos.writeStringTerminated(this.impersonatedPrincipal.getQualifier(), NativeTypes.CHARACTER_SET);
    ntos.writeStringTerminated(this.impersonatedPrincipal.getDomain().getSimpleName(), NativeTypes.CHARACTER_SET);

    // write the proof of P1
    this.token.writeTokenData(ntos);
  }

  /**
   * Handle success reply to send request.
   * 
   * @param stream
   *          The reply to process.
   * @return The credentials.
   * @throws SecurityProtocolException
   *           if an exception occurs while reading the data
   */
  private DomainImpersonationTicket handleSuccess(final NativeTypeInputStream stream)
      throws IOException,
      AuthenticationException {
    SecurityAssistant.readAndValidateString(this.impersonatedPrincipal.getUserName(), stream);
    SecurityAssistant.readAndValidateDomain(this.impersonatedPrincipal.getDomain(), stream);
    // After the echoed user and domain, the reply must carry field marker 1 before the token blob.
    SecurityAssistant.readAndValidateFieldMarker((byte) 0x01, stream);

    byte[] impersonationToken = SecurityAssistant.readBlob32(stream);

    // At least two bytes are needed for the leading 16-bit checksum.
    if (impersonationToken.length < 2) {
      throw new SecurityProtocolException("Invalid token length: " + impersonationToken.length);
    }

    // The token is deciphered with the proxy's ticket-granting-ticket session key before the
    // checksum is checked.
    impersonationToken = this.proxyCredentials.getTicketGrantingTicket().getSessionKey().cipher(impersonationToken);

    // The checksum covers every byte after the first two, which hold the expected value read as an
    // unsigned short.
    final int calculatedHash =
        SecurityAssistant.calculateChecksum16(impersonationToken, 2, impersonationToken.length - 2);
    final int decodedHash = NativeTypes.toUShort(impersonationToken[0], impersonationToken[1]);

    if (calculatedHash != decodedHash) {
      throw new SecurityProtocolException("Invalid hash in token: expected=" + calculatedHash + "; actual="
          + decodedHash);
    }
    return decodeToken(impersonationToken);
  }
}
