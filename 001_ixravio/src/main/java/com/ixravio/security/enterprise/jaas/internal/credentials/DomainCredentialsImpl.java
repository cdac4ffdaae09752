/*
 * Turns one DomainPrivateCredential into the JAAS objects that stand for its effective user, then
 * adds them to a Subject or removes them from it. The constructor builds all of them once: a
 * legacy DomainPrincipal from the user name and the simple domain name, a domain principal, a
 * "user@canonical" user principal, and an EnterpriseDomainCredential. That credential's attributes
 * come from the user attributes plus named privilege and restriction flags. commitToSubject and
 * removeFromSubject work on these same instances, and removal matches by identity.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.credentials.SecurityAttributes;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.security.jaas.DomainPrincipal;
import com.ixravio.system.enterprise.security.jaas.EnterpriseDomainCredential;
import com.ixravio.system.enterprise.security.jaas.EnterpriseDomainPrincipal;
import com.ixravio.system.enterprise.security.jaas.EnterpriseUserPrincipal;

import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;

public class DomainCredentialsImpl extends DomainCredentials {
    public static DomainCredentialsImpl create(final DomainPrivateCredential dpc) {
        return new DomainCredentialsImpl(dpc);
    }

    /**
     * Each user attribute is copied under its own namespace and name. Each named flag index i is
     * then added as the string form of get(i) on the privilege or restriction flags. A null flags
     * object adds none of its flags.
     */
    private static EnterpriseDomainCredential toEnterpriseDomainCredential(EnterpriseDomain domain,
            UserCredentials userCreds, TicketFlags privileges, TicketFlags restrictions) {
        EnterpriseDomainCredential.Builder edcBuilder =
                new EnterpriseDomainCredential.Builder(domain.getCanonicalName());
        // Every attribute element is cast to UserAttribute, so an element of any other type throws
        // ClassCastException.
        if (userCreds.getAttributesSize() > 0) {
            for (Object element : userCreds.getAttributes()) {
                UserAttribute ua = (UserAttribute) element;
                UserAttributeName uan = ua.getAttributeName();
                edcBuilder.add(uan.getNameSpace(), uan.getName(), ua.getValue());
            }
        }

        if (privileges != null) {
            for (int i = 0; i < privilegeArray.length; ++i) {
                String privName = privilegeArray[i];
                if (privName != null) {
                    edcBuilder.add(SecurityAttributes.NAMESPACE_PRIVILEGE, privName, String
                            .valueOf(privileges.get(i)));
                }
            }
        }

        if (restrictions != null) {
            for (int i = 0; i < restrictionArray.length; ++i) {
                String restrictName = restrictionArray[i];
                if (restrictName != null) {
                    edcBuilder.add(SecurityAttributes.NAMESPACE_RESTRICTION, restrictName, String
                            .valueOf(restrictions.get(i)));
                }
            }
        }

        return edcBuilder.build();
    }

    /**
     * An entry's position is the flag index passed to TicketFlags.get, and a null entry leaves
     * that index unexported. Index 7 of privileges is never added, while index 9 adds "Logical
     * Domain Administrator". Reordering these entries changes which flag each name reports.
     */
    static final String[] privilegeArray = new String[] { "Impersonate", "ManageServers",
        "ModifyServers", "QuerySecurity", "ManageAccounts", "ManageResources", "ManageRegistry",
        null, "ResetPassword", "Logical Domain Administrator" };
    static final String[] restrictionArray = new String[] { "PasswordLocked", "Disabled",
        "PasswordExpired", "NoLogFailDisUser", "NoPasswordExpire", null, "SystemAccount" };

    private final DomainPrivateCredential privateCredential;
    private final Principal legacyDomainPrincipal;
    private final EnterpriseDomainPrincipal enterpriseDomainPrincipal;
    private final EnterpriseDomainCredential enterpriseDomainCredential;
    private final EnterpriseUserPrincipal enterpriseUserPrincipal;

    private DomainCredentialsImpl(final DomainPrivateCredential privateCredential) {
        if (privateCredential == null)
            throw new NullPointerException("privateCredential");

        this.privateCredential = privateCredential;
        // getDomain comes from the effective user, so for an impersonation credential every
        // principal built here names the impersonated user, not the primary one.
        final String username = privateCredential.getEffectiveUser().getUserName();
        final EnterpriseDomain domain = privateCredential.getDomain();
        
        legacyDomainPrincipal = new DomainPrincipal(username, domain.getSimpleName());
        enterpriseDomainPrincipal = new EnterpriseDomainPrincipal(domain.getCanonicalName());
        enterpriseUserPrincipal = new EnterpriseUserPrincipal(username + "@" + domain.getCanonicalName());
        enterpriseDomainCredential =
                toEnterpriseDomainCredential(domain, privateCredential.getUserCredentials(),
                        privateCredential.getPrivileges(), privateCredential.getRestrictions());
    }

    @Override
    public void commitToSubject(final Subject subject) {
        // Only the private credential goes into the private set. The derived
        // EnterpriseDomainCredential goes into the public set. A read-only Subject throws
        // IllegalStateException on these adds.
        subject.getPrivateCredentials().add(this.privateCredential);
        subject.getPublicCredentials().add(this.enterpriseDomainCredential);
        
        final Set<Principal> principals = subject.getPrincipals();
        principals.add(this.enterpriseUserPrincipal);
        principals.add(this.enterpriseDomainPrincipal);
        principals.add(this.legacyDomainPrincipal);
    }

    @Override
    public void destroyCredentials() throws DestroyFailedException {
        // Only the private credential is destroyed. The principals and public credential stay on
        // any Subject until removeFromSubject is called.
        privateCredential.destroy();
    }

    @Override
    public EnterpriseUserPrincipal getEnterpriseUserPrincipal() {
        return this.enterpriseUserPrincipal;
    }

    DomainPrivateCredential getPrivateCredential() {
        return this.privateCredential;
    }

    @Override
    public void removeFromSubject(final Subject subject) {
        // Matching uses == rather than equals, so an equal object added by another instance stays
        // in place. The two credential loops stop at the first match. The principal loop keeps
        // going, because it has to remove all three principals.
        for (Iterator<?> iter = subject.getPrivateCredentials().iterator(); iter.hasNext();) {
            if (iter.next() == this.privateCredential) {
                iter.remove();
                break;
            }
        }

        for (Iterator<?> iter = subject.getPublicCredentials().iterator(); iter.hasNext();) {
            if (iter.next() == this.enterpriseDomainCredential) {
                iter.remove();
                break;
            }
        }

        for (Iterator<Principal> iter = subject.getPrincipals().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if ((p == this.enterpriseUserPrincipal) || (p == this.enterpriseDomainPrincipal) || (p == this.legacyDomainPrincipal)) {
                iter.remove();
            }
        }
    }

}
