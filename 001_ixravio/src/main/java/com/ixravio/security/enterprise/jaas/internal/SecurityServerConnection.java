package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

/**
 * Represents any method for interacting with a downstream Security process; the
 * class will be subclassed to provide for both stateless and resumable
 * connection pools.
 * 
 */
public abstract class SecurityServerConnection
{
    /**
     * Constructs a new connection.
     * 
     */
    SecurityServerConnection()
    {
    }

    /**
     * Invokes a remote method on the server. If a "resumable" connection is
     * being used, the connection may be associated with the request, and the
     * result of the request will be decoded but may be "partially returned"
     * until additional requests from other threads cause this request to be
     * re-invoked.
     * 
     * @param call the command to be executed
     * @return the result of the request, or {@code null} if "partial response"
     *         semantics are being used and no received data can be processed at
     *         this time
     * @throws AuthenticationException if an exception occurred during authentication
     */
    public abstract Object invoke(SecurityServerCall call) throws AuthenticationException;

    /**
     * Determines if this connection represents a stateful multiplexing of
     * requests over a single channel.
     * 
     * @return always <code>true</code> for "resumable" connections,
     *         <code>false</code> for "traditional" connections
     */
    public abstract boolean isStateful();
}
