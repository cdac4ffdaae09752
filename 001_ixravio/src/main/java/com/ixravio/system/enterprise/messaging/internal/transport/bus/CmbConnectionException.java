package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.TransportException;

/**
 * An exception thrown whenever an attempt to make a connection to a proxy service fails.
 *
 */
final class CmbConnectionException extends TransportException {
    private static final long serialVersionUID = 4784682597874168700L;

    /**
     * Constructs a new {@code CmbConnectionException} with the specified endpoint.
     *
     * @param endpoint
     *            the endpoint associated with the failure
     */
    CmbConnectionException(Endpoint endpoint) {
        super(endpoint);
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified endpoint, detail message, and cause.
     *
     * @param endpoint
     *            the endpoint associated with the failure
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    CmbConnectionException(Endpoint endpoint, String message, Throwable cause) {
        super(endpoint, message, cause);
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified endpoint and detail message.
     *
     * @param endpoint
     *            the endpoint associated with the failure
     * @param message
     *            the detail message
     */
    CmbConnectionException(Endpoint endpoint, String message) {
        super(endpoint, message);
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified endpoint and cause.
     *
     * @param endpoint
     *            the endpoint associated with the failure
     * @param cause
     *            the cause
     */
    CmbConnectionException(Endpoint endpoint, Throwable cause) {
        super(endpoint, cause);
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified service key.
     *
     * @param serviceKey
     *            the service key associated with the failure
     */
    CmbConnectionException(ServiceKey serviceKey) {
        this(ServiceKey.toEndpoint(serviceKey));
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified service key, detail message, and cause.
     *
     * @param serviceKey
     *            the service key associated with the failure
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    CmbConnectionException(ServiceKey serviceKey, String message, Throwable cause) {
        this(ServiceKey.toEndpoint(serviceKey), message, cause);
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified service key and detail message.
     *
     * @param serviceKey
     *            the service key associated with the failure
     * @param message
     *            the detail message
     */
    CmbConnectionException(ServiceKey serviceKey, String message) {
        this(ServiceKey.toEndpoint(serviceKey), message);
    }

    /**
     * Constructs a new {@code CmbConnectionException} with the specified service key and cause.
     *
     * @param serviceKey
     *            the service key associated with the failure
     * @param cause
     *            the cause
     */
    CmbConnectionException(ServiceKey serviceKey, Throwable cause) {
        this(ServiceKey.toEndpoint(serviceKey), cause);
    }

    @Override
    public String getMessage() {
        StringBuilder message = new StringBuilder();
        message.append(getEndpoint());
        message.append(": ");
        message.append("connection failed");
        message.append(" (");
        message.append(super.getMessage());
        message.append(")");

        return message.toString();
    }
}
