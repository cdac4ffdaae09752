package com.ixravio.system.enterprise.client.interceptor;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Interceptor registry provides access to interceptor chain.
 * The chains are built when this class is loaded, based on registry
 * configuration entries. The registry is read as shown below where
 * EBPSConfig is Config/System/Enterprise and denotes the interceptor
 * configuration container.
 *
 * <pre>

   <b>EBPSConfig</b>
     Interceptors (:StringVector)
       <b>[interceptor]/Policy/[interceptor-policy]</b>

   <b>EBPSConfig/Domain/[domainName]</b>
     Interceptors (:StringVector)
       <b>[interceptor]/Policy/[interceptor-policy]</b>
 </pre>
 *
 * The <i>interceptor-policy</i> entries are implementation specific string entries
 * representing interceptor policy applied via the interceptor factory.
 *
 * The interceptor chain is defined as the union of the registry chains as follows:
 * <pre>
  commonChain = interceptors specified by EBPSConfig
  specificChain = interceptors specified by EBPSConfig/Domain/domainName
  simpleChain = interceptors specified by EBPSConfig/Domain/simpleDomainName
  activeChain = commonChain + specificChain + simpleChain
 </pre>
 */
public final class InterceptorRegistry {
    
    private static final Map<String,InterceptorChain> interceptors;
    private static final InterceptorChain commonInterceptors;

    private static final Logger logger = LoggerManager.getManager().getLogger(InterceptorRegistry.class);
    private static final ErrorReporter errorReporter = ErrorReporterManager.getManager().getErrorReporter(InterceptorRegistry.class);
    
    static {
        // All chains are built once, while the class initializes. Registry changes made after that
        // are not seen.
        Registry reg = Registry.registry(InterceptorRegistry.class.getClassLoader());
        
        commonInterceptors = getInterceptors(reg.lookup("Config/System/Enterprise"));
        
        List rootCs = reg.contexts("Config/System/Enterprise/Domain");
        Map result;
        if (rootCs.isEmpty())
        {
            result = Collections.EMPTY_MAP;
        } else
        {
            // Domain names are matched without regard to case, both when chains are stored and
            // when they are looked up.
            result = new TreeMap<String,InterceptorChain>(String.CASE_INSENSITIVE_ORDER);
            for (Iterator it = rootCs.iterator(); it.hasNext();)
            {
                final Registry.Context domainC = (Registry.Context) it.next();
                final InterceptorChain chain = getInterceptors(domainC);
                result.put(domainC.name(), chain);
            }
        }
        // With no domain contexts, the map is empty and every lookup falls back to the common
        // chain.
        interceptors = Collections.unmodifiableMap(result);
    }
    
    /*
     * Gets a map of policy name -> value.
     */
    private static Map getPolicy(Registry.Context context) {
        if (context != null) {
            List contexts = context.contexts();
            if (contexts.size() > 0) {
                Map policy = new ArrayMap(contexts.size());
                for (Iterator it = contexts.iterator();
                     it.hasNext();) {
                    Registry.Context _context = (Registry.Context) it.next();
                    // Each child context of Policy becomes one entry, mapping its name to its
                    // value.
                    policy.put(_context.name(), _context.value().get());
                }
                return policy;
            }
        } 
        // A missing or empty Policy container gives an empty map, never null.
        return Collections.EMPTY_MAP;
    }

    /*
     * Gets the interceptor chain from the specified context.
     * @param domainC the context from which to extract the interceptor chain
     * entries. The context should have a string vector child named Interceptors,
     * which may hold a Policy container per interceptor name.
     * @return an interceptor chain 
     */
    private static InterceptorChain getInterceptors(Registry.Context domainC) {
        if (domainC == null) {
            return new InterceptorChain(null);
        }
        Registry.Context ceptorsC = domainC.lookup("Interceptors");
        if (ceptorsC == null) {
            return new InterceptorChain(null);
        }
        final List ceptors = ceptorsC.value().elements();
        if (ceptors.isEmpty())
        {
            return new InterceptorChain(null);
        }
        
        final List interceptors = new ArrayList(ceptors.size());
        for (Iterator it = ceptors.iterator(); it.hasNext();)
        {
            final String ceptor = (String) it.next();
            // The policy is read from Interceptors/[name]/Policy below this context.
            final Map policy = getPolicy(ceptorsC.lookup(Keys.constructRelativeKey(new CharSequence[] { ceptor, "Policy" } )));
            try
            {
                final Interceptor interceptor = InterceptorFactory.getFactory().createInterceptor(ceptor, policy);
                // An unknown name is logged and skipped rather than failing the chain.
                if (interceptor == null)
                {
                    logger.log(InterceptorRegistry.class.getName() + ".interceptor_not_recognized",
                            ceptor, ceptorsC.path());
                } else
                {
                    interceptors.add(interceptor);
                }
            } catch (InterceptorInitializationException e)
            {
                // An interceptor that fails to initialize is reported and left out, and the rest
                // of the chain is still built.
                errorReporter.report(InterceptorRegistry.class.getName() + ".error_interceptor",
                        new Object[] { ceptor }, e);
            }
        }

        return new InterceptorChain(interceptors);
    }
    
    private static String toSimpleDomainName(final String name) {
        assert name != null;
        int idx = name.indexOf('.');
        // For example, "prod.east" becomes "prod", and a name with no dot is returned unchanged.
        return (idx == -1) ? name: name.substring(0,idx);
    }
    
    /**
     * Gets the interceptor chain.
     * @param domain name. The chain is built based on the domain name and the
     * common configuration defined interceptor chain.
     * @return the interceptor chain for the domain.
     */
    public static InterceptorChain getChain(String domain) {
        
        // A null domain gets only the common chain.
        if (domain == null) return commonInterceptors;
        
        final InterceptorChain cdnChain = interceptors.get(domain);
        final String simpleDomainName = toSimpleDomainName(domain);
        final InterceptorChain sdnChain;
        // The simple-name chain is skipped when it names the same domain, so the same chain is
        // never appended twice.
        if (!domain.equalsIgnoreCase(simpleDomainName))
        {
            sdnChain = (InterceptorChain) interceptors.get(simpleDomainName);
        } else sdnChain = null;

        // Order is common, then full domain name, then simple domain name. For "prod.east" that
        // means common + "prod.east" + "prod".
        InterceptorChain result = (cdnChain == null) ? commonInterceptors: commonInterceptors.append(cdnChain);
        result = (sdnChain == null) ? result: result.append(sdnChain);
        
        return result;
    }

    private InterceptorRegistry() {
    }
}
