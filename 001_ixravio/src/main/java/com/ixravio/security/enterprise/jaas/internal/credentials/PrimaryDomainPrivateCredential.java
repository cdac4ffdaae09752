package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PrimaryDomainPrivateCredential extends DomainPrivateCredential
{
  /**
   * An access-ordered map that evicts its least recently used entry once it holds more than
   * {@code maxSize} entries.
   */
  private static class TicketMap<K, V> extends LinkedHashMap<K, V>
  {
    private static final long serialVersionUID = 1L;
    private final int maxSize;

    TicketMap(final int maxSize)
    {
      super(16, 0.75f, true);
      this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest)
    {
      return size() > this.maxSize;
    }
  }

  private final DomainTicketGrantingTicket tgt;
  private final TicketFactory ticketFactory;
  private final Map<QualifiedService, DomainTicket> tickets = new TicketMap<QualifiedService, DomainTicket>(32);
  private final Map<QualifiedUser, DomainImpersonationTicket> impersonationTickets = new TicketMap<QualifiedUser, DomainImpersonationTicket>(1024);
  private volatile boolean destroyed;
  private final UserCredentials userCredentials;

  public PrimaryDomainPrivateCredential(final DomainTicketGrantingTicket tgt, final UserCredentials userCreds, final TicketFactory ticketFactory)
  {
    if ((tgt == null) || (ticketFactory == null))
      throw new NullPointerException();

    this.tgt = tgt;
    this.userCredentials = (userCreds != null) ? userCreds : UserCredentials.EMPTY;
    this.ticketFactory = ticketFactory;
  }

  /**
   * Marks this {@code DomainPrivateCredential} as destroyed.
   * 
   * @see DomainPrivateCredential#destroy()
   */
  @Override
  public void destroy()
  {
    this.destroyed = true;
  }

  /**
   * Returns the {@code QualifiedUser} that owns the ticket-granting ticket.
   * 
   * @see DomainPrivateCredential#getEffectiveUser()
   */
  @Override
  public QualifiedUser getEffectiveUser()
  {
    return this.tgt.getOwner();
  }

  DomainImpersonationTicket getImpersonationTicketFor(final QualifiedUser user) throws AuthenticationException
  {
    DomainImpersonationTicket ticket = null;

    // Load the impersonation ticket from the map, if it exists
    synchronized (this.impersonationTickets)
    {
      ticket = this.impersonationTickets.get(user);
    }

    // If we still don't have one, generate a new ticket for the effective user (still authenticate as primary)
    if (ticket == null)
    {
      ticket = this.ticketFactory.loadImpersonationTicket(this, user);

      synchronized (this.impersonationTickets)
      {
        this.impersonationTickets.put(user, ticket);
      }
    }

    return ticket;
  }

  /**
   * Returns the {@code TicketFlags} that may be associated with this ticket.
   * 
   * <p>
   * This method returns the privileges associated with the {@code QualifiedUser}.
   * </p>
   * 
   * @see DomainPrivateCredential#getPrivileges()
   */
  @Override
  public TicketFlags getPrivileges()
  {
    return this.tgt.getFlags();
  }

  /**
   * Returns the {@code TicketFlags} that may be associated with this ticket.
   * 
   * <p>
   * This method returns the restrictions associated with the {@code QualifiedUser}.
   * </p>
   * 
   * @see DomainPrivateCredential#getRestrictions()
   */
  @Override
  public TicketFlags getRestrictions()
  {
    return this.tgt.getRestrictions();
  }

  /**
   * @see DomainPrivateCredential#getTicket(QualifiedService)
   */
  @Override
  public DomainTicket getTicket(final QualifiedService service) throws AuthenticationException
  {
    DomainTicket ticket = null;

    // Load the ticket from the map, if it exists
    synchronized (this.tickets)
    {
      ticket = this.tickets.get(service);
    }

    // If we still don't have one, generate a new one
    if (ticket == null)
    {
      ticket = this.ticketFactory.loadServiceTicket(this, service);

      synchronized (this.tickets)
      {
        this.tickets.put(service, ticket);
      }
    }

    return ticket;
  }

  /**
   * Returns the {@code DomainTicketGrantingTicket} of this credential.
   * 
   * @return The {@code DomainTicketGrantingTicket} of this credential.
   */
  public DomainTicketGrantingTicket getTicketGrantingTicket()
  {
    return this.tgt;
  }

  @Override
  public UserCredentials getUserCredentials()
  {
    return this.userCredentials;
  }

  /**
   * Creates an impersonation credential using this {@code PrimaryDomainPrivateCredential} as the primary credential.
   * 
   * <p>
   * This method uses the provided {@code DomainImpersonationTicket} to perform impersonation operations, and uses the
   * provided {@code UserCredentials} as the pre-loaded user credentials for the impersonated user (these credentials are
   * not automatically populated by the ticket itself).
   * </p>
   * 
   * @param ticket
   *            The {@code DomainImpersonationTicket} used to perform impersonation tasks.
   * @param userCreds
   *            The {@code UserCredentials} for the impersonated user (stored in the {@code ImpersonatedDomainPrivateCredential}).
   * @return The impersonated {@code ImpersonatedDomainPrivateCredential}.
   */
  public ImpersonatedDomainPrivateCredential impersonate(final DomainImpersonationTicket ticket, final UserCredentials userCreds)
  {
    return new ImpersonatedDomainPrivateCredential(this, ticket, userCreds, null, null);
  }

  /**
   * Creates an impersonation credential using this {@code PrimaryDomainPrivateCredential} as the primary credential.
   * 
   * <p>
   * This method uses the provided {@code DomainImpersonationTicket} to perform impersonation operations, and uses the
   * provided {@code UserCredentials} as the pre-loaded user credentials for the impersonated user (these credentials are
   * not automatically populated by the ticket itself).
   * </p>
   * 
   * @param ticket
   *            The {@code DomainImpersonationTicket} used to perform impersonation tasks.
   * @param userCreds
   *            The {@code UserCredentials} for the impersonated user (stored in the {@code ImpersonatedDomainPrivateCredential}).
   * @param privileges
   *            The {@code TicketFlags} representing the impersonated user's privileges.
   * @param restrictions
   *            The {@code TicketFlags} representing the impersonated user's restrictions.
   * @return The impersonated {@code ImpersonatedDomainPrivateCredential}.
   */
  public ImpersonatedDomainPrivateCredential impersonate(final DomainImpersonationTicket ticket, final UserCredentials userCreds, final TicketFlags privileges, final TicketFlags restrictions)
  {
    return new ImpersonatedDomainPrivateCredential(this, ticket, userCreds, privileges, restrictions);
  }

  /**
   * Creates an impersonation credential.
   * 
   * @param user
   *            The {@code QualifiedUser} to impersonate.
   * @param userCreds
   *            The {@code UserCredentials} for the impersonated user (stored in the {@code ImpersonatedDomainPrivateCredential}).
   * @return The {@code ImpersonatedDomainPrivateCredential} representing the target user.
   * @throws AuthenticationException
   *             Thrown if the user belongs to a different domain than this credential.
   */
  public ImpersonatedDomainPrivateCredential impersonate(final QualifiedUser user, final UserCredentials userCreds) throws AuthenticationException
  {
    // Cross-domain impersonation is not supported
    if (!user.getDomain().equals(getDomain()))
      throw new AuthenticationException("Cross-domain impersonation is not supported: primary=" + getDomain() + "; impersonated=" + user.getDomain());

    return new ImpersonatedDomainPrivateCredential(this, user, userCreds);
  }

  /**
   * Creates an impersonation credential.
   * 
   * @param user
   *            The {@code QualifiedUser} to impersonate.
   * @param userCreds
   *            The {@code UserCredentials} for the impersonated user (stored in the {@code ImpersonatedDomainPrivateCredential}).
   * @param privileges
   *            The {@code TicketFlags} representing the impersonated user's privileges.
   * @param restrictions
   *            The {@code TicketFlags} representing the impersonated user's restrictions.
   * @return The {@code ImpersonatedDomainPrivateCredential} representing the target user.
   * @throws AuthenticationException
   *             Thrown if the user belongs to a different domain than this credential.
   */
  public ImpersonatedDomainPrivateCredential impersonate(final QualifiedUser user, final UserCredentials userCreds, final TicketFlags privileges, final TicketFlags restrictions) throws AuthenticationException
  {
    // Cross-domain impersonation is not supported
    if (!user.getDomain().equals(getDomain()))
      throw new AuthenticationException("Cross-domain impersonation is not supported: primary=" + getDomain() + "; impersonated=" + user.getDomain());

    return new ImpersonatedDomainPrivateCredential(this, user, userCreds, privileges, restrictions);
  }

  /**
   * {@inheritDoc}
   * 
   * @see DomainPrivateCredential#isDestroyed()
   */
  @Override
  public boolean isDestroyed()
  {
    return this.destroyed;
  }

  /**
   * Returns the string form of the effective user.
   * 
   * @return The string form of the effective user.
   */
  @Override
  public String toString()
  {
    return getEffectiveUser().toString();
  }

}
