/*
 * Reports a domain that could not be found, keeping its name for callers in this package and
 * passing a message built from that name, with the cause, to DomainException.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.DomainException;

class DomainNotFoundException extends DomainException {
    private static final long serialVersionUID = 4792492049547321001L;
    private final String domainName;
    
    DomainNotFoundException(String domainName, Throwable cause) {
        super("Could not find domain: " + domainName, cause);
        this.domainName = domainName;
    }
    
    String getDomainName() {
        return this.domainName;
    }
}
