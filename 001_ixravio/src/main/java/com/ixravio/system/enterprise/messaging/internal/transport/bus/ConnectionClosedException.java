package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;

/**
 * Exception thrown when trying to retrieve a channel and the bus has been permanently disconnected.
 */
class ConnectionClosedException extends IOException {
    private static final long serialVersionUID = -1467513102184882247L;

    /**
     * Creates a new {@link ConnectionClosedException}.
     */
    public ConnectionClosedException() {
        super();
    }

    /**
     * Creates a new {@link ConnectionClosedException} with the given message.
     *
     * @param message
     *            informative message about the exception and/or what caused it
     */
    public ConnectionClosedException(String message) {
        super(message);
    }

    /**
     * Creates a new {@link ConnectionClosedException} from an underlying exception.
     *
     * @param message
     *            informative message about the exception and/or what caused it
     * @param cause
     *            the underlying exception
     */
    public ConnectionClosedException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * Creates a new {@link ConnectionClosedException} from an underlying exception.
     *
     * @param cause
     *            the underlying exception
     */
    public ConnectionClosedException(Throwable cause) {
        super(cause != null ? cause.toString() : null);
        initCause(cause);
    }
}
