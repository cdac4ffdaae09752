package com.ixravio.security.enterprise.jaas.internal.client.login;

/**
 * Contains the information reported back from an LDAP login request.
 */
interface LdapLoginResponseData extends LoginResponseData {

    /**
     * Retrieves the expiration window for the user.
     */
    short getExpirationWindow();

    /**
     * Retrieves the policy to apply to the user's password when changing passwords.
     */
    short getPasswordChangePolicy();

    /**
     * Retrieves the user's custom expiration message.
     */
    String getCustomExpirationMessage();

    int getAuthMode();

    int getSslType();

    /**
     * @return The bind user name which should be used for authenticating against a 3rd party LDAP server
     */
    String getBindName();

    /**
     * @return The search base which should be used for locating a user's record on a 3rd party LDAP server
     */
    String getSearchBase();
}
