package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.PCFMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 * This class contains helper methods related to websphere/MQ
 */
class WebsphereMQAssistant
{
    private static final Logger LOGGER = LoggerManager.getManager().getLogger(WebsphereMQAssistant.class);

    /**
     * The MQ queue names for just about anything you would want
     * to do in PCF (admin stuff)
     */
    private static final String REQUEST_QUEUE_NAME = "SYSTEM.ADMIN.COMMAND.QUEUE";
    private static final String REPLY_QUEUE_NAME = "CERN.ADMIN.REPLY";
    private static final String EXCEPTION_QUEUE_NAME = "CERN.EXCEPTION";

    /** All channels will be through this channel */
    static final String MQ_CHANNEL_NAME = "SYSTEM.DEF.SVRCONN";

    /** Message sizes will never be greater than 100MB */
    private static final int MAXIMUM_MESSAGE_LENGTH = 104857600;

    /** Wait max 30 seconds for data */
    private static final int WAIT = 30000;

    /**
     * @param domain Domain name
     * @param node Name of host
     * @return Queue manager name given the domain and node on which the queue manager exists
     */
    static String constructQueueManagerName(final String domain, final String node)
    {
        // Result has the form CERN.<NODE>.<DOMAIN>
        final StringBuffer buffer = new StringBuffer(domain.length() + node.length() + 7);
        buffer.append("CERN.");
        final int dotIndex = node.indexOf('.');
        if (dotIndex >= 0)
        {
            buffer.append(node.substring(0, dotIndex).toUpperCase(Locale.US));
        }
        else
        {
            buffer.append(node.toUpperCase(Locale.US));
        }
        buffer.append(".");
        buffer.append(domain.toUpperCase(Locale.US));

        return buffer.toString();
    }

    /** Typically immediately after creating a queue you will want to call putEnableQueue(), and
     *  setClusterWorkload() to prepare it to be used by the domain
     *  @param queueManager
     * @param queueName Name of queue to create
     * @param domainName Name of domain (cluster) of the queue
     * @throws MQException
     */
    static void createQueue(final MQQueueManager queueManager,
                            final String queueName,
                            final String domainName,
                            final boolean persistent)
        throws MQException
    {
        try
        {
            final PCFMessage request = getCreateQueueMessage(queueName, domainName, persistent);
            final com.ibm.mq.MQMessage reply = transceivePcfMessage(queueManager, request);
            final MQCFH cfh = new MQCFH(reply);
            // CompCode == 0: everything went fine
            // Reason == 4001: MQRCCF_OBJECT_ALREADY_EXISTS
            // Everything else is not good
            if (cfh.compCode != 0 && cfh.reason != 4001)
            {
                throw new MQException(cfh.compCode, cfh.reason, null);
            }
        }
        catch (final IOException ioe)
        {
            // Reason 2195 is used to wrap any I/O failure while building or parsing the PCF
            // message, so callers only have to handle MQException.
            throw (MQException)new MQException(2, 2195, null).initCause(ioe);
        }
    }


    /** Enables a queue for get
     *  @param queueManager Live MQ connection
     * @param queueName Name of queue to enable
     * @param domainName Name of domain where to enable queue
     * @throws MQException
     */
    static void putEnableQueue(final MQQueueManager queueManager,
                               final String queueName,
                               final String domainName)
        throws MQException
    {
        try
        {
            final PCFMessage request = new PCFMessage(8);   // change queue
            // Queue names are upper-cased here, the same way as at creation, so a lower-case name
            // still finds the queue.
            request.addParameter(2016, queueName.toUpperCase(Locale.US));   // queue name
            request.addParameter(20, 1);    // local queue type
            request.addParameter(10, 0);    // get allowed

            final com.ibm.mq.MQMessage reply = transceivePcfMessage(queueManager, request);
            final MQCFH cfh = new MQCFH(reply);

            if (cfh.compCode != 0)
            {
                throw new MQException(cfh.compCode, cfh.reason, null);
            }
        }
        catch (final IOException ioe)
        {
            throw (MQException)new MQException(2, 2195, null).initCause(ioe);
        }
    }

