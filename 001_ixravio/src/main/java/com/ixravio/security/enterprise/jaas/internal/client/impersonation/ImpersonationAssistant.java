package com.ixravio.security.enterprise.jaas.internal.client.impersonation;

import com.ixravio.security.enterprise.jaas.credentials.SecurityAttributes;
import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainCredentialsImpl;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.ImpersonatedDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.security.jaas.EnterpriseAttribute;
import com.ixravio.system.enterprise.security.jaas.EnterpriseDomainCredential;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * An assistant class, responsible for generating impersonation credentials.
 */
public class ImpersonationAssistant
{

  /**
   * Impersonate the user specified by {@code user} in the enterprise domain
   * specified by {@code domain}. The new user is impersonating in the
   * millennium authority.
   * 
   * @param user
   * the user to impersonate.
   * @param domain
   * the domain {@code user} is in.
   * @return a {@link DomainCredentials} instance.
   * @throws NoCredentialForDomainException if the caller's
   * {@link Subject} does not contain an {@link EnterpriseDomainCredential} for
   * {@code domain}
   * @throws NoPrivilegeForImpersonationOperationException if the
   * caller's {@link EnterpriseDomainCredential} for {@code domain} does not
   * have the {@code Impersonate} privilege.
   * @throws AlreadyImpersonatingException if the caller's
   * {@link DomainPrivateCredential} for {@code domain} is already
   * impersonating.
   * @throws InvalidCredentialForImpersonationException if the caller's
   * {@link DomainPrivateCredential} for the caller cannot be used for
   * impersonation. For some implementations of {@link DomainPrivateCredential}
   * impersonation is prohibited (for example, a non-primary
   * {@link DomainPrivateCredential}).
   * @throws AuthenticationException if impersonation otherwise fails.
   */
  public static DomainCredentials impersonate(String user, String domain)
      throws AuthenticationException
  {
    // Ordinary users are always qualified under the MILLENNIUM authority. The role profile code
    // form is used only for NHS users.
    EnterpriseDomain requestedDomain = SecurityAssistant.resolveDomain(domain);

    QualifiedUser qualifiedUser = new QualifiedUser(
        user,
        Authority.MILLENNIUM,
        requestedDomain);

    return doImpersonate(qualifiedUser, requestedDomain);
  }

  /**
   * Impersonate an NHS user specified by {@code uid} in the enterprise domain
   * specified by {@code domain}. The user is impersonating with the
   * {@code roleProfileCode} role profile code.
   * 
   * @param uid
   * the user ID of the NHS user to impersonate.
   * @param roleProfileCode
   * the role profile code to use.
   * @param domain
   * the domain the NHS user resides in.
   * @return a {@link DomainCredentials} instance.
   * @throws NoCredentialForDomainException if the caller's
   * {@link Subject} does not contain an {@link EnterpriseDomainCredential} for
   * {@code domain}
   * @throws NoPrivilegeForImpersonationOperationException if the
   * caller's {@link EnterpriseDomainCredential} for {@code domain} does not
   * have the {@code Impersonate} privilege.
   * @throws AlreadyImpersonatingException if the caller's
   * {@link DomainPrivateCredential} for {@code domain} is already
   * impersonating.
   * @throws InvalidCredentialForImpersonationException if the caller's
   * {@link DomainPrivateCredential} for the caller cannot be used for
   * impersonation. For some implementations of {@link DomainPrivateCredential}
   * impersonation is prohibited (for example, a non-primary
   * {@link DomainPrivateCredential}).
   * @throws AuthenticationException if impersonation otherwise fails.
   */
  public static DomainCredentials impersonateNhs(String uid, String roleProfileCode, String domain)
      throws AuthenticationException
  {
    EnterpriseDomain requestedDomain = SecurityAssistant.resolveDomain(domain);
    QualifiedUser qualifiedUser = new QualifiedUser(
        uid,
        Authority.NHS,
        requestedDomain,
        roleProfileCode);

    return doImpersonate(qualifiedUser, requestedDomain);
  }

