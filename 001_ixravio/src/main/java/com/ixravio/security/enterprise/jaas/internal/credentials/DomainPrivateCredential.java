package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.Subject;

/**
 * Represents Enterprise Domain Authentication credentials belonging to a user.
 */
public abstract class DomainPrivateCredential implements Destroyable {

    /**
     * Retrieves the first non-destroyed {@code DomainPrivateCredential} bound to the {@code Subject}
     * for the given domain, if any exists.
     *
     * @param subject The {@code Subject}.
     * @param domain The {@code EnterpriseDomain} the credential must belong to.
     * @return The {@code DomainPrivateCredential} bound to the {@code Subject}, or {@code null} if none is found.
     */
    public static DomainPrivateCredential fromSubject(Subject subject, EnterpriseDomain domain) {
        for (DomainPrivateCredential dpc : subject.getPrivateCredentials(DomainPrivateCredential.class)) {
            if (!dpc.isDestroyed() && domain.equals(dpc.getDomain()))
                return dpc;
        }

        return null;
    }

    /**
     * Constructs a {@code DomainPrivateCredential}.
     */
    DomainPrivateCredential() {
        // Intentionally blank
    }

    /**
     * Destroys (invalidates) this {@code DomainPrivateCredential}.
     * 
     * <p>Once the {@code DomainPrivateCredential} is destroyed, it may not be used any further.</p>
     * @throws DestroyFailedException Thrown if the credential cannot be destroyed.
     */
    @Override
    public abstract void destroy() throws DestroyFailedException;

    /**
     * Returns the {@code EnterpriseDomain} of the effective user of this {@code DomainPrivateCredential}.
     * @return The {@code EnterpriseDomain} of the effective user of this {@code DomainPrivateCredential}.
     */
    public final EnterpriseDomain getDomain() {
        return getEffectiveUser().getDomain();
    }

    /**
     * Returns the {@code QualifiedUser} to be represented by this {@code DomainPrivateCredential}. May be the primary user, or an impersonated user.
     * @return The {@code QualifiedUser} to be represented by this {@code DomainPrivateCredential}.
     */
    public abstract QualifiedUser getEffectiveUser();

    /**
     * @return The {@code TicketFlags} indicating the privileges of the effective user.
     */
    public abstract TicketFlags getPrivileges();

    /**
     * @return The {@code TicketFlags} indicating the restrictions of the effective user.
     */
    public abstract TicketFlags getRestrictions();

    /**
     * Fetches a ticket for the given service.
     * 
     * <p>This method retrieves a ticket for the {@link QualifiedService} requested by the caller.</p>
     * @param service The {@code QualifiedService} for which a {@code DomainTicket} is requested.
     * @return A {@code DomainTicket} for the given service.
     * @throws AuthenticationException Thrown if the ticket cannot be retrieved.
     * @see DomainTicket
     */
    public abstract DomainTicket getTicket(QualifiedService service) throws AuthenticationException;

    /**
     * Retrieves the non-ticket credentials associated with this domain.
     * 
     * @return The {@code UserCredentials}.
     */
    public abstract UserCredentials getUserCredentials();

    /**
     * Returns whether this {@code DomainPrivateCredential} has been destroyed.
     * @return {@code true} if this {@code DomainPrivateCredential} has been destroyed; {@code false} otherwise.
     */
    @Override
    public abstract boolean isDestroyed();
}
