/*
 * Builds WebSphere MQ JMS queues for a service from its exchange pattern and queue role, and can
 * create the physical queue on the queue manager derived from the domain and node names.
 * createQueueInternal checks the combination, derives the queue name and the target client,
 * persistence and base queue manager settings. Then, for local roles when creation is not
 * suppressed, it calls ensurePhysicalQueue. That method lets one thread per queue name check or
 * create the queue while others wait on a shared map, and it sets server request queue attributes
 * according to the pattern. Subclasses supply the connection factory and the MQ configuration used
 * whenever a queue manager connection is opened.
 */
package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.queue.QueueFactory;
import com.ixravio.system.enterprise.messaging.queue.QueueRole;
import com.ixravio.system.enterprise.messaging.queue.UnsupportedQueueTypeFault;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ibm.jms.JMSBytesMessage;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQSimpleConnectionManager;
import com.ibm.mq.jms.MQQueue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.jms.BytesMessage;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

/* package */abstract class AbstractQueueFactory implements QueueFactory {
    // Accessible to subclasses
    final String queueManagerName;
    
    /**
     * Its simple name goes into the queue manager name and into every queue administration call
     * made here.
     */
    final EnterpriseDomain domain;
    
    final String nodeName;
    
    static final String MQ_CHANNEL_NAME = "SYSTEM.DEF.SVRCONN";
    
    private static final Tracer TRACER = TracerManager.getManager().getTracer(
        AbstractQueueFactory.class);
    
    // Accessible to myself
    private final HashMap<String, Object> knownPhysicalQueues = new HashMap<String, Object>();
    
    /**
     * Passed to every MQQueueManager this class opens; it is configured once in the constructor.
     */
    private final MQSimpleConnectionManager nonPoolingConnectionManager;
    
    AbstractQueueFactory(EnterpriseDomain domain, String nodeName) {
        this.domain = domain;
        this.nodeName = nodeName;
        // Computed once, so every connection and every local queue built here refers to the same
        // queue manager.
        this.queueManagerName = WebsphereMQAssistant.constructQueueManagerName(
            domain.getSimpleName(), nodeName);
        this.nonPoolingConnectionManager = new MQSimpleConnectionManager();
        this.nonPoolingConnectionManager.setActive(2);
    }
    
    /**
     * Only RPC queues target a JMS-compliant client; every other pattern is marked non-JMS by
     * createMQQueue.
     */
    private static boolean isJMSCompliant(ExchangePattern pattern) {
        return (pattern == ExchangePattern.RPC);
    }
    
    /**
     * Only RDM is persistent. internalCreatePhysicalQueue later reads this back from the queue, so
     * it also decides whether a created physical queue is persistent.
     */
    private static boolean isPersistent(ExchangePattern pattern) {
        return (pattern == ExchangePattern.RDM);
    }
    
    /**
     * CLIENT_REQUEST is the one remote role: such queues get no base queue manager and are never
     * created or checked here.
     */
    private static boolean isLocal(QueueRole role) {
        return (role != QueueRole.CLIENT_REQUEST);
    }
    
    private static String createBaseQueueName(String service, ExchangePattern pattern,
        QueueRole role) {
        String prefix;
        // Example: service "orders" with a two-way pattern gives CERN.SSREQ.ORDERS for either
        // request role and CERN.SSREP.ORDERS for CLIENT_REPLY; with a one-way pattern it gives
        // CERN.ORDERS whatever the role.
        if (pattern.isOneWay()) {
            prefix = "CERN.";
        } else {
            if (role == QueueRole.CLIENT_REQUEST || role == QueueRole.SERVER_REQUEST) {
                prefix = "CERN.SSREQ.";
            } else {
                prefix = "CERN.SSREP.";
            }
        }
        return prefix + service.toUpperCase(Locale.US);
    }
    
    /* package */MQQueueManager createQueueManager() throws MQException {
        // Each call opens a new connection that the caller must disconnect; every caller here does
        // so in a finally block.
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        setupMQConfiguration(config);
        return new MQQueueManager(queueManagerName, config, nonPoolingConnectionManager);
    }
    
    /**
     * Also used by checkPhysicalQueue to open a temporary connection when no session is supplied.
     */
    @Override
    public abstract QueueConnectionFactory getQueueConnectionFactory() throws JMSException;
    
    protected MQQueue createMQQueue(String queueName, boolean persistent, boolean jmsClient,
        boolean local) throws JMSException {
        MQQueue queue = new MQQueue(queueName);
        // 0 marks a JMS client and 1 a non-JMS client, following the jmsClient flag.
        queue.setTargetClient(jmsClient ? 0 : 1);
        // 2 is persistent and 1 non-persistent; internalCreatePhysicalQueue relies on the same
        // value 2.
        queue.setPersistence(persistent ? 2 : 1);
        // Only local roles are pinned to this factory's queue manager. ensureQueueState and
        // internalCreatePhysicalQueue accept a queue whose base manager is empty or equal to this
        // one.
        if (local) {
            queue.setBaseQueueManagerName(queueManagerName);
        }
        return queue;
    }
    
    /**
     * Fills the table handed to MQQueueManager on each createQueueManager call.
     */
    abstract void setupMQConfiguration(Hashtable<String, Object> config);
    
    /**
     * The known-queue map holds one of three states per queue name: no entry means unclaimed, a
     * Thread means that thread is checking or creating the queue, and Boolean.TRUE means the queue
     * is known to exist. All reads and writes of the map happen while holding its monitor.
     */
    protected void ensurePhysicalQueue(MQQueue queue, QueueSession session, QueueRole role,
        ExchangePattern pattern)
        throws JMSException {
        String name = queue.getQueueName();
        boolean success;
        // Loops because a woken waiter may find the entry removed after another thread failed, and
        // must then claim the name itself.
        while (true) {
            // ensure only one thread is creating...
            synchronized (knownPhysicalQueues) {
                Object chk = knownPhysicalQueues.get(name);
                if (chk == null) { // our queue
                    // Claims the name. success starts false so the finally block drops the claim
                    // if any step below throws.
                    knownPhysicalQueues.put(name, Thread.currentThread());
                    success = false;
                    break;
                } else if (Boolean.TRUE.equals(chk)) { // already good
                    // State is re-applied on every call for an already verified queue, not only
                    // the first.
                    ensureQueueState(queue, role, pattern);
                    return;
                }
                // someone else has it; wait for them to finish
                assert (chk instanceof Thread);
                try {
                    // Releases the monitor until the owning thread's finally block calls
                    // notifyAll.
                    knownPhysicalQueues.wait();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before leaving through an unchecked exception.
                    Thread.currentThread().interrupt();
                    // not called nicely; wrap in unchecked exception
                    throw (IllegalStateException) new IllegalStateException(ie.toString())
                        .initCause(ie);
                }
            }
        }
        // Runs outside the lock, so slow MQ calls for one name don't block threads working on
        // other names.
        try {
            if (checkPhysicalQueue(queue, session)) { // queue exists; we are good
                ensureQueueState(queue, role, pattern);
                success = true;
            } else { // needs creating
                try {
                    internalCreatePhysicalQueue(queue);
                    // Only RDM gets its state set right after creation; for RPC and RR the state
                    // is set on a later call, through the already-verified branch.
                    if (ExchangePattern.RDM == pattern) {
                        // reset queue state after creation if RDM
                        ensureQueueState(queue, role, pattern);
                    }
                } catch (MQException e) {
                    // Keeps the MQ error reachable as the linked exception of the JMSException.
                    JMSException jmse = new JMSException(e.toString());
                    jmse.setLinkedException(e);
                    throw jmse;
                }
                // Re-checks instead of assuming creation worked; a false result drops the claim so
                // the next caller tries again.
                success = checkPhysicalQueue(queue, session);
            }
        } finally {
            synchronized (knownPhysicalQueues) {
                assert (knownPhysicalQueues.get(name) == Thread.currentThread());
                if (success) {
                    // Recorded only after a verified check, so waiters go straight to the
                    // already-verified branch.
                    knownPhysicalQueues.put(name, Boolean.TRUE);
                } else {
                    // Removing the entry, not marking it failed, lets a woken waiter claim the
                    // name and retry.
                    knownPhysicalQueues.remove(name);
                }
                // Wakes every waiter; each re-reads the map in its loop.
                knownPhysicalQueues.notifyAll();
            }
        }
    }
    
    private void ensureQueueState(MQQueue queue, QueueRole role, ExchangePattern pattern)
        throws JMSException {
        // Only server request queues have their attributes changed; every other role returns at
        // once.
        if (QueueRole.SERVER_REQUEST != role) {
            return;
        }
        TRACER.trace("Ensuring queue state: {0}", queue.getQueueName());
        String qmName = queue.getBaseQueueManagerName();
        // A queue pinned to a different queue manager is refused before any connection is opened.
        if (qmName != null && qmName.length() > 0 && !qmName.equals(queueManagerName)) {
            throw new IllegalArgumentException("Queue refers to unknown queue manager: " + qmName);
        }
        try {
            MQQueueManager mgr = createQueueManager();
            try {
                // RPC and RR queues are put-enabled. RDM queues get cluster workload priority 1
                // with local queue use and a backout threshold of 1. Any other pattern is refused.
                if (ExchangePattern.RPC == pattern || ExchangePattern.RR == pattern) {
                    TRACER.trace("Put enabling queue");
                    WebsphereMQAssistant.putEnableQueue(mgr, queue.getBaseQueueName(),
                        domain.getSimpleName());
                } else if (ExchangePattern.RDM == pattern) {
                    TRACER.trace("Setting queue CLWLPRTY to 1 and CLWLUSEQ to LOCAL");
                    try {
                        WebsphereMQAssistant.setClusterWorkload(mgr, queue.getBaseQueueName(),
                            domain.getSimpleName(), 1, true);
                    } catch (MQException e) {
                        // Reason code 3014 is only traced and the backout threshold step still
                        // runs; any other MQ error propagates.
                        if (3014 == e.reasonCode) {
                            TRACER
                                .trace(
                                    "Unable to set cluster workload priority. This may be caused "
                                        + "by running against an older version of MQ, which is benign.",
                                    e);
                        } else {
                            throw e;
                        }
                    }
                    WebsphereMQAssistant.setBackoutThreshold(mgr, queue.getBaseQueueName(), 1);
                } else {
                    throw new IllegalArgumentException("Unknown exchange pattern: " + pattern);
                }
            } finally {
                // Disconnects even when an attribute call fails.
                mgr.disconnect();
            }
        } catch (MQException e) {
            JMSException jmse = new JMSException(e.toString());
            jmse.setLinkedException(e);
            // Sets the MQ error as both linked exception and cause, unlike the wrapping in
            // ensurePhysicalQueue, which sets only the linked exception.
            jmse.initCause(e);
            throw jmse;
        }
        TRACER.trace("Queue state ensured: {0}", queue.getQueueName());
    }
    
    /**
     * Probes existence by opening and closing a receiver. InvalidDestinationException means
     * absent; any other JMS error propagates.
     */
    private boolean checkPhysicalQueue(MQQueue queue, QueueSession session) throws JMSException {
        TRACER.trace("Checking for existence of queue: {0}", queue.getQueueName());
        QueueConnection conn = null;
        try {
            // Without a caller's session, a temporary connection and session are opened here and
            // closed in the finally blocks.
            if (session == null) {
                conn = getQueueConnectionFactory().createQueueConnection();
                conn.start();
                session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            }
            try {
                QueueReceiver recv;
                try {
                    recv = session.createReceiver(queue);
                } catch (InvalidDestinationException e) {
                    TRACER
                        .trace(
                            "Unable to create receiver for queue: {0}. This may indicate the "
                                + "queue does not exist, so this process will attempt to create it.",
                            e, new Object[] {queue.getQueueName()});
                    return false;
                }
                recv.close();
                TRACER.trace("Verified existence of queue: {0}", queue.getQueueName());
                return true;
            } finally {
                // A non-null conn means the session was created here; a caller's session is never
                // closed.
                if (conn != null && session != null) {
                    session.close();
                }
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    private void internalCreatePhysicalQueue(MQQueue queue) throws MQException {
        TRACER.trace("Attempting to create queue: {0}", queue.getQueueName());
        String qmName = queue.getBaseQueueManagerName();
        if (qmName != null && qmName.length() > 0 && !qmName.equals(queueManagerName)) {
            throw new IllegalArgumentException("Queue refers to unknown queue manager: " + qmName);
        }
        // Persistence comes from the queue object, so createMQQueue's setting decides whether the
        // physical queue is persistent.
        boolean persistent = (queue.getPersistence() == 2);
        MQQueueManager mgr = createQueueManager();
        try {
            WebsphereMQAssistant.createQueue(mgr, queue.getBaseQueueName(), domain.getSimpleName(),
                persistent);
        } finally {
            mgr.disconnect();
        }
        TRACER.trace("Queue successfully created: {0}", queue.getQueueName());
    }
    
    /**
     * Creates the queue directly, with no existence check and no update to the known-queue map. MQ
     * errors become an unchecked RuntimeException.
     */
    public void createPhysicalQueue(Queue queue) {
        if (!(queue instanceof MQQueue)) {
            throw new IllegalArgumentException(
                "Only WebSphere MQ-backed queues can currently be created");
        }
        try {
            internalCreatePhysicalQueue((MQQueue) queue);
        } catch (MQException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Both the message and the queue must be WebSphere MQ implementations. The backout runs on a
     * fresh queue manager connection that is always disconnected.
     */
    public void backout(BytesMessage message, Queue inputQueue) {
        if (!(message instanceof JMSBytesMessage)) {
            throw new IllegalArgumentException(
                "Only WebSphere MQ-backed messages can currently be backed out");
        }
        if (!(inputQueue instanceof MQQueue)) {
            throw new IllegalArgumentException(
                "Only WebSphere MQ-backed messages can currently be backed out");
        }
        MQQueue mqInputQueue = (MQQueue) inputQueue;
        try {
            MQQueueManager mgr = createQueueManager();
            try {
                WebsphereMQAssistant.backout(mgr, message, mqInputQueue);
            } finally {
                mgr.disconnect();
            }
        } catch (MQException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Passes suppressCreation as true, so only the queue object is built and the queue manager is
     * not contacted. Unsupported combinations surface as IllegalArgumentException.
     */
    public Queue getReplyQueue(String service, ExchangePattern pattern) throws JMSException {
        try {
            return createQueueInternal(service, QueueRole.CLIENT_REPLY, pattern, null, true);
        } catch (UnsupportedQueueTypeFault uqte) {
            throw (IllegalArgumentException) new IllegalArgumentException(uqte.toString())
                .initCause(uqte);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Deprecated
    public Queue getReplyQueueFromDestination(String queueName, ExchangePattern pattern)
        throws JMSException {
        // Uses the given name as is, with no prefix and no base queue manager. Only RPC and RR are
        // allowed, and the queue is always non-persistent.
        if (queueName == null || queueName.length() == 0) {
            throw new IllegalArgumentException("Queue name is null or empty.");
        }
        if (pattern == null) {
            throw new IllegalArgumentException("Pattern is null.");
        }
        if (!(pattern == ExchangePattern.RPC) && !(pattern == ExchangePattern.RR)) {
            throw new IllegalArgumentException("Unsupported protocol: " + pattern);
        }
        MQQueue queue = new MQQueue(queueName);
        int targetClient = isJMSCompliant(pattern) ? 0 : 1;
        queue.setTargetClient(targetClient);
        queue.setPersistence(1);
        return queue;
    }
    
    /**
     * Like getReplyQueue but for the SERVER_REQUEST role; creation is suppressed here too.
     */
    public Queue getRequestQueue(String service, ExchangePattern pattern) throws JMSException {
        try {
            return createQueueInternal(service, QueueRole.SERVER_REQUEST, pattern, null, true);
        } catch (UnsupportedQueueTypeFault uqte) {
            throw (IllegalArgumentException) new IllegalArgumentException(uqte.toString())
                .initCause(uqte);
        }
    }
    
    /**
     * Rejects null or empty service, null role and null pattern. It also refuses patterns other
     * than RDM, RPC and RR, and roles other than the three client and server ones, with
     * MQUnsupportedQueueTypeFault.
     */
    private MQQueue createQueueInternal(String service, QueueRole role, ExchangePattern pattern,
        QueueSession creationSession, boolean suppressCreation) throws JMSException {
        if (service == null || service.length() == 0 || role == null || pattern == null) {
            throw new IllegalArgumentException("service=" + service + "; role=" + role
                + "; pattern=" + pattern);
        }
        // ignore case in service name
        service = service.toUpperCase(Locale.US);
        // is the exchange pattern permitted?
        if ((pattern != ExchangePattern.RDM) && (pattern != ExchangePattern.RPC)
            && (pattern != ExchangePattern.RR)) {
            // not supported; error
            throw new MQUnsupportedQueueTypeFault(role, pattern);
        }
        // is queue type supported by tech?
        if ((role != QueueRole.CLIENT_REQUEST) && (role != QueueRole.CLIENT_REPLY)
            && (role != QueueRole.SERVER_REQUEST)) {
            // not supported; error
            throw new MQUnsupportedQueueTypeFault(role, pattern);
        }
        // unsupported combo?
        if ((pattern.isOneWay()) && (role != QueueRole.CLIENT_REQUEST)
            && (role != QueueRole.SERVER_REQUEST)) {
            // One-way patterns are allowed only for the two request roles, so a one-way
            // CLIENT_REPLY is refused.
            throw new MQUnsupportedQueueTypeFault(role, pattern);
        }
        // Example: RDM with SERVER_REQUEST gives a non-JMS target, a persistent queue and a local
        // queue pinned to this queue manager.
        boolean jmsCompilant = isJMSCompliant(pattern);
        boolean persistent = isPersistent(pattern);
        boolean local = isLocal(role);
        String queueName = createBaseQueueName(service, pattern, role);
        MQQueue queue = createMQQueue(queueName, persistent, jmsCompilant, local);
        // ensure initial queue existence
        if (local && !suppressCreation) {
            // Only local roles are checked or created, and only when the caller did not suppress
            // creation; the caller's session, if any, is used for the existence probe.
            ensurePhysicalQueue(queue, creationSession, role, pattern);
        }
        return queue;
    }
    
    @Override
    public Queue getQueue(String service, QueueRole role, ExchangePattern pattern,
        QueueSession session) throws JMSException {
        // Always ensures the physical queue for local roles.
        return createQueueInternal(service, role, pattern, session, false);
    }
    
    @Override
    public Queue getQueue(String service, QueueRole role, ExchangePattern pattern,
        QueueSession session, boolean physicalQueueRequired) throws JMSException {
        // Inverts the flag: physicalQueueRequired false means suppressCreation true, so no queue
        // manager work is done.
        return createQueueInternal(service, role, pattern, session, !physicalQueueRequired);
    }
}
