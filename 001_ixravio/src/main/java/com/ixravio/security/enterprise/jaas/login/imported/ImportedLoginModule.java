/*
 * Runs the JAAS login phases for a security context that was exported elsewhere and handed in
 * through the callback handler. login asks the handler to fill an ExportedContextCallback, copies
 * out the context bytes and domain, and passes them to AuthenticationService.importContext to get
 * DomainCredentials. commit puts those credentials on the Subject; logout removes them (unless the
 * Subject is read-only) and destroys them; abort calls logout only after a successful commit. Two
 * flags carry state between these phases and are reset by clean after initialize, abort and
 * logout.
 */
package com.ixravio.security.enterprise.jaas.login.imported;

import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationService;
import com.ixravio.security.enterprise.jaas.service.DomainCredentials;
import com.ixravio.system.i18n.util.MessageFormatter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * LoginModule that imports exported security contexts through
 * {@link com.ixravio.security.enterprise.jaas.service.AuthenticationService}. Context is transfered
 * from the CallbackHandler by having the CallbackHandler set the {@link ExportedContextCallback}.
 * This callback is for this LoginModule only.
 * 
 * 
 * <h5>Configuration Examples</h5>
 * 
 * <pre>
 * 
 * <strong>JAAS Login Module Configuration</strong>
 * 
 * IXRAVIO_ENTERPRISE {
 * com.ixravio.security.enterprise.jaas.login.imported.ImportedLoginModule required;
 * 
 * };
 * 
 * <strong>Usage</strong>
 * 
 * LoginContext context = new LoginContext(ImportedLoginModule.class.getName(), new CallbackHandler(){
 *    public void handle( Callback[] callbacks ) throws IOException, UnsupportedCallbackException {
 *       for(Callback cb: callbacks){
 *          //check is cb is ExportedContextCallback then set the context and return
 *       }
 *    }
 * }) ;                                         
 * 
 * 
 * </pre>
 * 
 * @see ExportedContextCallback
 */
public class ImportedLoginModule implements LoginModule
{
    private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.login.imported.";

    private Subject subject;
    private CallbackHandler handler;

    /**
     * importSucceeded is set only at the end of login and commitSucceeded only at the end of
     * commit; abort and logout use them to decide what to undo and what to return.
     */
    private boolean importSucceeded;
    private boolean commitSucceeded;

    private DomainCredentials domainCredentials;

    private static String i18n(String keySuffix)
    {
        return MessageFormatter.formatMessageByKey(KEY_PREFIX + keySuffix);
    }

    /**
     * {@inheritDoc}
     */
    public boolean abort() throws LoginException
    {
        try
        {
            // Captured before the finally block runs clean(), so the return value still reports
            // whether login had succeeded.
            boolean succeeded = importSucceeded;

            if (commitSucceeded)
            {
                // Credentials reach the Subject only in commit, so before a successful commit
                // there is nothing to remove; clean still drops the reference.
                logout();
            }

            return succeeded;
        } finally
        {
            clean();
        }
    }

    private void clean()
    {
        importSucceeded = false;
        commitSucceeded = false;
        domainCredentials = null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean commit() throws LoginException
    {
        if (!importSucceeded) return false;

        if (subject.isReadOnly())
        {
            throw new LoginException("Subject is read only");
        }

        domainCredentials.commitToSubject(subject);
        // Set only after commitToSubject returns, so if that call throws, abort will not try to
        // remove credentials from the Subject.
        commitSucceeded = true;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void initialize(Subject _subject, CallbackHandler callbackHandler,
            Map<String, ?> sharedState, Map<String, ?> options)
    {
        subject = _subject;
        handler = callbackHandler;

        clean();
    }

    /**
     * {@inheritDoc}
     */
    public boolean login() throws LoginException
    {

        if (handler == null)
            throw new LoginException("No callback handler was provided");

        ExportedContextCallback ctxt_callback = new ExportedContextCallback();
        byte[] ctxt;
        String domainName;

        try
        {
            handler.handle(new Callback[] {
                ctxt_callback
            });

            // getExportedContext returns a clone, so ctxt stays usable after clearContext in the
            // finally block overwrites the callback's own array.
            ctxt = ctxt_callback.getExportedContext();
            if (ctxt == null)
                throw new LoginException("context was not specified in the ExportedContextCallback");

            domainName = ctxt_callback.getDomain();

        } catch (IOException ex)
        {
            throw (LoginException)new LoginException(ex.toString()).initCause(ex);
        } catch (UnsupportedCallbackException ex)
        {
            throw (LoginException)new LoginException(ex.toString()).initCause(ex);
        } finally
        {
            // Runs on every path, including handler exceptions and a missing context, so the
            // callback never keeps the context bytes.
            ctxt_callback.clearContext();
        }

        try
        {
            // domainName is null if the handler never called setDomain; it is passed to
            // importContext unchanged.
            domainCredentials = AuthenticationService.getInstance().importContext(ctxt, domainName);
        } catch (SecurityProtocolException ex)
        {
            // A SecurityProtocolException is reported as InvalidContextFormatException, a
            // FailedLoginException; an AuthenticationException is reported as
            // DomainCommunicationException.
            throw new InvalidContextFormatException(i18n("invalid_format"), ex);
        } catch (AuthenticationException ex)
        {
            throw new DomainCommunicationException(i18n("comm_failure"), ex);
        } finally
        {
            // ctxt is non-null here because the earlier check throws otherwise; the local copy is
            // overwritten whether the import succeeded or threw.
            Arrays.fill(ctxt, (byte)0xFF);
        }

        importSucceeded = true;
        return importSucceeded;
    }

    /**
     * {@inheritDoc}
     */
    public boolean logout() throws LoginException
    {
        try
        {
            if (commitSucceeded)
            {
                if (!subject.isReadOnly())
                {
                    domainCredentials.removeFromSubject(subject);
                }
                try
                {
                    domainCredentials.destroyCredentials();
                } catch (DestroyFailedException e)
                {
                    // Because of the outer finally, clean still resets the flags and credentials
                    // even when destroying them fails.
                    throw (LoginException)new LoginException(e.toString()).initCause(e);
                }
            }

            // Returns true whenever login had succeeded, even if commit never ran.
            return importSucceeded;
        } finally
        {
            clean();
        }
    }
}
