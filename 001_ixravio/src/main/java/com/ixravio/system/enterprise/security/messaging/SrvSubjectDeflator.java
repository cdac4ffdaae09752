package com.ixravio.system.enterprise.security.messaging;

import com.ixravio.system.enterprise.messaging.SecurityToken;

import javax.security.auth.Subject;

/**
 * Used to deflate service accounts from the appropriate source. The source is defined based on the
 * service security service provider interface (SPI) implementation found via service provider lookup.
 *
 */
public abstract class SrvSubjectDeflator
{
	/**
	 * Throws IllegalStateException when no security provider could be constructed at class load.
	 */
	public static SrvSubjectDeflator getInstance()
	{
		return SrvSecuritySpi.getInstance().getDeflator();
	}
	
	/**
	 * Obtains the security token for the target service within the service subject.
	 * 
	 * @param serviceIdentity The service subject
	 * 
	 * @param service The service
	 * 
	 * @param domain The domain
	 * 
	 * @return The security token for the specified service within the service 
	 * 			subject specified
	 * 			
	 * @throws InvalidCredentialsException If no identity for the service subject 
	 * 			specified within the target service can be found
	 */
	public abstract SecurityToken extractSrvToken(Subject serviceIdentity, String service, String domain) throws InvalidCredentialsException;
	
	/**
	 * Obtains the security token for the target service, passing no service subject.
	 * 
	 * @param service The service
	 * 
	 * @param domain The domain
	 * 
	 * @return The security token for the specified service
	 * 			
	 * @throws InvalidCredentialsException If no identity for the target service can be found
	 */	
	public final SecurityToken extractSrvToken(String service, String domain) throws InvalidCredentialsException
	{
		// The null subject lets the provider choose the source of the service identity.
		return extractSrvToken(null, service, domain);
	}
}
