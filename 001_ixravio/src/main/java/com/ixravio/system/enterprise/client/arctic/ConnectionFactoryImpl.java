/*
 * Creates connections to an enterprise domain resolved by name. Every public overload ends in
 * getConnectionInternal, which validates the domain name, resolves it through
 * EnterpriseDomainResolver and wraps the result in a new ConnectionImpl with the given subject.
 * Only getConnection(Subject, String) passes a subject; the others pass null.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.authentication.Principal;
import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.ConnectionFactory;
import com.ixravio.system.enterprise.client.DomainException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;

import javax.security.auth.Subject;

/**
 * Default implementation of <code>ConnectionFactory</code>.
 */
public class ConnectionFactoryImpl extends ConnectionFactory {

    @Override
    public Connection getConnection(String domain) throws DomainException {
        return getConnectionInternal((Subject) null, domain);
    }

    @Override
    public Connection getConnection(Subject subject, String domain) {

        // check for null subject
        if (subject == null)
        {
            throw new NullPointerException("subject is null");
        }

        return getConnectionInternal(subject, domain);
    }

    /**
     * The connection runs as the subject of the current access control context.
     */
    @Override
    public Connection getConnection(com.ixravio.system.enterprise.domain.Domain domain) throws DomainException {
        // A null domain throws NullPointerException here when getCanonicalName is called.
        return getConnectionInternal((Subject) null, domain.getCanonicalName());
    }

    /**
     * The user of the connection is the one the current subject holds for the domain.
     */
    @Override
    public Connection getConnection(String principal, com.ixravio.system.enterprise.domain.Domain domain)
            throws DomainException {
        // The principal string is not used; the call is the same as getConnection(domain).
        return getConnection(domain);
    }

    @Override
    public Connection getConnection(Principal principal) throws DomainException {
        // Goes through the two-argument overload, so only the principal's domain affects the
        // connection.
        return getConnection(principal.getName(), principal.getDomain());
    }

    private Connection getConnectionInternal(Subject subject, String domainName) throws DomainException {

        // A null name throws NullPointerException and "" throws IllegalArgumentException before
        // any lookup.
        if (domainName == null) {
            throw new NullPointerException("The domain value is null");
        }
        if (domainName.length() == 0) {
            throw new IllegalArgumentException("The domain value is an empty string");
        }

        try {
            EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve(domainName);
            return new ConnectionImpl(subject, domain);
        } catch (EnterpriseDomainNotFoundException e) {
            // The resolver's not-found exception is wrapped together with the domain name that was
            // asked for.
            throw new DomainNotFoundException(domainName, e);
        }
    }
}