    /** Allow or disable a queue for cluster workload participation
     *  @param queueManager Live MQ connection
     * @param queueName
     * @param domainName
     * @throws MQException
     */
    static void setClusterWorkload(final MQQueueManager queueManager,
                                   final String queueName,
                                   final String domainName,
                                   final int priority,
                                   final boolean local)
        throws MQException
    {
        try
        {
            final PCFMessage request = new PCFMessage(8);   // change queue
            request.addParameter(2016, queueName.toUpperCase(Locale.US));   // queue name
            request.addParameter(20, 1);    // local queue type
            // The priority goes to the cluster workload priority parameter; the next flag is 0
            // when local and 1 otherwise.
            request.addParameter(96 , priority);
            request.addParameter(98 , local ? 0 : 1);

            final com.ibm.mq.MQMessage reply = transceivePcfMessage(queueManager, request);
            final MQCFH cfh = new MQCFH(reply);

            if (cfh.compCode != 0)
            {
                throw new MQException(cfh.compCode, cfh.reason, null);
            }
        }
        catch (final IOException ioe)
        {
            throw (MQException)new MQException(2, 2195, null).initCause(ioe);
        }
    }


    /** Alters the given queue (by queue name) to enable/disable the backout
     *  @param queueManager Live MQ connection to perform changes against
     *  @param queueName Name of the queue to affect
     *  @param value Suggested values are: 0/-1
     *  @throws MQException
     */
    static void setBackoutThreshold(final MQQueueManager queueManager,
                                    final String queueName,
                                    final int value)
        throws MQException
    {
        try
        {
            final PCFMessage request = new PCFMessage(8);   // change queue
            request.addParameter(2016, queueName.toUpperCase(Locale.US));   // queue name
            request.addParameter(20, 1);    // local queue type
            request.addParameter(22, value);    // backout threshold

            final com.ibm.mq.MQMessage reply = transceivePcfMessage(queueManager, request);
            final MQCFH cfh = new MQCFH(reply);

            if (cfh.compCode != 0)
            {
                throw new MQException(cfh.compCode, cfh.reason, null);
            }
        }
        catch (final IOException e)
        {
            throw (MQException)new MQException(2, 2195, null).initCause(e);
        }
    }

    /** Sets up the queue creation message
     * @param queueName
     * @param domainName
     * @return The create queue pcf message
     */
    static PCFMessage getCreateQueueMessage(final String queueName,
                                            final String domainName,
                                            final boolean persistent)
    {
        final PCFMessage request = new PCFMessage(11);  // create queue
        request.addParameter(2016, queueName.toUpperCase(Locale.US));   // queue name
        request.addParameter(20, 1);    // local queue type
        request.addParameter(2029, domainName.toUpperCase(Locale.US));  // cluster name
        request.addParameter(44, 0);
        request.addParameter(43, 1);
        request.addParameter(13, MAXIMUM_MESSAGE_LENGTH);   // max message length
        request.addParameter(10, 0);    // get allowed
        // default persistence
        if (persistent)
        {
            // Default persistence: 1 when persistent is true, 0 when it is false.
            request.addParameter(5, 1);
        }
        else
        {
            request.addParameter(5, 0);
        }

        return request;
    }


    /** Converts the given PCFMessage instance to an MQMessage instance that can be sent to the queue
     * @param request Request PCFMessage instance
     * @return Converted MQMessage instance
     * @throws IOException
     */
    private static MQMessage pcfToMqMessage(final PCFMessage request)
        throws IOException
    {
        final MQMessage message = new MQMessage();
        message.messageType = 1;    // request
        // Expiry uses the same 30000 value as the reply wait.
        message.expiry = WAIT;
        message.feedback = 0;
        // format is set twice; the later "MQADMIN " is the value that is sent. Format names are
        // padded to 8 characters.
        message.format = "MQPCF   ";
        message.replyToQueueName = REPLY_QUEUE_NAME;
        message.encoding = 273;
        message.characterSet = 0;
        message.format = "MQADMIN ";
        request.write(message);
        return message;
    }

