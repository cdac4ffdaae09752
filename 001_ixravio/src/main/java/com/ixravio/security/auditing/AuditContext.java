package com.ixravio.security.auditing;

import com.ixravio.security.auditing.data.AuditData;
import com.ixravio.security.auditing.data.EventName;
import com.ixravio.security.auditing.data.Status;
import com.ixravio.security.auditing.exception.AuditException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 *     Class to represent an audit context, that maintains state for future and previous audit messages
 * </p>
 *
 * <p>
 *     Audit records supports mulitple records of auditable events to be logged, these can be nested as required to show relationships between parent and
 * and any number of potential child contexts that may exists based on the principal and how this is maintained.  In addition to these contexts, there exists
 * a transaction id to tie the current audit context back to any thread stage the principal has navigated.
 * </p>
 *
 * <p>
 *     This context is designed to maintain defaulted information accross the request while also allowing immediate state changes to be applied to the
 * current audit context.  It maintains a key-value BEAN based approach to allow other modules to evoloved the content  of the auditable event, whil providing
 * a fixed contract that is backwards compatible for all data sources.
 * </p>
 */
public abstract class AuditContext implements Serializable {

    /**
     * Constant represents a principal used to identify the absence of a principal being used
     *
     */
    public static final String EMPTY_PRINCIPAL = "";

    /**
     * Parent auditContext representing this audit contexts parent, is <i>NULL</i> when there is no parent to this audit context
     *
     */
    protected AuditContext parent = null;

    /**
     * Any additionally {@link AuditData} that has been added during this context request.
     *
     */
    protected final Collection<AuditData> auditDatas = new ArrayList<AuditData>();

    /**
     * Unique identifier for a entity that is being authenticated
     *
     */
    protected String principal;

    /**
     * Represents a unique identifier used to easily identify the context in which the principal has been navigating
     *
     */
    protected String transactionId;

    /**
     * Represents the current context name within the stack of this auditCotnext
     *
     */
    protected String contextName;

    /**
     * Object serialization UID
     */
    private static final long serialVersionUID = -9206643115417957737L;

    //Transients
    /**
     * Audit log used for logging events from the context, may be overriden by implementing classes
     */
    protected transient AuditLog log;

    /**
     * Class name used for logging audit messages.
     */
    private static final String CLASSNAME = AuditContext.class.getName();

