package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

public final class ImpersonatedDomainPrivateCredential extends DomainPrivateCredential {
    private final PrimaryDomainPrivateCredential primary;
    private final QualifiedUser impersonatedUser;
    private final DomainImpersonationTicket[] impersonationTicket = new DomainImpersonationTicket[1];
    private volatile boolean destroyed;
    private UserCredentials userCredentials;
    private TicketFlags privileges = TicketFlags.EMPTY;
    private TicketFlags restrictions = TicketFlags.EMPTY;

    /**
     * Constructs an {@code ImpersonatedDomainPrivateCredential} with the specified impersonation 
     * ticket.
     * 
     * @param primary
     *            The {@code PrimaryDomainPrivateCredential} to use as the primary credential for
     *            impersonation.
     * @param impersonationTicket
     *            The {@code DomainImpersonationTicket}.
     * @param impersonatedUserCredentials
     *            The {@code UserCredentials} of the impersonated user.
     */
    ImpersonatedDomainPrivateCredential(final PrimaryDomainPrivateCredential primary,
            final DomainImpersonationTicket impersonationTicket, final UserCredentials impersonatedUserCredentials) {
        this (primary, impersonationTicket, impersonatedUserCredentials, TicketFlags.EMPTY, TicketFlags.EMPTY);
    }

    /**
     * Constructs an {@code ImpersonatedDomainPrivateCredential} with the specified impersonation 
     * ticket.
     * 
     * @param primary
     *            The {@code PrimaryDomainPrivateCredential} to use as the primary credential for
     *            impersonation.
     * @param impersonationTicket
     *            The {@code DomainImpersonationTicket}.
     * @param impersonatedUserCredentials
     *            The {@code UserCredentials} of the impersonated user.
     * @param privileges
     *            The {@code TicketFlags} representing the impersonated user's privileges.
     * @param restrictions
     *            The {@code TicketFlags} representing the impersonated user's restrictions.
     */
    ImpersonatedDomainPrivateCredential(final PrimaryDomainPrivateCredential primary,
            final DomainImpersonationTicket impersonationTicket, final UserCredentials impersonatedUserCredentials, final TicketFlags privileges, final TicketFlags restrictions) {
        if ((primary == null) || (impersonationTicket == null))
            throw new NullPointerException();

        this.primary = primary;
        this.impersonatedUser = impersonationTicket.getImpersonatedUser();
        this.userCredentials = (impersonatedUserCredentials != null) ? impersonatedUserCredentials : UserCredentials.EMPTY;
        this.privileges = privileges;
        this.restrictions = restrictions;
        synchronized (impersonationTicket) {
            this.impersonationTicket[0] = impersonationTicket;
        }
    }

    /**
     * Constructs an {@code ImpersonatedDomainPrivateCredential} with the specified primary
     * credentials and impersonated username.
     * 
     * @param primary
     *            The {@code PrimaryDomainPrivateCredential} to use as the primary credential for
     *            impersonation.
     * @param impersonatedUser
     *            The {@code QualifiedUser} to impersonate.
     * @param impersonatedUserCredentials
     *            The {@code UserCredentials} of the impersonated user.
     */
    ImpersonatedDomainPrivateCredential(final PrimaryDomainPrivateCredential primary, final QualifiedUser impersonatedUser, final UserCredentials impersonatedUserCredentials) {
        this(primary, impersonatedUser, impersonatedUserCredentials, TicketFlags.EMPTY, TicketFlags.EMPTY);
    }

