/*
 * Formats DomainPrincipal instances as name@domain and passes any other principal to the base
 * builder.
 */
package com.ixravio.system.instrument.measurement.rtms4;

import com.ixravio.system.enterprise.security.jaas.DomainPrincipal;

import java.security.Principal;

/**
 * {@link PrincipalNameBuilder} that can handle {@link DomainPrincipal} types.
 *
 */
final class DomainPrincipalNameBuilder extends PrincipalNameBuilder {
    /**
     * Throws ClassNotFoundException when DomainPrincipal is unavailable, so SubjectUtil falls back
     * to the plain builder.
     */
    public DomainPrincipalNameBuilder() throws ClassNotFoundException {
        Class.forName("com.ixravio.system.enterprise.security.jaas.DomainPrincipal");
    }
    
    @Override
    String buildName(Principal p) {
        if (p instanceof DomainPrincipal) {
            DomainPrincipal dp = (DomainPrincipal)p;
            return dp.getName() + '@' + dp.getDomain();
        } else {
            return super.buildName(p);
        }
    }
}
