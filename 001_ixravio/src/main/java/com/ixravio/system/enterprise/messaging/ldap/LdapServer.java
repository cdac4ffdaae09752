package com.ixravio.system.enterprise.messaging.ldap;

import java.net.InetSocketAddress;

/**
 * Information about a particular LDAP server.
 */
public final class LdapServer
{
    /**
     * The address for the particular LDAP server.
     */
    private final InetSocketAddress address;

    /**
     * Null is rejected here, so getAddress never returns null.
     */
    public LdapServer(InetSocketAddress address)
    {
        super();
        if (address == null)
            throw new NullPointerException("address");
        this.address = address;
    }

    public InetSocketAddress getAddress()
    {
        return address;
    }
}
