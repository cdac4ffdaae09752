/*
 * Obtains tickets from a primary-domain private credential, either to impersonate a qualified user
 * or to reach a qualified service; failures surface as AuthenticationException.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

public interface TicketFactory
{
	public DomainImpersonationTicket loadImpersonationTicket(PrimaryDomainPrivateCredential credential, QualifiedUser user) throws AuthenticationException;
	
	public DomainTicket loadServiceTicket(PrimaryDomainPrivateCredential credential, QualifiedService service) throws AuthenticationException;
}
