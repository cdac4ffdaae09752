/*
 * Obtains impersonation and service tickets for a client by sending prepared calls to the security
 * server through the shared connector. Each method first requires the caller's domain to equal the
 * target's domain, then picks a call, invokes it and casts the reply to the expected ticket type.
 */
package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnector;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFactory;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * <p>
 * A ticket factory implementation for the client, obtaining tickets through the security server.
 * </p>
 */
public class ClientTicketFactory implements TicketFactory {
	/**
	 * Only instance; the private constructor below stops any other from being created.
	 */
	public static final ClientTicketFactory INSTANCE = new ClientTicketFactory();

	private ClientTicketFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	public DomainImpersonationTicket loadImpersonationTicket(final PrimaryDomainPrivateCredential credentials, final QualifiedUser impersonated) throws AuthenticationException {
		// Cross-domain requests fail here, before any server call is prepared.
		if (!credentials.getDomain().equals(impersonated.getDomain())) {
			throw new AuthenticationException("Cross-domain ticketing not supported ; primary = " + credentials.getDomain() + "; impersonated = " + impersonated.getDomain());
		}

		final SecurityServerCall call;
		// An impersonated user with NHS authority gets the NHS-specific call; any other authority,
		// including null, since Authority.NHS.equals(null) is false, takes the generic call.
		if (Authority.NHS.equals(impersonated.getAuthority())) {
			call = NHSImpersonateCall.prepare(credentials, impersonated);
		} else {
			call = ImpersonateCall.prepare(credentials, impersonated);
		}
		// The cast expects the server reply for these calls to be an impersonation ticket; any
		// other type raises ClassCastException.
		return (DomainImpersonationTicket) SecurityServerConnector.getInstance().invoke(call);
	}

	/**
	 * {@inheritDoc}
	 */
	public DomainTicket loadServiceTicket(final PrimaryDomainPrivateCredential tgt, final QualifiedService service) throws AuthenticationException {
		if (!tgt.getDomain().equals(service.getDomain())) {
			throw new AuthenticationException("Cross-domain ticketing not supported ; tgt = " + tgt.getDomain() + "; service = " + service.getDomain());
		}

		// Same domain check and call pattern as impersonation, with a single call type for every
		// service.
		final RequestTicketCall call = RequestTicketCall.prepare(tgt, service);
		return (DomainTicket) SecurityServerConnector.getInstance().invoke(call);
	}
}
