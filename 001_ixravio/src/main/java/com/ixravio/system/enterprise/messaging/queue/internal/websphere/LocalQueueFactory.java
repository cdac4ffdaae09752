package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;

/**
 * Factory for creating Websphere MQ factories with LOCAL network availability
 */
final class LocalQueueFactory extends AbstractQueueFactory
{
    /**
     * Create a factory for queues available LOCALLY on the domain/node supplied
     * @param domain Domain
     * @param nodeName Node name
     */
    LocalQueueFactory(final EnterpriseDomain domain, final String nodeName)
    {
        super(domain, nodeName);
    }

    @Override
    public QueueConnectionFactory getQueueConnectionFactory()
        throws JMSException
    {
        // Pooling is switched on and then off before the factory is returned; the false set last
        // is the value that holds.
        final MQQueueConnectionFactory qcf = new MQQueueConnectionFactory();
        qcf.setUseConnectionPooling(true);
        // Transport type 0 is bindings mode, a direct connection to a queue manager on this host
        // with no host or port.
        qcf.setTransportType(0);    // bindings
        qcf.setQueueManager(queueManagerName);
        qcf.setUseConnectionPooling(false);
        return qcf;
    }

    @Override
    void setupMQConfiguration(final Hashtable<String, Object> config)
    {
        config.put("channel", WebsphereMQAssistant.MQ_CHANNEL_NAME);
        // These keys must agree with the bindings transport chosen in getQueueConnectionFactory.
        config.put("transport", "MQSeries Bindings");
    }

    @Override
    public String toString()
    {
        return "Local; Domain: " + domain + "; Node: " + nodeName;
    }
}