    /**
     * Constructs an {@code ImpersonatedDomainPrivateCredential} with the specified primary
     * credentials and impersonated username.
     * 
     * @param primary
     *            The {@code PrimaryDomainPrivateCredential} to use as the primary credential for
     *            impersonation.
     * @param impersonatedUser
     *            The {@code QualifiedUser} to impersonate.
     * @param impersonatedUserCredentials
     *            The {@code UserCredentials} of the impersonated user.
     * @param privileges
     *            The {@code TicketFlags} representing the impersonated user's privileges.
     * @param restrictions
     *            The {@code TicketFlags} representing the impersonated user's restrictions.
     */
    ImpersonatedDomainPrivateCredential(final PrimaryDomainPrivateCredential primary, final QualifiedUser impersonatedUser, final UserCredentials impersonatedUserCredentials, final TicketFlags privileges, final TicketFlags restrictions) {
        if ((primary == null) || (impersonatedUser == null))
            throw new NullPointerException();

        this.primary = primary;
        this.impersonatedUser = impersonatedUser;
        this.userCredentials = (impersonatedUserCredentials != null) ? impersonatedUserCredentials : UserCredentials.EMPTY;
        this.privileges = privileges;
        this.restrictions = restrictions;
    }

    /**
     * Destroys (invalidates) this {@code ImpersonatedDomainPrivateCredential}.
     * 
     * <p>
     * Note that this does not modify, or otherwise affect the primary user's credentials represented
     * by the {@code PrimaryDomainPrivateCredential} instance.
     * </p>
     * 
     * @see DomainPrivateCredential#destroy()
     */
    @Override
    public void destroy() {
        this.destroyed = true;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Specifically, this method returns the impersonated {@code QualifiedUser}.
     * </p>
     * 
     * @see DomainPrivateCredential#getEffectiveUser()
     */
    @Override
    public QualifiedUser getEffectiveUser() {
        return this.impersonatedUser;
    }

    /**
     * Returns the {@code DomainImpersonationTicket} for this credential.
     * 
     * @return The {@code DomainImpersonationTicket} for this credential.
     * @throws AuthenticationException
     *             Thrown if the ticket cannot be retrieved.
     */
    public DomainImpersonationTicket getImpersonationTicket() throws AuthenticationException {
        synchronized (impersonationTicket) {
            load();

            return impersonationTicket[0];
        }
    }

    /**
     * Ensures that the impersonation ticket and user credentials for the impersonated user have been loaded.
     * 
     * @throws AuthenticationException
     *             Thrown if the ticket cannot be retrieved.
     */
    public void load() throws AuthenticationException {
        synchronized (this.impersonationTicket) {
            // Check if it's already loaded into memory
            if (this.impersonationTicket[0] != null)
                return;

            // Not loaded into memory? Load it.
            this.impersonationTicket[0] = this.primary.getImpersonationTicketFor(this.impersonatedUser);
            if (this.userCredentials.isEmpty()) {
                this.userCredentials = this.impersonationTicket[0].getUserCredentials();
            }
        }
    }

    /**
     * Returns the {@code PrimaryDomainPrivateCredential} for this {@code ImpersonatedDomainPrivateCredential}.
     * 
     * @return The {@code PrimaryDomainPrivateCredential} for this {@code ImpersonatedDomainPrivateCredential}.
     */
    public PrimaryDomainPrivateCredential getPrimaryCredential() {
        return this.primary;
    }

    /**
     * {@inheritDoc}
     * @see DomainPrivateCredential#getPrivileges()
     */
    @Override
    public TicketFlags getPrivileges() {
        return this.privileges;
    }

    @Override
    public TicketFlags getRestrictions() {
        return this.restrictions;
    }

    /**
     * {@inheritDoc}
     * 
     * @see DomainPrivateCredential#getTicket(QualifiedService)
     */
    @Override
    public DomainTicket getTicket(final QualifiedService service) throws AuthenticationException {
        return this.primary.getTicket(service);
    }

    @Override
    public UserCredentials getUserCredentials() {
        return this.userCredentials;
    }

    /**
     * {@inheritDoc}
     * 
     * @see DomainPrivateCredential#isDestroyed()
     */
    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("Impersonation of ").append(getEffectiveUser());
        buf.append(" by ").append(this.primary.getEffectiveUser());
        return buf.toString();
    }
}
