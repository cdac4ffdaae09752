package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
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
 * Call instance responsible for requesting a service ticket.
 */
class RequestTicketCall extends SecurityServerCall
{
  /** Domain credential used to authenticate the call. */
  private final PrimaryDomainPrivateCredential caller;
  
  /** Service for which to request a ticket. */
  private final QualifiedService service;
  
  /** Token containing the encoded caller user name and the caller's ticket granting ticket. */
  private final SecurityToken token;
  
  /**
   * Prepares a call which will be used to request a ticket.
   * 
   * @param caller
   * who is requesting the ticket.
   * @param service
   * for which to request a ticket.
   * @return a call instance ready to be sent.
   * @throws AuthenticationException
   * if the token required for the call could not be generated.
   */
  static RequestTicketCall prepare(PrimaryDomainPrivateCredential caller, QualifiedService service)
      throws AuthenticationException
  {
    // The token is built from the caller's own ticket granting ticket, so the caller must already
    // hold one before any service ticket can be requested.
    SecurityToken token = Authenticator.createTokenWithFieldMarkers(caller.getTicketGrantingTicket(), caller);
    return new RequestTicketCall(caller, service, token);
  }

  /**
   * Creates a new instance of {@link RequestTicketCall}.
   * 
   * @param caller
   * who is requesting the ticket.
   * @param service
   * for which the ticket is being requested.
   * @param token
   * generated from the caller details, including the caller's ticket granting ticket.
   */
  private RequestTicketCall(PrimaryDomainPrivateCredential caller, QualifiedService service, SecurityToken token) 
  {
    // The call is addressed to the domain that issued the caller's ticket granting ticket, not to
    // the domain of the requested service.
    super (SERVICE_AUTHENTICATION,
           caller.getTicketGrantingTicket().getService().getDomain(), 
           2L);
    // All three fields are kept because both encoding the request and decoding the reply read
    // them.
    this.caller = caller;
    this.service = service;
    this.token = token;
  }

  /**
   * Validates the reply and returns the ticket contained in the reply.
   * 
   * @param replyType
   * command indicating how to process the reply.
   * @param replyData
   * data contained in reply.
   * @param connection
   * on which the reply message was received.
   * @return the ticket contained in the reply.
   * @throws AuthenticationException
   * if an invalid reply was received.
   */
  @Override
  protected Object decodeReply(long replyType, InputStream replyData, SecurityServerConnection connection)
      throws IOException,
      AuthenticationException 
  {
    NativeTypeInputStream nativeStream = new NativeTypeInputStream(replyData);
    // Reply type 3 carries the ticket and type 4 carries a server error. Any other type is
    // rejected instead of being parsed.
    if (replyType == 3L)
    {
      return handleSuccess(nativeStream);
    }
    else if (replyType == 4L)
    {
      // The error reply is parsed from the raw reply stream, not from the native wrapper made
      // above.
      SecurityServerErrorReply error = SecurityServerErrorReply.parse(replyData);
      throw new SecurityServiceException(this, error);
    }
    else
    {
      throw new UnexpectedReplyTypeException(this, replyType);
    }
  }

  /**
   * Encodes the request in a format that will work with the security service: the requested
   * service name and domain name, each preceded by its length, followed by the caller's token data.
   * 
   * @param output
   * in which to encode the request.
   * @throws IOException
   * if an I/O error occurs.
   */
  @Override
  protected void encodeRequest(OutputStream output)
      throws IOException
  {
    NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(output);

    // The lengths written below are those of the trimmed names, so each length prefix always
    // matches the string that follows it.
    String serviceName = SecurityAssistant.trimServiceName(service.getService());
    String domainName = SecurityAssistant.trimDomainName(service.getDomain().getSimpleName());
    // The prefix counts characters, not encoded bytes, and it is written as an unsigned short.
    nativeStream.writeUShort(serviceName.length()); 
    nativeStream.writeStringTerminated(serviceName, NativeTypes.CHARACTER_SET);
    nativeStream.writeUShort(domainName.length()); 
    nativeStream.writeStringTerminated(domainName, NativeTypes.CHARACTER_SET);
    // The token goes straight to the underlying stream after the native writes. Every name field
    // must be written before it.
    token.writeTokenData(output);
  }
  
