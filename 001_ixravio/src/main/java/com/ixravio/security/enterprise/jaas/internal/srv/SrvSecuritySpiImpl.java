/*
 * Supplies the server-side security SPI with a shared subject deflator and, for each request, an
 * inflator tied to a resolved domain. getInflator looks up the domain name through the resolver
 * singleton. A failed lookup becomes an InvalidCredentialsException that keeps the lookup
 * exception as its cause.
 */
package com.ixravio.security.enterprise.jaas.internal.srv;

import com.ixravio.security.enterprise.jaas.internal.client.SrvSubjectDeflatorImpl;
import com.ixravio.security.enterprise.jaas.internal.server.SrvSubjectInflatorImpl;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.security.messaging.InvalidCredentialsException;
import com.ixravio.system.enterprise.security.messaging.SrvSecuritySpi;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectDeflator;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectInflator;

import javax.security.auth.Subject;

/**
 * Internal implementation of the server-side security SPI.
 */
public class SrvSecuritySpiImpl extends SrvSecuritySpi {

    /**
     * Built once when the class loads and shared by all instances, so getDeflator returns this
     * same object every time.
     */
    private static final SrvSubjectDeflator DEFLATOR = new SrvSubjectDeflatorImpl();

    @Override
    protected SrvSubjectDeflator getDeflator() {
        return DEFLATOR;
    }

    @Override
    protected SrvSubjectInflator getInflator(Subject serverSubject, String service, String domain)
            throws InvalidCredentialsException {
        EnterpriseDomain enterpriseDomain;
        try {
            enterpriseDomain = EnterpriseDomainResolver.getInstance().resolve(domain);
        } catch (EnterpriseDomainNotFoundException e) {
            // An unresolvable domain is reported as a credentials failure so the method keeps the
            // single checked exception it declares; the message carries the raw domain string.
            throw new InvalidCredentialsException("Unable to get credentials for an unresolvable domain: " + domain, e);
        }
        return SrvSubjectInflatorImpl.create(serverSubject, service, enterpriseDomain);
    }
}
