package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;

/**
 * Exception type that is thrown if a SSP stateful request fails to receive a proper transmit
 * acknowledgement.
 */
final class AcknowledgementException extends IOException {
    private static final long serialVersionUID = 6251407630831331671L;

    /**
     * The long value that represents the acknowledgement status code.
     */
    private final long ackStatus;

    /**
     * Constructs a new instance of {@link AcknowledgementException} exception.
     *
     * @param acknowledgementStatus
     *            the long value of the acknowledgement status code.
     */
    public AcknowledgementException(long acknowledgementStatus) {
        this.ackStatus = acknowledgementStatus;
    }

    @Override
    public String getMessage() {
        return "Shared service proxy transmission acknowledgement failed with status: " + ackStatus;
    }

    /**
     * Returns the value of the acknowledgement status code.
     *
     * @return the long value of the acknowledgement status code.
     */
    public long getAcknowledgementStatus() {
        return ackStatus;
    }
}
