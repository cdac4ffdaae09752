package com.ixravio.security.enterprise.jaas.internal.credentials;

/**
 * Represents an Enterprise Domain Authentication ticket-granting ticket (TGT).
 * 
 * @see PrimaryDomainPrivateCredential
 */
public abstract class DomainTicketGrantingTicket extends DomainTicket
{
  /**
   * Constructs a {@code DomainTicketGrantingTicket} with the specified owner, service, session key, expiration time, 
   * flags, and restrictions.
   * @param owner The {@code QualifiedUser} that owns this ticket.
   * @param service The {@code QualifiedService} for which this ticket is used.
   * @param sessionKey The secret session key used to decipher the authenticator.
   * @param expirationTime (optional) The expiration time for this ticket. May be {@code null}.
   * @param flags (optional) The ticket flags. May be {@code null}.
   * @param restrictions (optional) The ticket restrictions. May be {@code null}.
   */
  protected DomainTicketGrantingTicket(final QualifiedUser owner, final QualifiedService service, final DomainSecretKey sessionKey, final TicketDate expirationTime, final TicketFlags flags, final TicketFlags restrictions)
  {
    super(owner, service, sessionKey, expirationTime, flags, restrictions);
  }
}
