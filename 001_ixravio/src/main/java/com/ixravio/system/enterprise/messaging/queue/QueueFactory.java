/*
 * Declares how callers get JMS queues and a connection factory for a named service and exchange
 * pattern, create the physical queue behind a Queue, and back out a received bytes message. The
 * getQueue overloads pick the queue by role and take an optional session. The five-argument form
 * also lets the caller say whether the physical queue must exist.
 */
package com.ixravio.system.enterprise.messaging.queue;

import com.ixravio.system.enterprise.messaging.ExchangePattern;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

public interface QueueFactory {
    abstract QueueConnectionFactory getQueueConnectionFactory() throws JMSException;
    
    abstract Queue getRequestQueue(String serviceName, ExchangePattern pattern) throws JMSException;
    
    abstract Queue getReplyQueue(String serviceName, ExchangePattern pattern) throws JMSException;
    
    @Deprecated
    abstract Queue getReplyQueueFromDestination(String serviceName, ExchangePattern pattern)
        throws JMSException;
    
    abstract void createPhysicalQueue(Queue queue);
    
    abstract void backout(BytesMessage message, Queue inputQueue);
    
    Queue getQueue(String service, QueueRole queueRole, ExchangePattern pattern,
        QueueSession session) throws JMSException;
    
    Queue getQueue(String service, QueueRole QueueRole, ExchangePattern pattern,
        QueueSession session, boolean physicalQueueRequired) throws JMSException;
}
