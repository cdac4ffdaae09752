/*
 * Supplies DNS servers and search domains from two environment variables, each a comma-separated
 * list. A variable that cannot be read is traced and treated as unset. An unset or empty variable
 * yields the inherited empty iterator.
 */
package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.Iterator;
import java.util.StringTokenizer;

class EnvironmentResolver
        extends Resolver {

    private static final Tracer TRACER = TracerManager.getManager().getTracer(EnvironmentResolver.class);

    private static final String ENV_DNS_SERVERS = "_IXRAVIO_ENTERPRISE_DNS_SERVERS";
    private static final String ENV_SEARCH_DOMAINS = "_IXRAVIO_ENTERPRISE_SEARCH_DOMAINS";

    private static String getEnvWrapper(String name) {
        return System.getenv(name);
    }

    private static String safeGetEnvironmentVariable(String name) {
        try {
            return getEnvWrapper(name);
        } catch (Throwable t) {
            // Errors are traced as the platform lacking environment support, other throwables as a
            // read failure. Both fall back to null.
            if (t instanceof Error) {
                TRACER.trace("Unable to read the {0} environment variable.  System.getenv may not be supported on this platform", name);
            } else {
                TRACER.trace("Error while reading the {0} environment variable.", name);
            }
            return null;
        }
    }

    @Override
    Iterator<String> getDNSServers() {
        String value = safeGetEnvironmentVariable(ENV_DNS_SERVERS);
        return toTokens(value);
    }

    @Override
    Iterator<String> getSearchDomains() {
        String value = safeGetEnvironmentVariable(ENV_SEARCH_DOMAINS);
        return toTokens(value);
    }

    private Iterator<String> toTokens(String value) {
        if (value == null || value.length() == 0) {
            return EMPTY_ITERATOR;
        }
        StringTokenizer tok = new StringTokenizer(value, ",");
        return adaptStringTokenizer(tok);
    }
}
