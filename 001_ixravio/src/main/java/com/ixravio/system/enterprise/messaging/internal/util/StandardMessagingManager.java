package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.enterprise.messaging.management.MessagingManager;

/**
 * Class to start and stop the messaging manager
 */
public class StandardMessagingManager implements MessagingManager {

    /**
     * Start the manager and enable pooling.
     */
    public void start() {

        // enable pooling so it can be used from now on
        PoolManager.getDefault().setPoolingEnabled(true);
    }

    /**
     *  Shut down the manager and disable pooling.
     */
    public void shutdown() {
        // pooling will no longer be used
        PoolManager.getDefault().setPoolingEnabled(false);
    }
}
