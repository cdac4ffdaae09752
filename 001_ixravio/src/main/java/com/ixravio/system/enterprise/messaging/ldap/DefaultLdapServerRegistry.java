/*
 * Finds the LDAP servers for an enterprise domain. A name is first resolved to an
 * EnterpriseDomain, and that domain's LDAP resource is looked up in the ResourceRegistry by
 * canonical name. Each resolvable entry becomes an LdapServer. A failure at either lookup gives an
 * empty list rather than an exception.
 */
package com.ixravio.system.enterprise.messaging.ldap;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.internal.resource.Resource;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceEntry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Default {@link LdapServerRegistry} impl, valid if no explicit SPI is defined.
 */
class DefaultLdapServerRegistry extends LdapServerRegistry
{
    /**
     * The base class's domain overload calls this one with the simple name, but this class
     * overrides both, so this overload forwards to the domain one and no call loop arises.
     */
    @Override
    public Collection<LdapServer> getLdapServers(String domainName)
    {
        final EnterpriseDomain entDomain;
        try
        {
            entDomain = EnterpriseDomainResolver.getInstance().resolve(
                    domainName);
        }
        catch (EnterpriseDomainNotFoundException e)
        {
            return Collections.emptyList();
        }
        return getLdapServers(entDomain);
    }
    
    @Override
    public Collection<LdapServer> getLdapServers(EnterpriseDomain domain)
    {
        final ResourceRegistry registry = ResourceRegistry.getInstance();
        final Resource ldapResource;
        try
        {
            // Looked up by canonical name, whereas the base class's domain overload passes the
            // simple name.
            ldapResource = registry.getLDAP(domain.getCanonicalName());
        }
        catch (ResourceRegistryException rre)
        {
            return Collections.emptyList();
        }

        ArrayList<LdapServer> result = new ArrayList<LdapServer>();
        Iterator<ResourceEntry> it = ldapResource.iterator();
        while (it.hasNext())
        {
            ResourceEntry entry = it.next();
            final InetSocketAddress addr;
            try
            {
                addr = entry.toInetSocketAddress();
            }
            catch (UnknownHostException uhe)
            {
                // Unresolvable entries are skipped.
                continue;
            }
            result.add(new LdapServer(addr));
        }
        // Wrapped so callers can't change the list; it is empty when every entry failed to
        // resolve.
        return Collections.unmodifiableList(result);
    }
}
