package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;

/**
 * Contains the interesting information reported back from a login request.
 */
interface LoginResponseData {

    /**
     * Retrieves user name.
     */
    String getUserName();

    /**
     * Retrieves the domain against which the user was authenticated.
     */
    String getDomain();

    /**
     * Retrieves the node name, or <code>null</code> if not provided.
     */
    String getNodeName();

    /**
     * Retrieves the login transaction comment, or <code>null</code> if not
     * provided.
     */
    String getTransactionComment();

    /**
     * Retrieves the ticket flags.
     */
    TicketFlags getRestrictions();

    /**
     * Retrieves the encrypted service ticket.
     */
    byte[] getToken();

    /**
     * Whether the acknowledgement may be sent over a stateless connection.
     *
     * @return {@code true} if a stateless acknowledgement is allowed, {@code false} otherwise.
     */
    boolean allowsStatelessAcknowledgement();
}
