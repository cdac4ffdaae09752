/*
 * Holds one process-wide MessagingManager, built once at class load as a StandardMessagingManager
 * and returned unchanged by every getManager call.
 */
package com.ixravio.system.enterprise.messaging.management;

import com.ixravio.system.enterprise.messaging.internal.util.StandardMessagingManager;

public final class Messaging {
    private static final MessagingManager manager = new StandardMessagingManager();
    
    private Messaging() {
        // do nothing
    }
    
    public static MessagingManager getManager() {
        return manager;
    }
}
