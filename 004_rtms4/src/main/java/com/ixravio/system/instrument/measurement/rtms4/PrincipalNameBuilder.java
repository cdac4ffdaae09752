package com.ixravio.system.instrument.measurement.rtms4;

import java.security.Principal;

/**
 * Builds user names for a principal.  This can be subclassed in order to
 * support custom <tt>Principal</tt> types.
 *
 */
class PrincipalNameBuilder {
    /**
     * Default method returns {@linkplain Principal#getName() the name}.
     * 
     * @param p the principal.
     * @return the principal's name.
     */
    String buildName(Principal p) {
        // Subclasses override this for custom principal types and fall back here for the rest.
        return p.getName();
    }
}
