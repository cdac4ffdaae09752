package com.ixravio.security.enterprise.jaas.login.imported;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

import javax.security.auth.callback.Callback;

/**
 * A Callback that is used by the ImportedLoginModule to get the exported security context from the
 * CallbackHandler
 */
public class ExportedContextCallback implements Callback, Serializable
{
    private static final long serialVersionUID = 8011674812977076179L;
    private byte[] exportedContext;
    private String domainName;

    /**
     * Call this method to remove security sensitive information from memory. The contents of the
     * exported context are scrubbed and set to null by this method. It does nothing if no exported
     * context is set.
     */
    public void clearContext()
    {
        if (exportedContext != null)
        {
            // The bytes are overwritten before the reference is dropped, so the secret does not
            // remain in the array.
            Arrays.fill(exportedContext, (byte)0xFF);
            exportedContext = null;
        }
    }

    /**
     * @return the exported security context set on this Callback instance. This method returns null
     *         if no context is set.
     */
    public byte[] getExportedContext()
    {
        // A copy is returned, so callers can scrub their own array without changing the stored
        // context.
        return exportedContext != null ? exportedContext.clone() : null;
    }

    /*
     * Make a copy of exportedContext instead of actually using the one that was put into the stream
     * by the default deserialize algorithm, so we can clear out the security sensitive data in the
     * original
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        if (exportedContext != null)
        {
            byte[] old = exportedContext;
            exportedContext = old.clone();
            // The array filled in by default deserialization is overwritten once it has been
            // copied.
            Arrays.fill(old, (byte)0xFF);
        }
    }

    /**
     * Set the exported security context to be processed. Implementors of the CallbackHandler should
     * first check the value of the domain via {@link #getDomain()} to decide whether or not to
     * pass on this context to the ImportedLoginModule
     * 
     * @param exportedContext the exported security context.
     */
    public void setExportedContext(byte[] exportedContext)
    {
        if (this.exportedContext != null)
        {
            Arrays.fill(this.exportedContext, (byte)0xFF);
        }
        // The caller's array is copied, so the caller stays responsible for scrubbing its own
        // buffer.
        this.exportedContext = exportedContext != null ? exportedContext.clone() : null;
    }

    /**
     * @return the domain for this exported security context, or null if the domain has not been set
     */
    public String getDomain()
    {
        return domainName;
    }

    /**
     * Set the target of the exported security context (the domain for which this security context
     * is going to be used.) Implementors of the CallbackHandler should first decide whether or not
     * to hand out the context to the ImportedLoginModule.
     * 
     * @param domainName the domain name or domain id of the target domain. It should be up to
     *            ImportedLoginModule to verify that the given domain name or id is properly
     *            resolved.
     */
    public void setDomain(String domainName)
    {
        this.domainName = domainName;
    }
}
