package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;

/**
 * A package-internal class for passing the service key and version as a single value
 */
class DomainServiceSecretKey {
    private final DomainSecretKey key;

    private final long version;

    /**
     * Create an instance of this class
     *
     * @param key The service's secret key
     * @param version The version of that key
     */
    public DomainServiceSecretKey(DomainSecretKey key, long version) {
        this.key = key;
        this.version = version;
    }

    /** Retrieve the key of this pair */
    public DomainSecretKey getKey() {
        return key;
    }

    /** Retrieve the version of this pair */
    public long getVersion() {
        return version;
    }

}
