package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.DomainCallException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Decorates interface for STS CRM.
 * <p>
 * This class makes the following changes to decorate interface for STS CRM:
 * <ol>
 * <li>If the 6099 interface is found, binding overrides and request classes passed back via 6099 are applied.</li>
 * <li>If the 6099 interface is not found or the 6099 call fails, no overrides are applied.</li>
 * <li>"CPMSCRIPTASYNC*" and "CPMSCRIPT*" bindings get the request ID 6040 or 6010; "CPM.*" bindings get the request
 * ID of the interface named by the binding.</li>
 * <li>Overrides are cached per domain until the cache is stale.</li>
 * </ol>
 * 
 */
final class CrmInterfaceDecorator {
    /**
     * The async prefix must be tested before CPMSCRIPT, because it also starts with CPMSCRIPT.
     */
    private static final String PREFIX_CPMSCRIPTASYNC = "CPMSCRIPTASYNC";
    private static final String PREFIX_CPMSCRIPT = "CPMSCRIPT";
    private static final String PREFIX_CPM = "CPM.";

    private static final long REQUEST_CPMSCRIPTASYNC = 6040;
    private static final long REQUEST_CPMSCRIPT = 6010;
    private static final String BINDING_OVERRIDE_SCRIPT = "6099";

    private static final Logger logger = LoggerManager.getManager().getLogger(CrmInterfaceDecorator.class);
    private static final Tracer tracer = TracerManager.getManager().getTracer(CrmInterfaceDecorator.class);

    private static final CrmInterfaceDecorator defaultInstance = new CrmInterfaceDecorator();

    /**
     * Both collections are plain hash structures, so every access to them is synchronized on the
     * collection itself.
     */
    private final Map<EnterpriseDomain, TTLCache> domainToCacheMap = new HashMap<EnterpriseDomain, TTLCache>();
    /**
     * Domains with no 6099 interface are remembered for the life of this instance. Later calls
     * then skip the lookup, so a domain that gains the interface later is not retried.
     */
    private final Set<EnterpriseDomain> domainsWithoutInterface = new HashSet<EnterpriseDomain>();

    static CrmInterfaceDecorator getDefault() {
        return defaultInstance;
    }

