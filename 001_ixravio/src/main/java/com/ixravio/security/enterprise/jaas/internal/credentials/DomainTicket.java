package com.ixravio.security.enterprise.jaas.internal.credentials;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the base class for service tickets and ticket-granting tickets (TGT).
 */
public abstract class DomainTicket
{
  private final QualifiedUser owner;
  private final QualifiedService service;
  private final DomainSecretKey sessionKey;
  private final TicketFlags flags;
  private final TicketFlags restrictions;
  private final TicketDate expirationTime;

  /**
   * Constructs a {@code DomainTicket} with the specified owner, service, session key, expiration time, flags, and
   * restrictions.
   * @param owner The {@code QualifiedUser} that owns this ticket.
   * @param service The {@code QualifiedService} for which this ticket is used.
   * @param sessionKey The secret session key used to decipher the authenticator.
   * @param expirationTime (optional) The expiration time for this ticket. May be {@code null}.
   * @param flags (optional) The ticket flags. May be {@code null}.
   * @param restrictions (optional) The ticket restrictions. May be {@code null}.
   */
  protected DomainTicket(final QualifiedUser owner, final QualifiedService service, final DomainSecretKey sessionKey,
      final TicketDate expirationTime, final TicketFlags flags, final TicketFlags restrictions)
  {
    if (owner == null)
      throw new NullPointerException("owner is null");

    if (service == null)
      throw new NullPointerException("service is null");

    if (sessionKey == null)
      throw new NullPointerException("sessionKey is null");

    this.owner = owner;
    this.service = service;
    this.sessionKey = sessionKey;
    this.expirationTime = (expirationTime != null) ? expirationTime : TicketDate.NULL;
    this.flags = (flags != null) ? flags : TicketFlags.EMPTY;
    this.restrictions = (restrictions != null) ? restrictions : TicketFlags.EMPTY;
  }

  /**
   * Returns the size of the byte-encoded binary representation of this ticket.
   * @return The size, in bytes, of the byte-encoded binary representation of this ticket.
   */
  public abstract int getEncodedSize();

  /**
   * Returns the {@code TicketDate} representing the expiration time for this service or ticket-granting ticket.
   * @return The {@code TicketDate} representing the expiration time for this service or ticket-granting ticket.
   */
  public final TicketDate getExpirationTime()
  {
    return this.expirationTime;
  }

  /**
   * Returns the {@code TicketFlags} associated with this service or ticket-granting ticket.
   * @return The {@code TicketFlags} associated with this service or ticket-granting ticket.
   */
  public final TicketFlags getFlags()
  {
    return this.flags;
  }

  /**
   * @return The {@code QualifiedUser} that owns this service ticket.
   */
  public final QualifiedUser getOwner()
  {
    return this.owner;
  }

  /**
   * Returns the {@code TicketFlags} that may be associated with this ticket, or a value equivalent to
   * {@code TicketFlags.EMPTY} if none exist.
   * @return The {@code TicketFlags} that may be associated with this ticket, or a value equivalent to
   *         {@code TicketFlags.EMPTY} if none exist.
   */
  public final TicketFlags getRestrictions()
  {
    return this.restrictions;
  }

  /**
   * @return The {@code QualifiedService} that this service ticket authorizes you to use.
   */
  public final QualifiedService getService()
  {
    return this.service;
  }

  /**
   * @return The secret {@code DomainSecretKey} of this {@code DomainTicket}.
   */
  public final DomainSecretKey getSessionKey()
  {
    return this.sessionKey;
  }

  /**
   * @return A string representation of this {@code DomainTicket}.
   */
  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("Service ticket for ");
    result.append(this.owner);
    result.append(" to use service ");
    result.append(this.service);
    return result.toString();
  }

  /**
   * Writes the byte-encoded binary representation of this ticket to the given output stream.
   * @param out The output stream.
   * @throws IOException Thrown if any I/O error occurs.
   */
  public abstract void writeEncoded(OutputStream out) throws IOException;
}