    /** This is a wrapper to sending a PCFMessage and returning the result
     *  @param queueManager Active MQ connection to perform the action on
     * @param request Request to be issued
     * @return Reply from the request
     * @throws MQException
     * @throws IOException
     */
    private static com.ibm.mq.MQMessage transceivePcfMessage(final MQQueueManager queueManager, final PCFMessage request)
            throws MQException, IOException
    {
        MQQueue requestQueue = null;
        MQQueue replyQueue = null;
        try
        {
            final MQMessage mqrequest = pcfToMqMessage(request);
            mqrequest.replyToQueueName = REPLY_QUEUE_NAME;
            final MQPutMessageOptions pmo = new MQPutMessageOptions();
            // The request queue is opened for output only, and is closed in finally even when the
            // put fails.
            requestQueue = queueManager.accessQueue(REQUEST_QUEUE_NAME, 16);
            requestQueue.put(mqrequest, pmo);
            replyQueue = queueManager.accessQueue(REPLY_QUEUE_NAME, 2);
            return getPCFReplies(mqrequest, replyQueue).get(0);
        }
        finally
        {
            closeQuietly(requestQueue);
            closeQuietly(replyQueue);
        }    }

    /** Gets a reply from a given queue
     *  @param request request message to get a reply for
     * @param replyQueue The live reply queue, opened for get
     * @return The reply message
     * @throws MQException
     */
    static MQMessage getReply(final MQMessage request, final MQQueue replyQueue) throws MQException
    {
        final MQGetMessageOptions gmo = new MQGetMessageOptions();
        // The reply is matched by correlation id to the request's message id, so replies to other
        // requests on the shared reply queue are left alone. The get waits at most WAIT
        // milliseconds and fails with an MQException when nothing arrives.
        gmo.options = 16385;
        gmo.waitInterval = WAIT;
        final MQMessage reply = new MQMessage();
        // The request message id is only known after the put, so this must be called after the put
        // has happened.
        reply.correlationId = request.messageId;
        replyQueue.get(reply, gmo);
        return reply;
    }

    /** Creates the message to transfer to the backout queue
     * @param queueManagerName Name of queue manager where message is being backed out from
     * @param queueName Name of queue where message is being backed out from
     * @param jmsMessage JMS input message that was not handled
     * @return MQMessage to be transferred to the backout queue
     * @throws JMSException caused by jmsMessage
     * @throws IOException caused by this automatically
     */
    static MQMessage createBackoutMessage(final String queueManagerName, final String queueName, final BytesMessage jmsMessage)
        throws JMSException, IOException
    {
        final MQMessage backoutMessage = new MQMessage();
        // The "MQDEAD  " format tells readers that a dead letter header comes before the body.
        // Reason 0 is written into that header.
        backoutMessage.format = "MQDEAD  ";
        if (jmsMessage.propertyExists("JMS_IBM_MsgType"))
        {
            backoutMessage.messageType = jmsMessage.getIntProperty("JMS_IBM_MsgType");
        }
        backoutMessage.persistence = 1;
        final DeadLetterHeader header = new DeadLetterHeader(0, queueName, queueManagerName);
        backoutMessage.write(header.toBytes());
        // reset() rewinds the message so the whole body is copied even if it was partly read
        // already; the loop ends when readBytes returns -1 at the end.
        jmsMessage.reset();
        byte[] messageBytes = new byte[512];
        int read;
        while ((read = jmsMessage.readBytes(messageBytes)) > 0)
        {
            backoutMessage.write(messageBytes, 0, read);
        }
        return backoutMessage;
    }

