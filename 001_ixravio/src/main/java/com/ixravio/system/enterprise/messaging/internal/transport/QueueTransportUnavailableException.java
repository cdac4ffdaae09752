package com.ixravio.system.enterprise.messaging.internal.transport;

/**
 * Exception thrown if communication could not be established with an enterprise
 * resource over the queue transport.
 */
class QueueTransportUnavailableException extends Exception {
	/**
	 * Serialized form identifier; changing it breaks deserialization of instances written before
	 * the change.
	 */
	private static final long serialVersionUID = -6218955493515802507L;

	/**
	 * Creates a new QueueTransportUnavailableException with no detail message.
	 */
    public QueueTransportUnavailableException() {
    }

    /**
     * Creates a new QueueTransportUnavailableException with the specified detail message.
     *
     * @param message the detail message.
     */
    public QueueTransportUnavailableException(String message) {
        super(message);
    }

    /**
     * Creates a new QueueTransportUnavailableException with the specified cause.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *    Throwable.getCause() method).
     */
    public QueueTransportUnavailableException(Throwable cause) {
        // Callers in this package wrap a descriptive form of the JMS exception, so getCause()
        // returns that descriptive exception.
        super(cause);
    }

    /**
     * Creates a new QueueTransportUnavailableException with the specified detail message and cause.
     *
     * @param message the detail message.
     * @param cause the cause (which is saved for later retrieval by the
     *    Throwable.getCause() method).
     */
    public QueueTransportUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

}
