/*
 * Checked exception raised when queue factories can't be resolved for a domain, for example when
 * the domain is not found; its constructors mirror those of Exception.
 */
package com.ixravio.system.enterprise.messaging.queue;

public class QueueFactoryResolverException extends Exception {
    
    private static final long serialVersionUID = -8096542431051716407L;

    public QueueFactoryResolverException() {
        super();
    }

    public QueueFactoryResolverException(String message) {
        super(message);
    }

    public QueueFactoryResolverException(Throwable cause) {
        super(cause);
    }

    public QueueFactoryResolverException(String message, Throwable cause) {
        super(message, cause);
    }
}
