package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.DomainCallException;

/**
 * <p>
 * <b>The exception for problems during call processing.</b>
 * 
 * <p>
 * The {@link DomainCallException} is thrown to indicate problems that occur
 * during the processing of a server call. Within this type a {@link Connection}
 * object and call name are used to represent the call.
 */
class GeneralDomainCallException extends DomainCallException {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String domain;
    private final String user;

    /**
     * The domain and user are read from the connection, so connection must be non-null.
     */
    private static String buildMessage(String name, Connection connection, String addMessage) {
        return buildMessage(name, connection.getCanonicalDomainName(), connection.getUser(), addMessage);
    }

    /**
     * Example: name "x", domain "d", user null, addMessage "m" gives "Call failure: name = x,
     * domain = d, m". A null user or addMessage leaves its part out, but a null name or domain
     * prints as "null".
     */
    private static String buildMessage(String name, String domain, String user, String addMessage) {
        String result;
        result = "Call failure: name = " + name + ", domain = " + domain;
        if (user != null) {
            result += ", user = " + user;
        }
        if (addMessage != null) {
            result += ", " + addMessage;
        }
        return result;
    }

    /**
     * Create the exception using a call name and a {@link Connection} object. A
     * default message is created using the call name and the {@link Connection}
     * object.
     * 
     * @param name the call name
     * @param connection the {@link Connection} object
     */
    GeneralDomainCallException(String name, Connection connection) {
        this(name, connection, null, null);
    }

    /**
     * Create the exception using a call name, domain name, and user name. A
     * default message is created using the call name and the domain name.
     * 
     * @param name the call name
     * @param domain the domain name
     * @param user the user name
     */
    GeneralDomainCallException(String name, String domain, String user) {
        this(name, domain, user, null, null);
    }

    /**
     * Create the exception using a call name and a {@link Connection} object,
     * and a nested cause. A default message is created using the call name and
     * the {@link Connection} object.
     * 
     * @param name the call name
     * @param connection the {@link Connection} object
     * @param cause the nested cause
     */
    GeneralDomainCallException(String name, Connection connection, Throwable cause) {
        this(name, connection, null, cause);
    }

    /**
     * Create the exception using a call name, domain name, user name, and a
     * nested cause. A default message is created using the call name and the
     * domain name.
     * 
     * @param name the call name
     * @param domain the domain name
     * @param user the user name
     * @param cause the nested cause
     */
    GeneralDomainCallException(String name, String domain, String user, Throwable cause) {
        this(name, domain, user, null, cause);
    }

    /**
     * Create the exception using a name and a {@link Connection} object. A
     * default message is created using the name and the {@link Connection}
     * object with the specified message appended.
     * 
     * @param name the call name
     * @param connection the {@link Connection} object
     * @param addMessage additional message content.
     * @param cause the nested cause.
     */
    GeneralDomainCallException(String name, Connection connection, String addMessage, Throwable cause) {
        super(buildMessage(name, connection, addMessage), cause);
        this.name = name;
        // The domain and user are read again after the message is built, so the fields match the
        // message only if the connection returns the same values both times.
        this.domain = connection.getCanonicalDomainName();
        this.user = connection.getUser();
    }

    /**
     * Create the exception using a name, domain, user and cause. A default
     * message is created using the name, domain and user with the specified
     * message appended.
     * 
     * @param name the call name
     * @param domain the domain name
     * @param user the user name
     * @param addMessage additional message content.
     * @param cause the nested cause.
     */
    GeneralDomainCallException(String name, String domain, String user, String addMessage, Throwable cause) {
        // The fields keep the values exactly as passed, null included.
        super(buildMessage(name, domain, user, addMessage), cause);
        this.name = name;
        this.domain = domain;
        this.user = user;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomain() {
        return this.domain;
    }

    /**
     * Provides the user name associated with the Domain relevant to this
     * exception.
     * 
     * @return The user name associated with the domain.
     */
    @Override
    public String getUser() {
        return this.user;
    }

}
