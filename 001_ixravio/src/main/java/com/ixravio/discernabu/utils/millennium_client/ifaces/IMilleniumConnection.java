package com.ixravio.discernabu.utils.millennium_client.ifaces;

import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;

import javax.security.auth.login.LoginException;

/**
 * Implement a common contract for any Millennium connection
 *
 */
public interface IMilleniumConnection {

    /**
     * Authenticate against the configured authentication provider
     * @param username Username to authenticate with
     * @param password User password
     * @param domain Ixravio domain
     * @throws LoginException Thrown when the login fails
     */
    void login(String username, String password, String domain) throws LoginException;

    /**
     * Execute a DiscernProgram on the connected host
     * @param name DiscernProgramName (script name)
     * @param parameters DiscernProgram parameters
     * @return DiscernProgram reply
     * @throws Exception When program throws an exception
     */
    IMessage runProgram(String name, IMessage parameters) throws Exception;

    /**
     * Execute an MPage on the connected host
     * @param name Name of the remote MPage
     * @param params FORM parameters to send to the MPage
     * @param blobIn POST body to send to the MPage
     * @return MPage output
     * @throws Exception When MPage throws an exception
     */
    String runMPage(String name, String params, String blobIn) throws Exception;

    /**
     * Implementations set the domain from login(); a later setDomain changes what the next
     * connection lookup uses.
     */
    public String getDomain();
    public void setDomain(String domain);

    /**
     * Implementations store the username upper-cased by login(), not as typed by the caller.
     */
    public String getUsername();
    public void setUsername(String username);
}
