package com.ixravio.system.instrument.measurement.rtms4;

import java.security.AccessController;
import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Utility methods for extracting principals from the current {@link java.security.AccessControlContext}.
 *
 */
final class SubjectUtil {
    /**
     * Chosen once at class load; DomainPrincipal support depends on that class being loadable at
     * that time.
     */
    private static final PrincipalNameBuilder nameBuilder = initBuilder();
    
    private static PrincipalNameBuilder initBuilder() {
        try {
            return (new DomainPrincipalNameBuilder());
        } catch (ClassNotFoundException e) {
            return (new PrincipalNameBuilder());
        }
    }
    
    /**
     * Builds the full list of principal names for the current access control
     * context.
     * 
     * @return Either a filled set of principal names or <code>null</code> if
     *         either no {@link Subject} can be found or {@link Subject} found
     *         has no {@link Principal}s.
     */
    static String[] buildPrincipalNames() {
        String[] principalNames = null;
        try {
            // Reads the Subject bound to the calling thread's access control context; a security
            // manager may deny this, giving null.
            Subject subject = Subject.getSubject(AccessController.getContext());
            if (subject != null) {
                Set<Principal> principals = subject.getPrincipals();
                if (principals != null && !principals.isEmpty()) {
                    // Sized from the set, and the array order follows the set's iteration order.
                    principalNames = new String[principals.size()];
                    int i = 0;
                    for (Principal principal : principals) {
                        principalNames[i++] = nameBuilder.buildName(principal);
                    }
                }
            }
        } catch (SecurityException e) {
            // A denied lookup is reported like an absent subject, as null.
            principalNames = null;
        }
        
        return principalNames;
    }
    
    private SubjectUtil() {
    }
}