    /**
     * Applies, in order: the 6099 binding override, the request id fix-up for CPM bindings, the
     * request class suffix, and the mask. Each step works on the result of the one before it.
     */
    Interface decorate(ConnectionImpl connection, Interface iface, String mask) {
        // Determine bindings overrides for the specified call and program
        // Begin with the specified interface
        Interface override = iface;
        Interface overrideInterface = null;
        BindingOverrideData data = null;
        EnterpriseDomain domain = connection.domain;

        // Attempt to get Interface for 6099. If it is not found, cache that.
        try {
            boolean overridesNotSupported = false;
            synchronized (domainsWithoutInterface) {
                overridesNotSupported = domainsWithoutInterface.contains(domain);
            }

            if (!overridesNotSupported) {
                overrideInterface = connection.interfaceCache.lookup(connection, BINDING_OVERRIDE_SCRIPT);
            }
        }
        catch (ArcticInterfaceNotFoundException ainfe) {
            boolean firstTime = false;

            // Cache that the interface is not found
            synchronized (domainsWithoutInterface) {
                // Testing and adding inside one lock means only one thread logs the first miss for
                // a domain.
                firstTime = !domainsWithoutInterface.contains(domain);
                domainsWithoutInterface.add(domain);
            }

            // Log a message once
            if (firstTime) {
                logger.log(getClass().getName() + ".override_interface_not_found", BINDING_OVERRIDE_SCRIPT, domain
                        .getCanonicalName());
            }
        }

        // Only continue if the interface was found
        if (overrideInterface != null) {
            // Determine if the cache for this domain is available; guarded
            // by domainToCacheMap
            TTLCache cache = null;

            synchronized (domainToCacheMap) {
                // Get the BO cache for this domain
                cache = domainToCacheMap.get(domain);

                // If none exists for the Domain, cache some data. Mark it as
                // stale so that it will be loaded.
                if (cache == null) {
                    // A new cache is created stale, so the first caller for the domain triggers
                    // the 6099 load.
                    cache = new TTLCache(0, -1);
                    domainToCacheMap.put(domain, cache);
                }
            }

            // Modify cache object; guarded by cache itself.
            synchronized (cache) {
                // Determine if the cache is stale or not
                if (cache.isStale(System.currentTimeMillis())) {
                    // Cache is stale, render the 6099 call and place data in cache
                    BindingOverrideDelegate delegate = new BindingOverrideDelegate(cache);

                    // Holding the cache lock during the call keeps other threads for this domain
                    // from issuing a duplicate refresh; they wait and then read the refreshed
                    // data.
                    try {
                        connection.getFundamentalCall(BINDING_OVERRIDE_SCRIPT, null, delegate).call();
                    }
                    catch (DomainCallException dce) {
                        // A failed refresh is logged and the call goes on with whatever the cache
                        // still holds, possibly no data.
                        logger.log(getClass().getName() + ".binding_override_call_execption", dce,
                                new Object[] { domain.getCanonicalName() });
                    }
                }

                // Get high-level binding override data
                data = cache.getBinding(iface.getId());
            }

            // Determine new interface
            if (data != null) {
                String bindingOverride = data.getBindingOverride();
                if (bindingOverride != null) {
                    // Only override if a binding is specified
                    override = InterfaceCache.override(override, bindingOverride);
                }
            }
        }

        // Reset the request ID of the call instance that submits the request to
        // a cpm script.
        String _service = override.getService().toUpperCase(Locale.US);
        if (_service.startsWith(PREFIX_CPMSCRIPTASYNC)) {
            // The service binding is kept; only the request id is replaced.
            override = InterfaceCache.override(override, override.getService(), REQUEST_CPMSCRIPTASYNC);
        }
        else if (_service.startsWith(PREFIX_CPMSCRIPT)) {
            override = InterfaceCache.override(override, override.getService(), REQUEST_CPMSCRIPT);
        }
        else if (_service.startsWith(PREFIX_CPM)) {
            // This is a CPM call, we need to determine the requestID that corresponds
            // with this service name and replace the initial interface's requestID with it
            try {
                // The binding names an interface; its id becomes the request id. If no such
                // interface exists, the previous id stays.
                Interface targetService = connection.interfaceCache.lookup(connection, override.getService());
                override = InterfaceCache.override(override, override.getService(), targetService.getId());
            }
            catch (ArcticInterfaceNotFoundException ainfe) {
                // Keep the current request ID.
            }
        }

        // Determine new interface for request class. Does interface contain
        // a request class?
        if (data != null) {
            long requestClass = data.getRequestClass();
            // A zero request class means none. Otherwise it is padded to three digits and appended
            // to the binding: for example, class 7 with binding CPM.X gives CPM.X007.
            if (requestClass != 0) {
                // Format the request class; three-digit using decimal format
                DecimalFormat df = new DecimalFormat("000");
                String requestClassStr = df.format(requestClass);
                override = InterfaceCache.override(override, override.getService() + requestClassStr);
            }
        }

        // An empty mask is treated like null. The mask is applied last, so it decorates the
        // overridden binding.
        if (mask != null && mask.length() > 0) {
            // Apply the mask after the binding override
            override = InterfaceCache.override(override, InterfaceCache.decorateBinding(override.getService(), mask));
        }

        // If the tracer is enabled, submit a trace message indicating the
        // interface when the final interface does not equal the original
        // interface
        if (tracer.isEnabled()
                && (override.getId() != iface.getId() || !override.getService().equalsIgnoreCase(iface.getService()))) {
            tracer.trace("The binding for the CRM call to " + iface.getName() + " was changed from " + iface.getId()
                    + "/" + iface.getService() + " to " + override.getId() + "/" + override.getService()
                    + "; requestClass=" + (data != null ? data.getRequestClass() : 0) + "; bindingOverride="
                    + (data != null ? data.getBindingOverride() : null) + "; mask=" + mask);
        }

        return override;
    }

}
