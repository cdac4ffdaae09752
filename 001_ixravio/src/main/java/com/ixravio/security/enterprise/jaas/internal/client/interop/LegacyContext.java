/*
 * Reads one leading marker byte to decide what follows. 0x0B is rejected with a
 * SecurityProtocolException, and 0x0C is followed by an impersonation context that gets parsed.
 * Any other byte yields no impersonation context, so getImpersonationContext can return null.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;

class LegacyContext {
    private final ImpersonationContext impersonationContext;

    LegacyContext(final NativeTypeInputStream is) throws SecurityProtocolException, IOException {
        int fieldType = is.read();
        if (fieldType == 0x0B) {
            throw new SecurityProtocolException("Import of native contexts containing a client context is not supported");
        } else if (fieldType == 0x0C) {
            this.impersonationContext = new ImpersonationContext(is);
            fieldType = is.read();
        } else {
            this.impersonationContext = null;
        }
    }

    ImpersonationContext getImpersonationContext() {
        return this.impersonationContext;
    }
}