  private static DomainCredentials doImpersonate(QualifiedUser qualifiedUser, EnterpriseDomain domain)
      throws AuthenticationException
  {
    // get the current access control context
    final AccessControlContext accessControlContext = AccessController.getContext();

    // get the caller's subject and its credential for the domain
    final Subject subject = Subject.getSubject(accessControlContext);
    if (subject == null)
    {
      throw new NoCredentialForDomainException("subject was null");
    }
    final DomainPrivateCredential domainPrivateCredential = DomainPrivateCredential.fromSubject(subject, domain);
    if (domainPrivateCredential == null)
    {
      throw new NoCredentialForDomainException("no DomainPrivateCredential found");
    }

    // The checks run in this order: already impersonating, then missing or unprivileged domain
    // credential, then a non-primary credential. When more than one problem exists, the first in
    // this order decides which exception the caller sees.
    verifyNotImpersonating(domainPrivateCredential);
    verifyCanImpersonate(extractEnterpriseDomainCredential(subject, domain));
    verifyIsPrimaryDomainPrivateCredential(domainPrivateCredential);

    final ImpersonatedDomainPrivateCredential impersonated;

    // This cast is safe only because the check just above rejected any non-primary credential.
    impersonated = ((PrimaryDomainPrivateCredential)domainPrivateCredential).impersonate(
        qualifiedUser,
        null);

    // The impersonated credential is loaded before it is wrapped, so load failures surface here as
    // AuthenticationException.
    impersonated.load();

    return DomainCredentialsImpl.create(impersonated);
  }

  private static void verifyIsPrimaryDomainPrivateCredential(DomainPrivateCredential domainPrivateCredential)
      throws AuthenticationException
  {
    if (!(domainPrivateCredential instanceof PrimaryDomainPrivateCredential))
    {
      throw new InvalidCredentialForImpersonationException();
    }
  }

  private static void verifyNotImpersonating(DomainPrivateCredential domainPrivateCredential)
      throws AuthenticationException
  {
    if (domainPrivateCredential instanceof ImpersonatedDomainPrivateCredential)
    {
      throw new AlreadyImpersonatingException();
    }
  }

  /**
   * Returns the first public credential whose canonical domain name equals the domain's name, or
   * null if there is none. A null result is turned into NoCredentialForDomainException by
   * verifyCanImpersonate.
   */
  private static EnterpriseDomainCredential extractEnterpriseDomainCredential(
      Subject subject,
      EnterpriseDomain domain)
  {

    // Find the user's credentials in domain
    Set<EnterpriseDomainCredential> credentials = subject.getPublicCredentials(EnterpriseDomainCredential.class);

    String canonicalDomainName = domain.getCanonicalName();
    EnterpriseDomainCredential proxyCredential = null;
    EnterpriseDomainCredential tempCredential = null;
    for (Iterator<EnterpriseDomainCredential> iterator = credentials.iterator(); iterator.hasNext();)
    {
      tempCredential = iterator.next();
      if (tempCredential.getCanonicalDomainName().equals(canonicalDomainName))
      {
        proxyCredential = tempCredential;
        break;
      }
    }
    return proxyCredential;
  }

  private static void verifyCanImpersonate(EnterpriseDomainCredential enterpriseDomainCredential)
      throws AuthenticationException
  {
    if (enterpriseDomainCredential == null)
    {
      throw new NoCredentialForDomainException();
    }

    Collection<EnterpriseAttribute> attributes = enterpriseDomainCredential.getAttributes(
        SecurityAttributes.NAMESPACE_PRIVILEGE,
        "Impersonate");
    // Exactly one Impersonate attribute is expected. An empty collection means the privilege is
    // absent.
    if (attributes.isEmpty())
    {
      throw new NoPrivilegeForImpersonationOperationException();
    }
    assert attributes.size() == 1;

    EnterpriseAttribute impersonationAttribute = attributes.iterator().next();
    // Only a value of "true", in any letter case, grants the privilege. A null or any other value
    // counts as false.
    boolean canImpersonate = Boolean.valueOf(impersonationAttribute.getValue());

    if (!canImpersonate)
    {
      throw new NoPrivilegeForImpersonationOperationException();
    }
  }

}
