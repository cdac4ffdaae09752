package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * A representation of a single request that can be sent to a security server.
 * Having a call represented as a {@code SecurityServerCall} does not
 * necessarily imply that a connection with the security server has been
 * established; successive transport-level requests may be multiplexed through
 * a new or existing stateful or stateless connections.
 * </p>
 * 
 */
public abstract class SecurityServerCall
{
    public static final class Service
    {
        /**
         * Used to refer to the security daemon managing standard authentication
         * requests from Java clients.
         * 
         */
        static final Service AUTHENTICATION = new Service(SecurityAssistant.AUTHENTICATION_SERVICE);

        /**
         * Used to refer to the security daemon managing NHS-specific
         * authentication and authorization requests.
         * 
         */
        static final Service AUTHENTICATION_NHS = new Service(SecurityAssistant.AUTHENTICATION_SERVICE_NHS);

        /**
         * The target service name.
         * 
         */
        private final String name;

        /**
         * Constructs a new service that carries the given name.
         * 
         * @param name the service name
         */
        private Service(String name)
        {
            this.name = name;
        }

        /**
         * Returns the name of the target service.
         * 
         * @return the service name
         */
        String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    protected static final Service SERVICE_AUTHENTICATION = Service.AUTHENTICATION;
    protected static final Service SERVICE_AUTHENTICATION_NHS = Service.AUTHENTICATION_NHS;

    private final long messageType;
    private final EnterpriseDomain domain;
    private final Endpoint endpoint;

    protected SecurityServerCall(Service service, EnterpriseDomain domain, long messageType)
    {
        this.endpoint = new Endpoint(service.getName(), domain, ExchangePattern.RR);
        this.messageType = messageType;
        this.domain = domain;
    }

    /**
     * Decodes a reply from the server to this service. It will be passed a
     * fully-buffered {@link InputStream}; stream segmentation is handled before
     * this method is called.
     * 
     * @param code the reply code indicating how the remote service interpreted
     *            the call
     * @param in the input stream containing the value to be decoded
     * @param connection the connection over which the reply was received
     * @return the decoded result object
     * @throws IOException in case a low-level I/O error occurs during reading
     * @throws AuthenticationException in case an exceptional event occurs on
     *             the server or a contract violation occurs during
     *             communication
     */
    protected abstract Object decodeReply(long code, InputStream in, SecurityServerConnection connection)
        throws IOException, AuthenticationException;

    /**
     * Writes the request of this call to the given stream.
     * 
     * @param out the stream receiving the encoded request
     * @throws IOException in case a low-level I/O error occurs during writing
     */
    protected abstract void encodeRequest(OutputStream out) throws IOException;

    /**
     * Returns the domain to which this call should submitted.
     * 
     * @return the enterprise domain associated with this call, possibly
     *         {@code null}
     */
    public final EnterpriseDomain getDomain()
    {
        return domain;
    }

    final Endpoint getEndpoint()
    {
        return endpoint;
    }

    /**
     * Returns the message type for this security server call.
     * 
     * @return the message type identifier
     */
    public final long getMessageType()
    {
        return messageType;
    }

    /**
     * Returns the name of the target service for this server call.
     * 
     * @return the service name
     */
    public final String getServiceName()
    {
        return endpoint.getService();
    }
}
