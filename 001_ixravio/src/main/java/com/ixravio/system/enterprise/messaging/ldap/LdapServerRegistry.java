package com.ixravio.system.enterprise.messaging.ldap;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.Collection;

/**
 * Registry for locating the available LDAP servers for an enterprise domain.
 */
public abstract class LdapServerRegistry
{
    private static final ErrorReporter ERROR =
            ErrorReporterManager.getManager().getErrorReporter(
                    LdapServerRegistry.class);
    private static final LdapServerRegistry INSTANCE;
    private static final Throwable spiLookupError;

    /**
     * The provider is chosen once, at class load. IllegalStateException from the lookup falls back
     * to the default registry. Any other exception or linkage error is reported and leaves
     * INSTANCE null, with the error kept for getInstance.
     */
    static
    {
        Throwable err = null;
        LdapServerRegistry reg;
        try
        {
            reg = ServiceProviderLookupFacility
                    .constructServiceProvider(LdapServerRegistry.class);
        }
        catch (IllegalStateException ie)
        {
            // No provider found; fall back to the default registry.
            reg = new DefaultLdapServerRegistry();
        }
        catch (Exception e)
        {
            err = e;
            reg = null;

            ERROR.report("com.ixravio.system.enterprise.messaging.common.spi.bad",
                         e, new Object[] {LdapServerRegistry.class.getName()});
        }
        catch (LinkageError le)
        {
            err = le;
            reg = null;

            ERROR.report("com.ixravio.system.enterprise.messaging.common.spi.bad",
                         le, new Object[] {LdapServerRegistry.class.getName()});
        }

        INSTANCE = reg;
        spiLookupError = err;
    }

    /**
     * Protected so that service providers can subclass it.
     */
    protected LdapServerRegistry()
    {
        return;
    }

    /**
     * @return An instance of the LdapServerRegistry.
     */
    public static LdapServerRegistry getInstance()
    {
        // After a failed lookup, every call throws, with the lookup error as cause.
        if (INSTANCE == null)
        {
            IllegalStateException ise = new IllegalStateException();
            ise.initCause(spiLookupError);
            throw ise;
        }
        return INSTANCE;
    }

    /**
     * Returns a list of LDAP servers for the given domain.
     * Fails with an empty list if the domain is unrecognized or if an error is
     * encountered while trying to resolve the domain name.
     *    
     * @param domainName The enterprise domain name.
     * @return An unmodifiable {@link Collection} of {@link LdapServer}s, or an
     * empty list if the domain can't be resolved.
     * @deprecated Use {@link #getLdapServers(EnterpriseDomain)} instead.
     */
    @Deprecated
    public abstract Collection<LdapServer> getLdapServers(String domainName);

    /**
     * Returns a list of LDAP servers for the given domain.
     * Fails with an empty list if the domain can't be resolved.
     * 
     * @param domain The domain.
     * @return An unmodifiable {@link Collection} of {@link LdapServer}s, or an
     * empty list if the domain can't be resolved.
     */
    public Collection<LdapServer> getLdapServers(EnterpriseDomain domain)
    {
        // This default passes the simple name, so an implementation that only provides the String
        // overload receives simple names from here.
        return getLdapServers(domain.getSimpleName());
    }
}
