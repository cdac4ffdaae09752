/*
 * Builds MQ client connection factories for a queue manager reached over the network. The
 * constructor resolves the server's IP address and port once. getQueueConnectionFactory and
 * setupMQConfiguration then reuse those fields, with the inherited queue manager name, to
 * configure a client-transport connection on the shared channel.
 */
package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;

/**
 * Factory for creating Websphere MQ factories with REMOTE network availability
 */
final class RemoteQueueFactory extends AbstractQueueFactory
{
    private static final Tracer TRACER = TracerManager.getManager().getTracer(RemoteQueueFactory.class);

    private final String ipAddress;
    private final int port;

    RemoteQueueFactory(final EnterpriseDomain domain, final InetSocketAddress serverAddress)
    {
        super(domain, serverAddress.getHostName());
        // For an unresolved address, getAddress() returns null and the next lines fail with
        // NullPointerException, so callers must pass a resolved address.
        assert !serverAddress.isUnresolved();

        port = serverAddress.getPort();
        // The numeric address is stored and later used as the connection host, so building
        // factories needs no further name lookup.
        ipAddress = serverAddress.getAddress().getHostAddress();
        TRACER.trace("Creating remote queue factory for {0} at {1}", queueManagerName, serverAddress);
    }

    @Override
    public QueueConnectionFactory getQueueConnectionFactory()
        throws JMSException
    {
        MQQueueConnectionFactory qcf = new MQQueueConnectionFactory();
        qcf.setTransportType(1);    // client
        qcf.setHostName(ipAddress);
        qcf.setPort(port);
        qcf.setQueueManager(queueManagerName);
        // Each call returns a new factory with pooling turned off.
        qcf.setUseConnectionPooling(false);
        return qcf;
    }

    @Override
    public String toString()
    {
        return "Remote; Domain: " + domain + "; Node: " + nodeName + "; Address: " + ipAddress + ":" + port;
    }

    @Override
    void setupMQConfiguration(final Hashtable<String, Object> config)
    {
        config.put("channel", WebsphereMQAssistant.MQ_CHANNEL_NAME);
        config.put("hostname", ipAddress);
        config.put("port", Integer.valueOf(port));
        config.put("transport", "MQSeries Client");
    }
}
