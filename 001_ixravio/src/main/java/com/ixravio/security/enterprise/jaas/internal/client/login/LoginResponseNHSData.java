package com.ixravio.security.enterprise.jaas.internal.client.login;

/**
 * Contains the commonly needed information from a successful login call.
 */
interface LoginResponseNHSData {

    /**
     * Retrieves user name.
     */
    String getUserName();

    /**
     * Retrieves the domain against which the user was authenticated.
     */
    String getDomain();

    /**
     * Retrieves the encrypted service ticket.
     */
    byte[] getToken();
}