    /** JMS does not allow sending MQMD header information (such as message format, etc.) so this is used to send it to a different queue.
     *  The message is wrapped in a dead letter header and put on the "CERN.EXCEPTION" queue.
     * @param queueManager
     * @param jmsMessage JMS Message that could not be processed
     * @param sourceQueue Queue the message was read from
     * @throws MQException
     */
    static void backout(final MQQueueManager queueManager, final BytesMessage jmsMessage, final com.ibm.mq.jms.MQQueue sourceQueue)
        throws MQException
    {
        final MQPutMessageOptions pmo = new MQPutMessageOptions();
        try
        {
            // If the source queue has no queue manager name, the name of the connected queue
            // manager is used instead. That value comes back padded to 48 characters, hence the
            // trim.
            String qmName = sourceQueue.getBaseQueueManagerName();
            if (qmName == null || qmName.length() < 1)
            {
                qmName = queueManager.getAttributeString(2015, 48);   // queue manager name
                if (qmName != null)
                {
                    qmName = qmName.trim();
                }
            }
            final MQMessage backoutMessage;
            backoutMessage = createBackoutMessage(qmName,
                                                  sourceQueue.getBaseQueueName(),
                                                  jmsMessage);
            final MQQueue exceptionQueue = queueManager.accessQueue(EXCEPTION_QUEUE_NAME, 16);
            try
            {
                exceptionQueue.put(backoutMessage, pmo);
            }
            finally
            {
                closeQuietly(exceptionQueue);
            }
        }
        catch (final MQException e)
        {
            // Reason 4001 is dropped silently, so that case is lost without a trace; any other MQ
            // failure is passed on.
            if (e.reasonCode != 4001)
            {
                throw e;
            }
        }
        catch (final IOException ioe)
        {
            throw (MQException)new MQException(2, 2195, null).initCause(ioe);
        }
        catch (final JMSException e)
        {
            // The linked provider exception is used as the cause when there is one, since it
            // usually holds the real MQ reason.
            final Throwable linked = e.getLinkedException() != null ? e.getLinkedException() : e;
            throw (MQException)new MQException(2, 2195, null).initCause(linked);
        }
    }

    /** Convenience method for getting a workable set of replies out from requests.  This only supports usage when we are issuing 1 MQCFH replying.
     *  @param requestMessage PCF request message which has replies based on its ID
     * @param replyQueue Queue opened for input to receive all replies generated by this request
     * @return One or more replies generated by the request
     * @throws MQException
     */
    static List<com.ibm.mq.MQMessage> getPCFReplies(final com.ibm.mq.MQMessage requestMessage, final MQQueue replyQueue)
            throws MQException
    {
        final List<com.ibm.mq.MQMessage> result = new ArrayList<com.ibm.mq.MQMessage>();
        boolean lastMsg;
        do
        {
            final com.ibm.mq.MQMessage curReply = getReply(requestMessage, replyQueue);
            try
            {
                final MQCFH header = new MQCFH(curReply);
                // Control 1 marks the last reply in the set. Each reply is read until it comes,
                // and a missing last reply ends in a wait timeout.
                lastMsg = header.control == 1;  // last message in set
                // Reading the header moved the read cursor, so it is moved back to 0 and the
                // caller can parse the reply from its start.
                curReply.seek(0);
                result.add(curReply);
            }
            catch (final IOException ioe)
            {
                throw (MQException)new MQException(2, 2195, null).initCause(ioe);
            }
        }
        while (!lastMsg);
        return result;
    }

    /** A convenience method that will close a queue quietly, logging any failure */
    private static void closeQuietly(MQQueue queue)
    {
        try
        {
            if (queue != null)
            {
                queue.close();
            }
        }
        catch (final MQException e)
        {
            // Failures on close are only logged, so they never hide the outcome of the put or get
            // that ran before.
            LOGGER.log(WebsphereMQAssistant.class.getName() + ".log.errorClosingQueue", e);
        }
    }
}