  /**
   * Handles a successful reply by validating the fields in the reply and unpacking the ticket.
   * 
   * @param nativeStream
   * from which to read the information in the reply
   * @return the service ticket.
   * @throws AuthenticationException
   * if a failure to authenticate occurred.
   * @throws IOException
   * if the stream cannot be read
   */
  private DomainTicket handleSuccess(NativeTypeInputStream nativeStream)
      throws AuthenticationException,
      IOException
  {
    // The reply first repeats the requested service and domain. These are checked against this
    // call's service before anything is decrypted, so a reply meant for another request fails
    // here.
    SecurityAssistant.readAndValidateStringWithLength(SecurityAssistant.trimServiceName(service.getService()), nativeStream);
    SecurityAssistant.readAndValidateDomainWithLength(service.getDomain(), nativeStream);
    DomainTicket tgt = caller.getTicketGrantingTicket();
    // The ticket section is encrypted with the session key from the caller's ticket granting
    // ticket, not with any key from the requested service.
    byte[] ticketBytes = SecurityAssistant.unpackTokenAndDecrypt(nativeStream, 
                                                                 tgt.getSessionKey(), 
                                                                 false);
    // A null result means the data could not be decrypted or unpacked. It is reported as a
    // protocol failure instead of being passed on.
    if (ticketBytes == null)
    {
      throw new SecurityProtocolException("Unable to decode ticket");
    }
    return unpackTicket(ticketBytes);
  }
  
  /**
   * Creates a {@link ClientDomainTicket} from the decoded token.
   * 
   * @param ticketBytes
   * the decoded 'token' received from the security login server.
   * @return a {@link ClientDomainTicket} instance.
   * @throws IOException
   * if the token cannot be read.
   * @throws AuthenticationException
   * if the owner or the field markers contained in the token do not match the expected values.
   */
  private DomainTicket unpackTicket(byte[] ticketBytes)
      throws IOException,
      AuthenticationException
  {
    // The decrypted block must name the same owner as the ticket granting ticket. Its fields are
    // then read in a fixed order, each after its marker byte: 2 ticket, 3 session key, 5 expiry
    // date, 6 flags. Reordering these reads would break the parse.
    ByteArrayInputStream stream = new ByteArrayInputStream(ticketBytes);
    NativeTypeInputStream nativeStream = new NativeTypeInputStream(stream);
    SecurityAssistant.readAndValidateStringWithLength(caller.getTicketGrantingTicket().getOwner().getUserName(), 
                                                      nativeStream);
    SecurityAssistant.readAndValidateDomainWithLength(caller.getTicketGrantingTicket().getOwner().getDomain(), 
                                                      nativeStream);
    SecurityAssistant.readAndValidateFieldMarker((byte) 2, nativeStream);
    byte[] encodedTicket = SecurityAssistant.readBlob32(nativeStream);
    SecurityAssistant.readAndValidateFieldMarker((byte) 3, nativeStream);
    byte[] sessionKey = SecurityAssistant.readBlob32(nativeStream);
    SecurityAssistant.readAndValidateFieldMarker((byte) 5, nativeStream);
    TicketDate expDate = TicketDate.unpack(nativeStream);
    SecurityAssistant.readAndValidateFieldMarker((byte) 6, nativeStream);
    TicketFlags flags = TicketFlags.unpack(nativeStream);
    
    
    // The new ticket keeps the owner from the ticket granting ticket and the service from this
    // call. Neither is taken from the reply.
    return new ClientDomainTicket(encodedTicket,
                                  caller.getTicketGrantingTicket().getOwner(),
                                  service,
                                  new DomainSecretKey(sessionKey),
                                  expDate,
                                  flags,
                                  null);
  }
}
