package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.security.messaging.InvalidCredentialsException;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectDeflator;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Implementation of the {@link SrvSubjectDeflator} class to provide service tokens.
 */
public final class SrvSubjectDeflatorImpl extends SrvSubjectDeflator
{
  /**
   * {@link PrivilegedExceptionAction} implementation responsible for locating a subject instance (either the given
   * one or the one of the current access control context) and using it to retrieve the properly configured
   * {@link DomainPrivateCredential} instance necessary for generating service tokens.
   */
  private static class AcquireCredentialAction implements PrivilegedExceptionAction<Object>
  {
    /**
     * The domain whose private credential is looked up. It is never null.
     */
    private final EnterpriseDomain domain;
    
    private final Subject subject;
    
    private final AccessControlContext context;
    
    /**
     * If a subject is given, the context is not captured. If no subject is given, the caller's
     * context is captured here, before doPrivileged runs, so that the subject found later belongs
     * to the caller and not to the privileged frame.
     */
    AcquireCredentialAction(Subject subject, EnterpriseDomain domain)
    {
      assert (domain != null);
      this.domain = domain;
      if (subject != null)
      {
        this.subject = subject;
        context = null;
      }
      else
      {
        this.subject = null;
        context = AccessController.getContext();
      }
    }
    
    @Override
    public Object run()
        throws InvalidCredentialsException
    {
      // Exactly one of subject and context is non-null, as set by the constructor.
      Subject s = (subject != null) ? subject : Subject.getSubject(context);
      if (s == null)
      {
        throw new InvalidCredentialsException("Current AccessControlContext does not contain a Subject");
      }
      DomainPrivateCredential cred = DomainPrivateCredential.fromSubject(s, domain);
      if (cred == null)
      {
        throw new InvalidCredentialsException("Subject does not contain credentials for " + 
                                              domain.getCanonicalName());
      }
      return cred;
    }
  }
  
  /**
   * Extract a credential from the given subject, or from the subject assigned to the JAAS context if none is given.
   * 
   * @param subject
   * the subject to search, or {@code null} to use the subject of the current access control context.
   * @param domain
   * The domain for which we are generating a service token.
   * 
   * @return the {@link DomainPrivateCredential} instance which will be associated with the token.
   * 
   * @throws InvalidCredentialsException
   * if we could not locate a matching credential associated with the subject.
   */
  private static DomainPrivateCredential extractCredentialFromSubject(Subject subject, EnterpriseDomain domain)
      throws InvalidCredentialsException
  {
    assert (domain != null);
    AcquireCredentialAction credentialAcquirer = new AcquireCredentialAction(subject, domain);
    try
    {
      // The lookup runs privileged so that reading the subject and its private credentials relies
      // on this code's permissions rather than the caller's.
      return (DomainPrivateCredential)AccessController.doPrivileged(credentialAcquirer);
    }
    catch (PrivilegedActionException e)
    {
      Throwable cause = e.getCause();
      // run declares only InvalidCredentialsException, so that is the only checked cause expected
      // here.
      assert (cause instanceof InvalidCredentialsException) : cause;
      throw (InvalidCredentialsException)cause;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public SecurityToken extractSrvToken(Subject subject, String service, String domain)
      throws InvalidCredentialsException
  {
    // The message uses string concatenation, so whichever of service or domain is null appears as
    // "null".
    if ((service == null) || (domain == null))
    {
      throw new NullPointerException(service + "@" + domain);
    }
    
    // Locate domain from name -- required to locate the credential
    EnterpriseDomain enterpriseDomain;
    try
    {
      // An unresolvable domain name is reported as a credential failure, so callers only ever see
      // InvalidCredentialsException.
      enterpriseDomain = 
        EnterpriseDomainResolver.getInstance().resolve(domain);
    }
    catch (EnterpriseDomainNotFoundException e)
    {
      throw new InvalidCredentialsException("Unable to create token for an unresolvable domain: \""+domain+"\".", e);
    }

    // Locate credential -- required by Authenticator.createToken(...)
    DomainPrivateCredential credential = extractCredentialFromSubject(subject, enterpriseDomain);
    
    // Locate ticket -- required by Authenticator.createToken(...)
    QualifiedService qs = new QualifiedService(service, enterpriseDomain);
    try
    {
      // Any AuthenticationException from getting the ticket or building the token is wrapped the
      // same way.
      DomainTicket ticket = credential.getTicket(qs);
      return Authenticator.createToken(ticket, credential);
    }
    catch (AuthenticationException e)
    {
      throw new InvalidCredentialsException("Unable to aquire ticket for " + qs, e);
    }
  }

}
