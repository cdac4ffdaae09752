/*
 * Sends one request Message to the endpoint's service queue over a pooled JMS session and, unless
 * the exchange pattern is one-way, waits for the matching reply. The public invoke resolves the
 * domain, acquires a session from QueueSessionManager and always releases it afterwards. The
 * private invoke drives the work: it tries send up to NUM_ATTEMPTS times, refreshing the session
 * between tries, then tries recv up to NUM_ATTEMPTS times, invalidating the session on failures.
 * Both send and recv choose timeouts, delivery mode and correlation ID from the RequestSettings
 * that match the endpoint's exchange pattern.
 */
package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.jms.MessageAdaptor;
import com.ixravio.system.enterprise.messaging.queue.QueueFactory;
import com.ixravio.system.enterprise.messaging.queue.QueueRole;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;

final class QueueConnectorProxy extends ConnectorProxy {

    private static final Tracer TRACER = TracerManager.getManager().getTracer(QueueConnectorProxy.class);
    private static final Logger LOGGER = LoggerManager.getManager().getLogger(QueueConnectorProxy.class);
    /**
     * Compared in recv against the feedback property read as an unsigned value: a reply ends the
     * wait, a heartbeat keeps waiting, and an expiration throws.
     */
    private static final int FEEDBACK_REPLY = 0x0;
    private static final int FEEDBACK_HEARTBEAT = 0x00010000;
    private static final int FEEDBACK_EXPIRATION = 0x00000102;
    private static final int REQUEST_PRIORITY = 5;
    /**
     * Caps the send loop and, separately, the receive loop, so one invoke makes at most three send
     * and three receive tries.
     */
    private static final int NUM_ATTEMPTS = 3;

    /**
     * Immutable per-pattern request options: oneWay skips the reply queue and the wait; times are
     * in milliseconds; a non-null correlationId is stamped on every request.
     */
    private static class RequestSettings {
        final boolean oneWay;
        final long timeToLive;
        final long replyTimeOut;
        final int deliveryMode;
        final String correlationId;

        RequestSettings(boolean oneWay, long timeToLive, long replyTimeout, int deliveryMode, String correlationId) {
            this.oneWay = oneWay;
            this.timeToLive = timeToLive;
            this.replyTimeOut = replyTimeout;
            this.deliveryMode = deliveryMode;
            this.correlationId = correlationId;
        }
    }

    /**
     * RPC: the request lives up to 120000 ms and recv waits up to 120000 ms for each message.
     */
    private static final RequestSettings RPC_SETTINGS = new RequestSettings(false, 120000L, 120000L,
            DeliveryMode.NON_PERSISTENT, null);
    /**
     * RR: the request lives 20000 ms, recv waits 30000 ms, and every request carries the same
     * fixed correlation ID.
     */
    private static final RequestSettings RR_SETTINGS = new RequestSettings(false, 20000L, 30000L,
            DeliveryMode.NON_PERSISTENT, "ID:000000000500000000050000000000000000000000000000");
    /**
     * RDM: one-way and persistent; a time-to-live of 0 means the request never expires under JMS,
     * and the reply timeout goes unused because nothing is received.
     */
    private static final RequestSettings RDM_SETTINGS = new RequestSettings(true, 0L, 0L, DeliveryMode.PERSISTENT,
            null);

    private final QueueSessionManager queueSessionManager;

    /**
     * Read again by both send and recv, so each uses the endpoint's current exchange pattern; any
     * pattern other than RR or RPC falls through to the RDM settings.
     */
    private RequestSettings getRequestSettings() {
        Endpoint endpoint = getEndpoint();
        if (endpoint.getExchangePattern() == ExchangePattern.RR) {
            return RR_SETTINGS;
        } else if (endpoint.getExchangePattern() == ExchangePattern.RPC) {
            return RPC_SETTINGS;
        }
        assert endpoint.getExchangePattern() == ExchangePattern.RDM;
        return RDM_SETTINGS;
    }

