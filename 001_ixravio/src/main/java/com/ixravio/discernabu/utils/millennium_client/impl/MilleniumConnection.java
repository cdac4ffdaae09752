/*
 * Wraps an enterprise client Connection behind a JAAS login so callers can run remote programs and
 * MPages. Construction installs a JAAS configuration and builds a LoginContext. login then stores
 * the credentials on the LoginHandler, authenticates, and opens the Connection for the resulting
 * subject and domain. runProgram and runMPage both go through that Connection, so login must
 * succeed before either is called. Failures of the called program or MPage surface as
 * RunProgramException.
 */
package com.ixravio.discernabu.utils.millennium_client.impl;

import com.ixravio.discernabu.utils.millennium_client.ifaces.IMilleniumConnection;
import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;
import com.ixravio.discernabu.utils.millennium_client.impl.config.LoginHandler;
import com.ixravio.discernabu.utils.millennium_client.impl.config.MillenniumConfiguration;
import com.ixravio.discernabu.utils.millennium_client.impl.delegates.MPageDelegate;
import com.ixravio.discernabu.utils.millennium_client.impl.delegates.MapProgramDelegate;
import com.ixravio.discernabu.utils.millennium_client.impl.exceptions.RunProgramException;
import com.ixravio.discernabu.utils.millennium_client.impl.mapper.Message;
import com.ixravio.system.enterprise.client.AbstractScriptDelegate;
import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.ConnectionFactory;
import com.ixravio.system.enterprise.client.ScriptCall;
import com.ixravio.system.enterprise.client.ServiceCall;

import java.lang.reflect.Field;
import java.util.Map;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class MilleniumConnection implements IMilleniumConnection {
    private String domain;
    private String username;    
    private LoginContext loginContext;
    /**
     * Null until login succeeds, so runProgram and runMPage need a prior login.
     */
    private Connection connection;
    private LoginHandler loginHandler;
    private Configuration configuration;

    public MilleniumConnection() throws LoginException {
        construct(null, null, null);
    }

    public MilleniumConnection(LoginContext loginContext, LoginHandler loginHandler, Configuration configuration) throws LoginException {
        construct(loginContext, loginHandler, configuration);
    }

    /**
     * Shared by both constructors: each null argument is replaced by a default, namely a new
     * LoginHandler, a MillenniumConfiguration, or a LoginContext named "richapps".
     */
    private void construct(LoginContext loginContext, LoginHandler loginHandler, Configuration configuration) throws LoginException {
        if (loginHandler == null)
            this.loginHandler = new LoginHandler();
        else
            this.loginHandler = loginHandler;

        if (configuration == null)
            this.configuration = new MillenniumConfiguration();
        else
            this.configuration = configuration;

        // Sets the process-wide JAAS configuration; this must come before the LoginContext is
        // built, because that constructor looks up its entry in the installed configuration.
        Configuration.setConfiguration(this.configuration);

        if (loginContext == null)
            this.loginContext = new LoginContext("richapps", this.loginHandler);
        else
            this.loginContext = loginContext;
    }

    @Override
    public void login(String username, String password, String domain) throws LoginException {
        // Reinstalled because the configuration is global, and another instance may have replaced
        // it since construction.
        Configuration.setConfiguration(configuration);
        // The username is upper-cased both for the handler and for the stored value; a null
        // username throws NullPointerException here, before any credential is stored.
        loginHandler.setUsername(username.toUpperCase());
        loginHandler.setPassword(password);
        loginHandler.setDomain(domain);
        setUsername(username.toUpperCase());
        setDomain(domain);

        loginContext.login();
        this.connection = ConnectionFactory.getInstance().getConnection(loginContext.getSubject(), getDomain());
    }

    @Override
    public IMessage runProgram(String name, IMessage parameters) throws Exception {
        ServiceCall call =
                this.connection.getServiceCall(name, new MapProgramDelegate(parameters.getContents()));

        IMessage reply = null;
        try {
            // The raw reply is cast to a map and wrapped as a Message; a reply of another type
            // fails the cast inside the try and goes to the catch below.
            reply = new Message((Map<String, Object>) call.call());
        } catch (Exception e) {
            // an exception whose "name" field matches the program name is
            // reported as a RunProgramException; other exceptions are
            // rethrown as they are
            try {
                // getDeclaredField looks only at the exception's own class, so a name field
                // inherited from a superclass is not found and the original exception is rethrown.
                Field f = e.getClass().getDeclaredField("name");
                f.setAccessible(true);
                String exceptionName = (String) f.get(e);
                if (exceptionName.toUpperCase().equals(name.toUpperCase()))
                    throw new RunProgramException(e);
            } catch (NoSuchFieldException ee) {
                throw e;
            } catch (IllegalAccessException e1) {
                throw e1;
            }
            // An exception that names another program is rethrown as it is.
            throw e;
        }
        return reply;
    }

    @Override
    public String runMPage(String name, String params, String blobIn) throws Exception {
        // The MPage name, form parameters and body travel in the delegate; the call itself always
        // targets the script ccl_run_mpage.
        AbstractScriptDelegate delegate = new MPageDelegate(name, params, blobIn);
        ScriptCall call =
                this.connection.getScriptCall("ccl_run_mpage", delegate);
        String result = "";
        try {
            long start = System.nanoTime();
            result = call.call().toString();
            long end = System.nanoTime();
            // Converts nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5, and prints it on
            // every call.
            double diff = (end-start)/1e6;
            System.out.println("call: " + diff);
        } catch (Exception e) {
            // Unlike runProgram, every failure here, whatever its cause, is wrapped as
            // RunProgramException.
            throw new RunProgramException(e);
        }
        return result;
    }

    @Override
    public String getDomain() {
        return this.domain;
    }

    @Override
    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }
}
