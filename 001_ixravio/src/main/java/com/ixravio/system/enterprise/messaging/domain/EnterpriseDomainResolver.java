package com.ixravio.system.enterprise.messaging.domain;

import com.ixravio.system.enterprise.messaging.internal.domain.DefaultEnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.internal.util.ServiceProvider;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;

/**
 * Provides a mechanism to resolve domain names to {@link EnterpriseDomain EnterpriseDomains}.
 * 
 * Implementations of this class can use a pre-defined set of enterprise domains to perform resolution, or use an
 * algorithmic mechanism, or a combination of both.
 */
public abstract class EnterpriseDomainResolver {
    
    /**
     * Created before the static block that uses it, since static initializers run in textual
     * order.
     */
    private static final ErrorReporter errorReporter = ErrorReporterManager.getManager().getErrorReporter(EnterpriseDomainResolver.class);
    
    private static final EnterpriseDomainResolver instance;
    private static final Throwable providerError;
    
    /**
     * Returns an instance of {@link EnterpriseDomainResolver}.
     * 
     * Implementations of {@link EnterpriseDomainResolver} are loaded through
     * {@link com.ixravio.system.enterprise.messaging.internal.util.ServiceProvider ServiceProvider}, which falls back
     * to an instance of {@link com.ixravio.system.enterprise.messaging.internal.domain.DefaultEnterpriseDomainResolver 
     * DefaultEnterpriseDomainResolver}.
     * 
     * @return An instance of {@link EnterpriseDomainResolver}
     * 
     * @throws IllegalStateException if there is a problem loading the provider
     * 
     * @see #resolve(String)
     */
    public static EnterpriseDomainResolver getInstance() {
        
        if (instance == null) {
            
            // Both fields are set once in the static block; a null instance means loading failed,
            // and providerError holds the reason, which may itself be null.
            throw (IllegalStateException) new IllegalStateException("Unable to load service provider for EnterpriseDomainResolver: " + providerError).initCause(providerError);
        }
        
        return instance;
    }

    /**
     * Protected constructor
     */
    protected EnterpriseDomainResolver() {
        super();
    }

    /**
     * Resolves the specified domain name to an instance of {@link EnterpriseDomain}
     * 
     * @param domainName The enterprise domain name.  Cannot be <code>null</code>
     * 
     * @return An instance of {@link EnterpriseDomain}
     * @throws EnterpriseDomainNotFoundException if the <code>domain</code> parameter does not end with a valid top level 
     *         domain or if the <code>domain</code> parameter does not map to a known domain (if using a implementation 
     *         that uses a  pre-defined list of domains).
     * @throws NullPointerException if <code>domainName</code> is <code>null</code>
     */
    public abstract EnterpriseDomain resolve(String domainName) throws EnterpriseDomainNotFoundException;
    
    /**
     * Creates an {@link EnterpriseDomain} with the specified canonical name.
     * 
     * @param canonicalName The canonical name of the domain
     * @return A new {@link EnterpriseDomain}
     */
    protected final EnterpriseDomain createEnterpriseDomain(final String canonicalName) {
        
        // Lets subclasses in any package build domains through the package-private constructor; it
        // throws the same exceptions as that constructor.
        return new EnterpriseDomain(canonicalName);
    }
    
    /**
     * Subclasses decide what cached information, if any, is dropped for the given simple name.
     */
    public abstract void clearDomainInformation(final String simpleName);
    
    static {
        
        // Runs once per class load; the default loader is only used when no other provider is
        // found.
        ServiceProvider provider = ServiceProvider.load(EnterpriseDomainResolver.class, errorReporter, new ServiceProvider.DefaultLoader<EnterpriseDomainResolver>() {
            /**
             * @see com.ixravio.system.enterprise.messaging.internal.util.ServiceProvider.DefaultLoader#load()
             */
            @Override
            public EnterpriseDomainResolver load() {
                
                return new DefaultEnterpriseDomainResolver();
            }
        });
        
        // Cast is unchecked against the provider; a failure to load leaves instance null and is
        // only reported when getInstance is called.
        instance = (EnterpriseDomainResolver) provider.getInstance();
        providerError = provider.getError();
    }
}
