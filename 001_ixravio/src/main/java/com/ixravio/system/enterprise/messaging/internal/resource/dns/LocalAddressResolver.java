/*
 * Gathers the local host address followed by every address of every network interface, loopback
 * included, for ReverseDnsResolver to look up. Duplicates are kept, so the local host address may
 * appear twice. Failing to get either the local host or the interface list aborts the whole
 * lookup.
 */
package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Extracts all IP addresses associated with the local machine.  These IP addresses
 * are then used to determine the domain name to which they resolve (reverse DNS lookup).
 *
 */
class LocalAddressResolver
        extends ReverseDnsResolver {

    @Override
    protected Iterator<InetAddress> getAddresses()
            throws ResourceRegistryException {
        List<InetAddress> localAddresses = new ArrayList<InetAddress>();

        Enumeration<NetworkInterface> interfaces = null;

        try {
            // Added first, so it is the first address the reverse lookup tries.
            localAddresses.add(InetAddress.getLocalHost());
        } catch (UnknownHostException uhe) {
            throw new UnableToResolveDomainException(uhe);
        }

        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            throw new UnableToResolveDomainException(e);
        }

        // getNetworkInterfaces can return null when no interfaces are found. In that case only the
        // local host address is used.
        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses
                        = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    localAddresses.add(addresses.nextElement());
                }
            }
        }

        if (localAddresses.size() == 0) {
            throw new UnableToResolveDomainException();
        }

        return localAddresses.iterator();
    }
}
