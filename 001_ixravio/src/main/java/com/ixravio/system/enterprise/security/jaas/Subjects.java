package com.ixravio.system.enterprise.security.jaas;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Utility helper class for accessing user Principal and credentials in JAAS
 * subjects.
 */
public class Subjects {
    /**
     * Static utility only; the constructor throws to block instantiation.
     */
    private Subjects() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get all DomainPrincipal instances from the specified Subject.
     *
     * @param subject the subject from which to get DomainPrincipals
     * @return an array of all DomainPrincipal instances associated with
     * subject; will not be null but may be empty
     */
    public static DomainPrincipal[] getDomainPrincipals(final Subject subject) {
        // The subject must not be null.
        final Set ps = subject.getPrincipals(DomainPrincipal.class);

        // Element order follows the subject's set iteration and is not defined here.
        return (DomainPrincipal[]) ps.toArray(new DomainPrincipal[ps.size()]);
    }

    /**
     * Get all EnterpriseUserPrincipal instances from the specified Subject.
     *
     * @param subject the subject from which to get EnterpriseUserPrincipals
     * @return an array of all EnterpriseUserPrincipal instances associated with
     * subject; will not be null but may be empty
     */
    public static EnterpriseUserPrincipal[] getEnterpriseUserPrincipals(final Subject subject) {
        final Set ps = subject.getPrincipals(EnterpriseUserPrincipal.class);

        return (EnterpriseUserPrincipal[]) ps.toArray(new EnterpriseUserPrincipal[ps.size()]);
    }

    /**
     * Find the DomainPrincipal with the given name.
     *
     * @param subject the subject from which the DomainPrincipal will be
     * retrieved
     * @param domain the NetBIOS or fully qualified domain name
     * @return the principal for the domain or null.
     * @throws IllegalStateException if more than one principal matches the domain
     */
    public static DomainPrincipal getDomainPrincipal(final Subject subject,
            final String domain) {
        if (domain == null) throw new NullPointerException();
        String simpleDomainName = null;
        //accept either unqualified netbios or qualified DNS domain name
        final int dotIndex = domain.indexOf('.');
        if (dotIndex > 0) {
            simpleDomainName = domain.substring(0, dotIndex);
        } else {
            simpleDomainName = domain;
        }

        final Set ps = subject.getPrincipals(DomainPrincipal.class);
        DomainPrincipal res = null;
        for (final Iterator i = ps.iterator(); i.hasNext();) {
            final DomainPrincipal p = (DomainPrincipal) i.next();
            // Compared ignoring case, matching DomainPrincipal.equals.
            if (simpleDomainName.equalsIgnoreCase(p.getDomain())) {
                // Scans the whole set so that ambiguity is reported instead of returning an
                // arbitrary match.
                if (res != null) {
                    throw new IllegalStateException("Multiple DomainPrincipal instances for domain \""
                            + simpleDomainName
                            + "\": ["
                            + res
                            + ',' + p + ']');
                }
                res = p;
            }
        }

        return res;
    }

    /**
     * Find the EnterpriseUserPrincipal for the given enterprise domain.
     *
     * @param subject the subject from which the principal will be retrieved
     * @param canonicalDomainName the canonical domain name; must not be null.
     * @return the EnterpriseUserPrincipal for the domain or null if there is no
     * such instance present in the subject.
     * @throws IllegalStateException if more than one principal matches the domain
     */
    public static EnterpriseUserPrincipal getEnterpriseUserPrincipal(
            final Subject subject, final String canonicalDomainName) {
        if (canonicalDomainName == null) {
            throw new NullPointerException(
                    "canonicalDomainName parameter must not be null.");
        }

        // The dot check matches EnterpriseUserPrincipal, whose domains are always qualified.
        if (canonicalDomainName.indexOf('.') == -1) {
            throw new IllegalArgumentException(
                    "canonicalDomainName must be qualified.");
        }

        final Set ps = subject.getPrincipals(EnterpriseUserPrincipal.class);
        EnterpriseUserPrincipal res = null;

        for (final Iterator i = ps.iterator(); i.hasNext();) {
            final EnterpriseUserPrincipal p = (EnterpriseUserPrincipal) i.next();

            // Stored domains are lower case already, and ignoring case here lets callers pass any
            // case.
            if (canonicalDomainName.equalsIgnoreCase(p.getCanonicalDomainName())) {
                if (res != null) {
                    throw new IllegalStateException("Multiple EnterpriseUserPrincipal instances for domain \""
                            + canonicalDomainName
                            + "\": ["
                            + res
                            + ','
                            + p
                            + ']');
                }
                res = p;
            }
        }

        return res;
    }

    /**
     * Reads public credentials only; private credentials are not searched.
     */
    public static EnterpriseDomainCredential[] getEnterpriseDomainCredentials(
            final Subject subject) {
        final Set ps = subject.getPublicCredentials(EnterpriseDomainCredential.class);

        return (EnterpriseDomainCredential[]) ps.toArray(new EnterpriseDomainCredential[ps.size()]);
    }

    public static EnterpriseDomainCredential getEnterpriseDomainCredential(
            final Subject subject, final String canonicalDomainName) {
        if (canonicalDomainName == null) {
            throw new NullPointerException(
                    "canonicalDomainName parameter must not be null.");
        }

        if (canonicalDomainName.indexOf('.') == -1) {
            throw new IllegalArgumentException(
                    "canonicalDomainName must be qualified.");
        }

        final Set ps = subject.getPublicCredentials(EnterpriseDomainCredential.class);
        EnterpriseDomainCredential res = null;

        for (final Iterator i = ps.iterator(); i.hasNext();) {
            final EnterpriseDomainCredential cred = (EnterpriseDomainCredential) i.next();

            // Credential domain names are not normalized by the builder, so case is ignored here.
            if (canonicalDomainName.equalsIgnoreCase(cred.getCanonicalDomainName())) {
                // Two credentials for the same domain are ambiguous and cause an exception instead
                // of picking one.
                if (res != null) {
                    throw new IllegalStateException("Multiple EnterpriseDomainCredential instances for domain \""
                            + canonicalDomainName
                            + "\": ["
                            + res
                            + ','
                            + cred
                            + ']');
                }
                res = cred;
            }
        }

        return res;
    }
}