    /**
     * Creates a new <tt>QueueConnectorProxy</tt>.
     * 
     * @param queueSessionManager
     * @param endpoint
     */
    QueueConnectorProxy(QueueSessionManager queueSessionManager, Endpoint endpoint) {
        super(endpoint);
        assert queueSessionManager != null;
        this.queueSessionManager = queueSessionManager;
    }

    Message invoke(Message req) throws TransportException {
        return invoke(req, true);
    }

    @Override
    Message invoke(Message req, boolean managed) throws TransportException {
        // Resolver and transport failures become TransportException for this endpoint; the session
        // is released in finally whether or not a reply arrived.
        try {
            EnterpriseDomain domain = EnterpriseDomainResolver.getInstance().resolve(getEndpoint().getDomain());
            QueueSessionManager.ManagedSession session = queueSessionManager.acquire(domain);
            try {
                Message reply = invoke(req, session);
                if (reply == null) {
                    return null;
                }
                // A one-way send yields null; otherwise the reply is paired with the connection of
                // the session it came from.
                return new MessageConnectionDecorator(reply, session.getConnection());
            } finally {
                session.release();
            }
        } catch (QueueTransportUnavailableException e) {
            throw new TransportException(getEndpoint(), e);
        } catch (EnterpriseDomainNotFoundException e) {
            throw new TransportException(getEndpoint(), e);
        }
    }

    /**
     * For example, if every send fails: try 0 calls invalidate(false), try 1 refreshes and calls
     * invalidate(true), try 2 refreshes and calls invalidate(false); then the last JMSException is
     * reported.
     */
    private Message invoke(Message req, QueueSessionManager.ManagedSession session) throws TransportException,
            QueueTransportUnavailableException {
        // send the message to the destination queue
        JMSException sendError = null;
        MessageContext ctx = null;
        for (int i = 0; i < NUM_ATTEMPTS; i++) {
            if (i > 0) {
                // refresh the session before trying again
                session.refresh();
            }
            boolean invalidate = true;
            try {
                ctx = send(session, req);
                invalidate = false;
                break;
            } catch (ServiceQueueUnavailableException sque) {
                invalidate = false;
                throw sque;
            } catch (JMSException jmse) {
                if (TRACER.isEnabled()) {
                    TRACER.trace("failed to send to {0}", QueueAssistant.getDescriptiveException(jmse),
                            new Object[] { getEndpoint() });
                }
                sendError = jmse;
            } finally {
                if (invalidate) {
                    // The flag passed is true only on the second try.
                    session.invalidate(i == 1);
                }
            }
        }
        // Null here means all three tries threw JMSException, so sendError holds the last one.
        if (ctx == null) {
            throw new ServiceQueueUnavailableException(getEndpoint(),
                    QueueAssistant.getDescriptiveMessage(sendError, getEndpoint()),
                    QueueAssistant.getDescriptiveException(sendError));
        }
        // send leaves the receive queue null for one-way settings, so there is no reply to wait
        // for.
        if (ctx.getRecvQueue() == null) {
            // One-way message - we are done
            return null;
        }

        // wait for a reply message
        boolean invalidate = true;
        // Stays true unless a reply or an expiration notice arrives, so a timeout or an error on
        // the last try invalidates the session in finally.
        try {
            JMSException recvError = null;
            // Each try reuses the same context, so a retry waits again for a reply to the one
            // message already sent.
            for (int i = 0; i < NUM_ATTEMPTS; i++) {
                try {
                    Message result = recv(session, ctx);
                    invalidate = false;
                    return result;
                } catch (QueueMessageExpiredException qmee) {
                    invalidate = false;
                    throw qmee;
                } catch (JMSException jmse) {
                    recvError = jmse;
                    if (TRACER.isEnabled()) {
                        TRACER.trace("failed to send to {0}", QueueAssistant.getDescriptiveException(jmse),
                                new Object[] { getEndpoint() });
                    }
                }
            }

            // recv failed
            throw new TransportException(getEndpoint(), QueueAssistant.getDescriptiveMessage(recvError, getEndpoint()),
                    QueueAssistant.getDescriptiveException(recvError));
        } finally {
            if (invalidate) {
                session.invalidate(true);
            }
        }
    }

