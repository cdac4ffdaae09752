package com.ixravio.security.auditing;

import com.ixravio.security.auditing.data.AuditData;
import com.ixravio.security.auditing.data.AuditSourceHelper;
import com.ixravio.security.auditing.data.EventName;
import com.ixravio.security.auditing.data.Status;
import com.ixravio.security.auditing.exception.AuditException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 *     Class that represents an audit log, that supports the writing of audit messages
 * that is surrounded by a transaction context used for providing additional data
 * for the audit context.
 * </p>
 *
 * <p>
 *     Implementing AuditLog implementations must be able to support multithreading
 * environments, many transactions will be updating the AuditLog at any one time.
 * Any state CANNOT be shared between instances of this log, it must be stateless
 * or in a thread local state.
 * </p>
 */
public abstract class AuditLog {

    /**
     * Auditdata constant of the current date of event, current date at time of logging
     */
    protected static final String CURRENT_DATETIME = "com.ixravio.security.auditing.data.CurrentDate";

    //Strings used to identify actions logged by the AuditLog.

    /**
     * Exceptions creating log from system property
     */
    private static final String EXCEPTION_CREATING_FROM_SYSTEM_PROPERTY = "com.ixravio.security.auditing.AuditLog.exception_creating_from_system_property";
    /**
     * Loading AuditLog from system property
     */
    private static final String LOADING_FROM_SYSTEM_PROPERTY = "com.ixravio.security.auditing.AuditLog.loading_from_system_property";

    /**
     * Multiple providers not supported
     */
    private static final String MULTIPLE_PROVIDERS_NOT_SUPPORTED = "com.ixravio.security.auditing.AuditLog.multiple_providers_not_supported";

    /**
     * No provider found
     */
    private static final String NO_PROVIDER_FOUND = "com.ixravio.security.auditing.AuditLog.no_provider_found";

    /**
     * Generating default transaction id.
     */
    private static final String GENERATING_DEFAULT_TRANSACTION_ID = "com.ixravio.security.auditing.AuditLog.generating_default_transaction_id";

    /**
     * Class name used for logging audit messages.
     */
    private static final String CLASSNAME = AuditLog.class.getName();

    /**
     * Logger used for logging audit messages, acting as part of the framework
     */
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME, "com.ixravio.security.auditing.audit_messages");

    /**
     * Logs a particular event with the given AuditLog.
     *
     * <p>
     *     This method is reserved for AuditContext to log an event, there will be
     * no need to invoke this method anywhere outsize of this framework.
     * </p>
     *
     * @param context Current executing context, containing all information required to log out a particular event
     * @param eventName Name of a event that can occur during the system lifecycle
     * @param status Final status of the logged event
     * @param auditDatas Additional context specific data to the event, not including tracking information within the context
     * @throws AuditException Wrapper for any exeception that has occurred during the logging of the context
     */
    public abstract void log(AuditContext context, EventName eventName, Status status, final Collection<AuditData> auditDatas) throws AuditException;

    /**
     * <p>
     *     Generates a transaction id to be used for auditing records, this method
     * is responsible for creating ids for a request to show throughout the request,
     * printing a relationship between the same record
     * </p>
     *
     * <p>
     *     This method can be overriden by a concrete implementation to broadly describe
     * a implementation specific transaction Id.
     * </p>
     *
     *
     * <p>
     *     <b>This method does not need to be invoked publically</b>
     * </p>
     *
     * @return String simply represented as per a random UUID
     */
    public String generateTransactionId() {
        LOGGER.logp(Level.FINEST, CLASSNAME, "generateTransactionId",GENERATING_DEFAULT_TRANSACTION_ID);
        return UUID.randomUUID().toString();
    }



    /**
     * <p>
     * Returns the log to use for tracking {@link AuditContext} information.  If the system property named after
     * this class holds a class name, that class is instantiated.  Otherwise this implementation
     * will return the first {@link AuditLog} its finds that is registered as a {@link java.util.ServiceLoader} provider
     * in {@code META-INF/services}, usiing {@link AuditLog} as the provider interface, provided that there is only one present in the system.
     * </p>
     * @return AuditLog instance, where the internal implementation will be resolved through the system property or a service registry
     * @throws IllegalStateException If the configured class can not be loaded, the auditing feature has not been configured with the service registry of the JRE ( Java Runtime Environment ) or multiple providers are present when only one is allowed
     */
    public static final AuditLog getLog() {
        final String className = System.getProperty(CLASSNAME);

        if(className != null && !className.trim().equals("")) {
            LOGGER.logp(Level.FINEST, CLASSNAME, "getLog", LOADING_FROM_SYSTEM_PROPERTY, className);
            try{
                return (AuditLog)Class.forName(className).newInstance();
            }
            catch (ClassCastException cce) {
                LOGGER.logp(Level.WARNING, CLASSNAME, "getLog", EXCEPTION_CREATING_FROM_SYSTEM_PROPERTY, cce);
                throw new IllegalStateException("Class cast exception for '" + className + "' as requested by system property '" + CLASSNAME + '\'', cce);
            }
            catch (RuntimeException re) {
                throw re;
            }
            catch (Exception e) {
                LOGGER.logp(Level.WARNING, CLASSNAME, "getLog", EXCEPTION_CREATING_FROM_SYSTEM_PROPERTY, e);
                throw new IllegalStateException("Unable to load class '" + className + "' as requested by system property '" + CLASSNAME + '\'', e);
            }
        }
        else {
            final Iterator<AuditLog> providerIterator = ServiceLoader.load(AuditLog.class, AuditLog.class.getClassLoader()).iterator();
            if(providerIterator.hasNext()){
                final AuditLog provider = providerIterator.next();
                if(providerIterator.hasNext()){
                    LOGGER.logp(Level.WARNING, CLASSNAME, "getLog", MULTIPLE_PROVIDERS_NOT_SUPPORTED);
                    throw new IllegalStateException("Auditing supports single service provider only, multiple found");
                }

                return provider;
            }
            else{
                //No provider configured
                LOGGER.logp(Level.WARNING, CLASSNAME, "getLog", NO_PROVIDER_FOUND);
                throw new IllegalStateException("No AuditLog provider found");
            }
        }
    }


    /**
     * Generates the Date event occured on, providing it as {@link AuditData}.
     *
     *
     * @return AuditData set to the current date time when it was called.
     */
    public AuditData getCurrentDatetime(){
        return AuditData.create(CURRENT_DATETIME, new Date());
    }

    /**
     * Generates a default source using the current network at the time of execution
     *
     * @return AuditData representing the network name executing this request.
     */
    public AuditData getDefaultSource(){
        return AuditSourceHelper.getNetworkId();
    }

}
