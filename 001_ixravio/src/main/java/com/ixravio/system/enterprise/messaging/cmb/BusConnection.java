package com.ixravio.system.enterprise.messaging.cmb;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;

/**
 * Bus Connection.
 * <p>
 * A connection is a channel for transmitting messages between a client and a
 * server.
 * 
 */
public interface BusConnection {

    /**
     * Obtain service name of the remote server.
     * 
     * @return the service name.
     */
    String getService();

    /**
     * Obtain domain name of the remote server.
     * 
     * @return the domain name.
     */
    @Deprecated
    String getDomain();

    /**
     * Transmit the message and wait for a reply.
     * 
     * @param message
     *            the message to be sent.
     * @return the reply message.
     * @throws TransportException
     *             if an error occured with the transport
     */
    Message transceive(Message message)
            throws TransportException;

    /**
     * Test if the connection is open.
     * <p>
     * An open connection is usable. A closed connection is not usable and
     * therefore must be dropped by its container.
     * 
     * @return true if the connection is open.
     */
    boolean isOpen();

    /**
     * Close the connection.
     * <p>
     * Release system resources associated with an open connection.
     */
    void close();
}
