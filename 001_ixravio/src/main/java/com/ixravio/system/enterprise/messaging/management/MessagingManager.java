/*
 * Declares the lifecycle contract a messaging manager offers: start and shutdown.
 */
package com.ixravio.system.enterprise.messaging.management;

public interface MessagingManager {
    void shutdown();
    void start();
}
