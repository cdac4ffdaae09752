package com.ixravio.security.auditing;

import com.ixravio.security.auditing.data.AuditData;

import java.util.Collection;

/**
 * <p>
 *     Represents a mutable audit context used during context instantiation, removing the immutablility properties
 * of the standard {@link AuditContext} to offer direct state manipulation of the underlying context.
 * </p>
 */
public class MutableAuditContext extends AuditContext {

    /**
     * Object serialization UID
     */
    private static final long serialVersionUID = 4507997534536475372L;

    /**
     * Creates a new audit context
     *
     * @param principal   Represents the identifiable name to associate the auditing events to
     * @param contextName Represents the current context state that is being transitioned
     */
    protected MutableAuditContext(final String principal, final String contextName) {
        super(principal, contextName);
    }

    /**
     * Creates an empty context
     */
    public MutableAuditContext(){
        super(null,null);
    }

    /**
     * Sets the parent on the child to the current context
     *
     * @param parent_ parent audit context
     */
    public void setParent(final AuditContext parent_){
        parent = parent_;
    }

    /**
     * Sets the principal on the child to the current context
     *
     * @param principal_ principal to be associated to the audit context
     */
    public void setPrincipal(final String principal_){
        principal = principal_;
    }

    /**
     * Sets the transactionId on the child to the current context
     *
     * @param transactionId_ String representing the id of the transaction id
     */
    public void setTransactionId(final String transactionId_){
        transactionId = transactionId_;
    }

    /**
     * Sets the current audit datas to be used the with the context, all new datas added will be associaed  to this context
     *
     * @param auditDatas_ audit datas where the contents will be copied from
     */
    public void setAuditDatas(final Collection<AuditData> auditDatas_){
        auditDatas.clear();
        auditDatas.addAll(auditDatas_);
    }

    /**
     * Sets the context name to the given value.
     * @param value  Represents the value that should be set to the context
     */
    public void setContextName(final String value){
        contextName = value;
    }
}
