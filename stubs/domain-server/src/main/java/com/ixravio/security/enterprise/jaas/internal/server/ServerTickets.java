/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: it sits in this package to open the tickets it receives with the project's own server-side decoders.
 */
package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectInflator;

/**
 * A ticket and its authenticator as a security server receives them, checked with {@link DecodedServiceTicket} and
 * {@link DecodedAuthenticator}.
 */
public final class ServerTickets {
  private final DecodedServiceTicket ticket;

  private ServerTickets(DecodedServiceTicket ticket) {
    this.ticket = ticket;
  }

  /**
   * Opens a ticket and checks that its authenticator names the ticket's owner.
   * @param ticket the encoded ticket
   * @param authenticator the encrypted authenticator
   * @param serviceKey the key of the service the ticket is for
   * @param keyVersion the version of that key
   * @param domain the domain receiving the ticket
   * @return the opened ticket
   * @throws SecurityProtocolException if the ticket or the authenticator doesn't open with the key
   */
  public static ServerTickets open(byte[] ticket, byte[] authenticator, DomainSecretKey serviceKey, long keyVersion,
      EnterpriseDomain domain) throws SecurityProtocolException {
    DecodedServiceTicket decoded =
        new DecodedServiceTicket(ticket, new DomainServiceSecretKey(serviceKey, keyVersion), domain);
    new DecodedAuthenticator(authenticator, decoded);
    return new ServerTickets(decoded);
  }

  /**
   * The project's own inflator for the tokens that reach a service.
   * @param serviceCredential the service's own credential
   * @param service the service name
   * @param serviceKey the key of the service
   * @param keyVersion the version of that key
   * @return the inflator
   */
  public static SrvSubjectInflator inflator(PrimaryDomainPrivateCredential serviceCredential, String service,
      DomainSecretKey serviceKey, long keyVersion) {
    return new SrvSubjectInflatorImpl(serviceCredential, service, new DomainServiceSecretKey(serviceKey, keyVersion));
  }

  /** @return the service the ticket is for */
  public String getServiceName() {
    return ticket.getServiceName();
  }

  /** @return the owner of the ticket */
  public String getUserName() {
    return ticket.getUserName();
  }

  /** @return the session key of the ticket */
  public DomainSecretKey getSessionKey() {
    return ticket.getSessionKey();
  }

  /** @return the privileges of the owner */
  public TicketFlags getPrivileges() {
    return ticket.getPrivileges();
  }
}
