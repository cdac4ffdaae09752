package com.ixravio.system.enterprise.security.messaging;

import com.ixravio.system.enterprise.messaging.SecurityToken;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

/**
 * Used to inflate service subjects from the appropriate source. The source is defined based on the
 * service security service provider interface (SPI) implementation found via service provider lookup.
 *
 */
public abstract class SrvSubjectInflator
{
	/**
	 * Creates an instance of service subject inflator for the service and domain specified.
	 * If no server subject is given, the subject of the current {@link AccessControlContext} is used.
	 * 
	 * @param serverSubject The server subject (optional)
	 * 
	 * @param service The service (required)
	 * 
	 * @param domain The domain (required)
	 * 
	 * @return Service subject inflator instance for the service and domain specified
	 * 
	 * @throws InvalidCredentialsException If no subject is given and the current context does not contain one
	 */
	public static SrvSubjectInflator getInstance(Subject serverSubject, String service, String domain) throws InvalidCredentialsException
	{
		// Both names are checked before throwing, so the message lists every missing argument,
		// e.g. "[service, domain]" when both are null.
		if ((service == null) || (domain == null))
		{
			List<String> list = new ArrayList<String>(2);
			
			if (service == null)
				list.add("service");
			
			if (domain == null)
				list.add("domain");
			
			throw new NullPointerException(list.toString());
		}
		
		if (serverSubject == null)
		{
			// The context is captured outside the privileged block; inside doPrivileged the
			// current context would be the privileged one.
			final AccessControlContext acc = AccessController.getContext();
			
			// Reading the subject from a context needs permission, so the lookup runs with this
			// class's own privileges.
			serverSubject = (Subject)AccessController.doPrivileged(
				new PrivilegedAction() {
					public Object run()
					{
						return Subject.getSubject(acc);
					}
				}
			);
			
			// This check covers only the subject taken from the context; a caller-supplied subject
			// skips it.
			if (serverSubject == null)
				throw new InvalidCredentialsException("Current AccessControlContext does not contain a Subject");        
		}	
		
		// May throw IllegalStateException when no security provider is available.
		return SrvSecuritySpi.getInstance().getInflator(serverSubject, service, domain);
	}
	
	/**
	 * Creates an instance of service subject inflator for the service and domain specified. The current 
	 * security {@link AccessControlContext} is expected to contain a service subject.  If the context does not 
	 * contain a subject an {@link InvalidCredentialsException} will be thrown.
	 * 
	 * @param service The service (required)
	 * 
	 * @param domain The domain (required)
	 * 
	 * @return Service subject inflator instance for the service and domain specified
	 * 
	 * @throws InvalidCredentialsException If an appropriate inflator for the service and domain specified cannot be constructed
	 * 
	 * @throws InvalidCredentialsException If no service subject could be found for the current security context
	 */
	public static SrvSubjectInflator getInstance(String service, String domain) throws InvalidCredentialsException
	{
		return getInstance(null, service, domain);
	}
	
	private final String service;
	private final String domain;
	
	/**
	 * Protected constructor
	 * 
	 * @param service The service (required)
	 * 
	 * @param domain The domain (required)
	 */
	protected SrvSubjectInflator(String service, String domain)
	{
		// Same validation as getInstance, because subclasses may be constructed directly.
		if ((service == null) || (domain == null))
		{
			List<String> list = new ArrayList<String>(2);
			
			if (service == null)
				list.add("service");
			
			if (domain == null)
				list.add("domain");
			
			throw new NullPointerException(list.toString());
		}		
		
		this.service = service;
		this.domain = domain;
	}
	
	/**
	 * Converts a security token into an appropriate service subject for the service and domain
	 * of this inflator.
	 * 
	 * @param token The security service token to inflate
	 * 
	 * @return A service subject for the token specified
	 * 
	 * @throws InvalidTokenException If the token specified does not represent a valid entry
	 */
	public abstract Subject inflateSubject(SecurityToken token) throws InvalidTokenException;
	
	/**
	 * Gets the service for the service subjects inflated by this instance of the inflator.
	 * 
	 * @return The service for the service subjects inflated by this instance of the inflator
	 */
	public final String getService()
	{
		return service;
	}
	
	/**
	 * Gets the domain for the service subjects inflated by this instance of the inflator.
	 * 
	 * @return The domain for the service subjects inflated by this instance of the inflator
	 */
	public final String getDomain()
	{
		return domain;
	}	
}