    /**
     * Logger used for logging audit messages, acting as part of the framework
     */
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME, "com.ixravio.security.auditing.audit_messages");
    /**
     * Created an audit log
     */
    private static final String CREATED_AUDIT_LOG =   "com.ixravio.security.auditing.AuditContext.created_audit_log";

    /**
     * Creating a new Audit Log
     */
    private static final String CREATING_AUDIT_LOG =  "com.ixravio.security.auditing.AuditContext.creating_audit_log";

    /**
     * Logging to an audit log
     */
    private static final String LOGGING_TO_AUDIT_LOG= "com.ixravio.security.auditing.AuditContext.logging_to_audit_log";

    /**
     * Logged to the audit log
     */
    private static final String LOGGED_TO_AUDIT_LOG = "com.ixravio.security.auditing.AuditContext.logged_to_audit_log";

    /**
     * Context created.
     */
    private static final String CREATED_AUDIT_CONTEXT =   "com.ixravio.security.auditing.AuditContext.created_audit_context";
    /**
     * Logs the event with the {@link AuditLog}
     *
     * @param eventName Represents an event that is capable of being audited
     * @param status Status of the event being captured
     * @param data Any additional {@link AuditData} that needs to be captured during this event
     * @throws AuditException If any auditing failure has occurred
     */
    public void logEvent(final EventName eventName, final Status status, final AuditData... data) throws AuditException{
        if(eventName == null)
            throw new IllegalArgumentException("EventName was null");
        if(status == null)
            throw new IllegalArgumentException("Status was null");

        if(log == null) {
            LOGGER.logp(Level.FINEST, CLASSNAME, "logEvent", CREATING_AUDIT_LOG);
            log = AuditLog.getLog();
            LOGGER.logp(Level.FINEST, CLASSNAME, "logEvent", CREATED_AUDIT_LOG);
        }

        final List<AuditData> datas;
        if(data != null) {
            datas = new ArrayList<AuditData>(Arrays.asList(data));
        }
        else {
            datas = new ArrayList<AuditData>();
        }

        datas.add(log.getDefaultSource());
        LOGGER.logp(Level.FINEST, CLASSNAME, "logEvent", LOGGING_TO_AUDIT_LOG);
        log.log(this, eventName, status, datas);
        LOGGER.logp(Level.FINEST, CLASSNAME, "logEvent", LOGGED_TO_AUDIT_LOG);
    }


    /**
     * Parent auditContext representing this audit contexts parent, is <i>NULL</i> when there is no parent to this audit context
     *
     * @return The parent audit context, or <i>NULL</i> if this audit context has no parent
     */
    public AuditContext getParent() {
        return parent;
    }

    /**
     * <p>
     *     Gets the set of auditData that have been initialized on this context.
     * </p>
     *
     *  <p>
     *      Returns a copy of the internal set rather than the set itself, because classes that extend this may wish to use
     *  a mutable set of this data, whilst others may wish to make it immutable.  The potential increase of an additional copy
     *  is negated by the need for different implementations.
     *  </p>
     *
     * @return Collection of {@link AuditData} that has been added to the context
     */
    public Collection<AuditData> getAuditDatas() {
        return new ArrayList<AuditData>(auditDatas);
    }

    /**
     * <p>
     *     Creates the initial context for an execution path, requiring the principal and initial context name
     * </p>
     *
     *     <p>
     *         If principal is <i>NULL</i> will default to the empty string
     *     </p>
     *
     * @param principal Represents the principal being authenticated
     * @param contextName Represents the name of the initial context being transitioned, name should be of a consistent nature for all contextes other than the principal id.
     * @return Initial context for this thread of execution
     * @throws  AuditException When auditing fails to be initialized;
     */
    public static AuditContext createInitialContext(String principal, final String contextName) throws AuditException{
        if(principal == null)
            principal = EMPTY_PRINCIPAL;

        if(contextName == null)
            throw new  IllegalArgumentException("ContextName was null");

        final MutableAuditContext out = new MutableAuditContext(principal, contextName);
        out.log = AuditLog.getLog();
        out.transactionId = out.log.generateTransactionId();
        LOGGER.logp(Level.FINEST, CLASSNAME, "logEvent", CREATED_AUDIT_CONTEXT, out.transactionId);
        return out;
    }

    /**
     * <p>
     *     Creates a new audit context
     * </p>
     *
     * @param principal_ Represents the identifiable name to associate the auditing events to
     * @param initialContext_ Represents the current context state that is being transitioned
     */
    protected AuditContext(final String principal_, final String initialContext_){
        principal = principal_;
        contextName = initialContext_;
    }


    /**
     * Creates a new child audit context for the existing audit context, representing a transitional state.
     * 
     * <p>
     *      New child context inherits the current principal, transaction id and audit log, in addition to a copy of the audit data that has been
     * added to this context at the time the child is created.
     * </p>
     *
     * @param childContextName Name of the context that is about to run
     * @return Audit context that has inherited all parent's state, with the current audit context represented as the parent.
     */
    public AuditContext createChildContext(final String childContextName){
        if(childContextName == null)
            throw new IllegalArgumentException("ContextName was null");

        final MutableAuditContext out = new MutableAuditContext(principal, childContextName);
        out.transactionId = transactionId;
        out.parent = this;
        out.setAuditDatas(auditDatas);
        out.log = log;
        return out;
    }

    /**
     * Adds an audit datas to the context, mixing well with any datas that are added from different sources, via the {@link MutableAuditContext#setAuditDatas(Collection)} method
     *
     * @param auditData Variable argurment of auditable datas to be associated to each event in this context
     */
    public void addAuditData(final AuditData... auditData){
        if(auditData != null)
            for(final AuditData dataToAdd : auditData)
                auditDatas.add(dataToAdd);
    }

    /**
     * Lists the context names from the outermost parent down to this context
     *
     * @return List of context names, ordered from the root context to the current one
     */
    public List<String> listContextNames(){
        AuditContext current = this;
        final List<String> out = new LinkedList<String>();
        while(current != null){
            out.add(0, current.contextName);
            current = current.parent;
        }
        return out;
    }

    /**
     * Name associated to the current context
     *
     * @return String name of the current context
     */
    public String getContextName() {
        return contextName;
    }

    /**
     * Represents the principal associated to this context
     *
     * @return String represeting the identifiable name of the executing principal
     */
    public String getPrincipal(){
        return principal;
    }

    /**
     * Represents the current transaction id that this context is executing, used for tracking an entity's journey through the system.  Typically
     * used for correlating events as part of the current transaction execution.
     *
     * @return String representing the generated correlation id for the current context
     */
    public String getTransactionId(){
        return transactionId;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();

        buffer.append("Transaction id: ").append(transactionId);
        buffer.append(" Principal: ").append(principal);
        buffer.append(" Context name:").append(contextName);
        buffer.append(" Audit data: ").append(auditDatas);
        buffer.append(" Parent: {").append(parent).append('}');

        return buffer.toString();
    }
}
