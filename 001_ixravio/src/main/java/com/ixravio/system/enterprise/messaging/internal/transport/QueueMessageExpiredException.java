/*
 * A TransportException raised when a reply reports that the request expired; its text is built on
 * each call from a localized key that takes the endpoint's service and domain.
 */
package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.i18n.util.MessageFormatter;

/**
 * An exception which indicates that a message has been expired
 */
class QueueMessageExpiredException extends TransportException {

    private static final long serialVersionUID = -2642567030260827524L;

    public QueueMessageExpiredException(Endpoint ep) {
        // No message or cause is stored here, since getMessage builds the text.
        super(ep, null, null);
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }

    @Override
    public String getMessage() {
        return MessageFormatter.formatMessageByKey("com.ixravio.system.enterprise.messaging.internal.transport_queue_message_expired",
                getEndpoint().getService(), getEndpoint().getDomain());
    }
}