    MessageContext send(QueueSessionManager.ManagedSession session, Message req) throws JMSException,
            ServiceQueueUnavailableException {
        RequestSettings settings = getRequestSettings();
        QueueSender sender = null;
        try {
            // Send the request message
            BytesMessage jmsReq = session.getSession().createBytesMessage();
            copyMessage(req, jmsReq);
            Queue requestQueue = getRequestQueue(session, getEndpoint());
            // The sender has no fixed destination; the request queue is given on each send call
            // instead.
            sender = session.getSession().createSender(null);
            Queue replyQueue = null;
            // Only request-reply patterns set JMSReplyTo, and recv later listens on that same
            // queue.
            if (!settings.oneWay) {
                replyQueue = getReplyQueue(session, getEndpoint());
                jmsReq.setJMSReplyTo(replyQueue);
            }
            if (settings.correlationId != null) {
                jmsReq.setJMSCorrelationID(settings.correlationId);
            }
            try {
                sender.send(requestQueue, jmsReq, settings.deliveryMode, REQUEST_PRIORITY, settings.timeToLive);
            } catch (JMSException jmse) {
                if (QueueAssistant.isServiceQueueUnavailable(jmse)) {
                    throw new ServiceQueueUnavailableException(getEndpoint(), QueueAssistant.getDescriptiveException(jmse));
                }
                throw jmse;
            }
            // The ID is read after sending because the provider assigns JMSMessageID during send;
            // recv matches replies against it.
            String messageId = jmsReq.getJMSMessageID();

            return new MessageContext(messageId, requestQueue, replyQueue);
        } finally {
            closeQuietly(sender);
        }
    }

    Message recv(QueueSessionManager.ManagedSession session, MessageContext context) throws JMSException,
            TimeoutException, QueueMessageExpiredException {
        if (context.getRecvQueue() == null) {
            // One-way message - we are done
            return null;
        }
        // The receiver's selector accepts only messages whose JMSCorrelationID equals the sent
        // message's ID, so unrelated messages on a shared reply queue are left alone.
        RequestSettings settings = getRequestSettings();
        // Create receiver with correlation ID set to original message id
        QueueReceiver receiver = session.getSession().createReceiver(context.getRecvQueue(),
                "JMSCorrelationID = '" + context.getMessageId() + "'");
        try {
            javax.jms.Message message = null;

            boolean finished = false;
            do {
                // Each receive waits for the full reply timeout, so every heartbeat starts a new
                // wait.
                message = receiver.receive(settings.replyTimeOut);
                // A null result means the wait timed out; RR endpoints get extra text from
                // QueueAssistant describing a misconfigured endpoint.
                if (message == null) {
                    Endpoint endpoint = getEndpoint();
                    if (endpoint.getExchangePattern() == ExchangePattern.RR) {
                        throw new TimeoutException(endpoint, QueueAssistant.getMisconfiguredMessage(endpoint));
                    }
                    throw new TimeoutException(endpoint);
                }
                if (message.propertyExists(QueueConstants.JMS_IBM_FEEDBACK_PROPERTY)) {
                    // Masking reads the int as unsigned, so an int of -1 becomes 4294967295 rather
                    // than a negative long.
                    long feedback = 0xFFFFFFFFl & message.getIntProperty(QueueConstants.JMS_IBM_FEEDBACK_PROPERTY);
                    if (feedback == FEEDBACK_REPLY) {
                        finished = true;
                    } else if (feedback == FEEDBACK_HEARTBEAT) {
                        if (TRACER.isEnabled()) {
                            TRACER.trace("Received heartbeat from {0}", getEndpoint());
                        }
                    } else if (feedback == FEEDBACK_EXPIRATION) {
                        throw new QueueMessageExpiredException(getEndpoint());
                    } else {
                        // An unknown feedback code is logged with the service and domain, and the
                        // loop keeps waiting.
                        LOGGER.log(
                                "com.ixravio.system.enterprise.messaging.internal.transport_unexpected_feedback",
                                Long.valueOf(feedback),
                                getEndpoint().getService(),
                                getEndpoint().getDomain());
                    }
                } else {
                    // A message without the feedback property counts as the reply.
                    finished = true;
                }
            } while (!finished);

            // Undoes the offset added in copyMessage: a property value of 0x00010005 gives message
            // type 5.
            long messageType = 0xFFFFFFFFl & (message.getIntProperty(QueueConstants.JMS_IBM_MSG_TYPE_PROPERTY) - QueueConstants.JMS_IBM_MSG_TYPE_OFFSET);

            // Adapt the received reply message to standard format
            if (message instanceof BytesMessage) {
                return new MessageAdaptor(messageType, (BytesMessage) message);
            }
            // A reply that is not a BytesMessage keeps only its type and carries no payload.
            return new NullMessage(messageType);
        } finally {
            closeQuietly(receiver);
        }
    }

