/*
 * Collects the names the local machine may go by. It takes the short lowercase names of every
 * address on the interface that holds the local host address, then adds the JVM's host and
 * canonical names in full and short form. Lookup failures are rethrown as
 * QueueFactoryResolverException with the domain appended.
 */
package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.queue.QueueFactoryResolverException;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

class Util
{
    private static final Tracer TRACER = TracerManager.getManager().getTracer(Util.class);

    public static Set<String> getLocalHostNames(final EnterpriseDomain domain)
            throws QueueFactoryResolverException
    {
        // LinkedHashSet keeps interface names first, in discovery order, and drops duplicates such
        // as a host name and a canonical name with the same short form.
        final Set<String> localHosts = new LinkedHashSet<String>();
        try
        {
		    final InetAddress localHost = InetAddress.getLocalHost();
		    final NetworkInterface netInterface = NetworkInterface.getByInetAddress(localHost);
		    // getByInetAddress returns null when no interface carries that address, and then only
		    // the JVM names below are added.
		    if (netInterface != null)
		    {
    		    final Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
		        while (addresses.hasMoreElements())
		        {
		            final InetAddress addr = addresses.nextElement();
		            String hostName = addr.getHostName();
		            String ipAddress = addr.getHostAddress();
		            if (hostName.equals(ipAddress))
		            {
		                // Reverse lookup gave no name, so getHostName returned the literal
		                // address; this only traces, and the address is still added.
		                TRACER.trace("Host name is raw IP address; domain={0}, ip={1}", domain, ipAddress);
		            }
		            final int period = hostName.indexOf('.');
		            if (period >= 0)
		            {
		                hostName = hostName.substring(0, period);
		            }
		            localHosts.add(getSimpleName(hostName));
		        }
		    }

	        // and add some names we might get from the JVM as well
	        Collections.addAll(localHosts, new String[] {
                localHost.getHostName(), getSimpleName(localHost.getHostName()),
                localHost.getCanonicalHostName(), getSimpleName(localHost.getCanonicalHostName())
	        });
	        return localHosts;
        }
        catch (final UnknownHostException e)
        {
            throw new QueueFactoryResolverException(e + "; domain=" + domain, e);
        }
        catch (final SocketException e)
        {
            throw new QueueFactoryResolverException(e + "; domain=" + domain, e);
        }
    }

    /** @return Host name without any domain name or case */
    private static String getSimpleName(final String hostName)
    {
        // Example: Node7.Corp.Example yields node7, while a name with no period is only
        // lowercased.
        int period = hostName.indexOf('.');
        String result;
        if (period >= 0)
        {
            result = hostName.substring(0, period);
        }
        else
        {
            result = hostName;
        }
        return result.toLowerCase(Locale.US);
    }
}