    /**
     * Returns the close failure after tracing it, or null when sender is null or closes normally.
     */
    static JMSException closeQuietly(MessageProducer sender) {
        try {
            if (sender != null) {
                sender.close();
            }
            return null;
        } catch (JMSException jmse) {
            TRACER.trace("Benign exception occurred while closing the message sender.", jmse);
            return jmse;
        }
    }

    /**
     * Same as the sender variant: returns null on a normal close or a null receiver, else the
     * traced exception.
     */
    static JMSException closeQuietly(MessageConsumer recv) {
        try {
            if (recv != null) {
                recv.close();
            }
            return null;
        } catch (JMSException jmse) {
            TRACER.trace("Benign exception occurred while closing the message receiver.", jmse);
            return jmse;
        }
    }

    private static final class MessageContext {

        private final String messageId;

        /**
         * Used only by toString, for tracing.
         */
        private final Queue sendQueue;

        private final Queue recvQueue;

        MessageContext(String messageId, Queue sendQueue, Queue recvQueue) {
            this.messageId = messageId;
            this.sendQueue = sendQueue;
            this.recvQueue = recvQueue;
        }

        String getMessageId() {
            return messageId;
        }

        Queue getRecvQueue() {
            return recvQueue;
        }

        @Override
        public String toString() {
            return messageId + "\n  Send: " + sendQueue + "\n  Recv: " + recvQueue;
        }
    }

    static void copyMessage(Message src, BytesMessage dest) throws JMSException {
        BytesMessageOutputStreamAdaptor requestMsgStream = new BytesMessageOutputStreamAdaptor(dest);
        // The Java type is the message type plus the offset, so type 3 is stored as 0x00010003.
        dest.setIntProperty(QueueConstants.JMS_IBM_MSG_TYPE_PROPERTY, (int) (QueueConstants.JMS_IBM_MSG_TYPE_OFFSET + src.getMessageType()));
        try {
            src.writePayload(requestMsgStream);
        } catch (IOException ioe) {
            // A JMSException wrapped in the IOException is rethrown as is; any other cause is
            // wrapped in a new JMSException that links the IOException.
            Throwable cause = ioe.getCause();
            if (cause instanceof JMSException) {
                throw (JMSException) cause;
            }
            JMSException wrapper = new JMSException(ioe.toString());
            wrapper.setLinkedException(ioe);
            throw wrapper;
        }
    }

    /**
     * Both queue lookups go through the session's own factory and differ only in QueueRole, so
     * request and reply queues come from the same factory.
     */
    static Queue getRequestQueue(QueueSessionManager.ManagedSession session, Endpoint ep) throws JMSException {
        QueueFactory factory = session.getFactory();
        return factory.getQueue(ep.getService(), QueueRole.CLIENT_REQUEST, ep.getExchangePattern(), session.getSession());
    }

    static Queue getReplyQueue(QueueSessionManager.ManagedSession session, Endpoint ep) throws JMSException {
        QueueFactory factory = session.getFactory();
        return factory.getQueue(ep.getService(), QueueRole.CLIENT_REPLY, ep.getExchangePattern(), session.getSession());
    }
}
