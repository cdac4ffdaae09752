package com.ixravio.system.enterprise.messaging.internal.transport;

/**
 * Manages the localizable messages for the transport classes.
 */
class Messages {

    /**
     * The prefix shared by all message keys of the transport classes.
     */
    static final String KEY_PREFIX = "com.ixravio.system.enterprise.messaging.internal.transport_";

    /**
     * The message string that should be output in case of the invalid value.
     */
    static final String MSGKEY_INVALID_REGISTRY_VALUE = KEY_PREFIX + "invalid_registry_value";

    /**
     * The message string that should be output in case of an unexpected feedback.
     */
    static final String MSGKEY_UNEXPECTED_FEEDBACK_ID = KEY_PREFIX + "unexpected_feedback";

    /**
     * The message string that should be output in case of a message expiration.
     */
    static final String MSGKEY_QUEUE_MESSAGE_EXPIRED = KEY_PREFIX + "queue_message_expired";

    /**
     * The message string that should be output in case of a request-reply mechanism failure.
     */
    static final String MSGKEY_RR_MECHANISM_FAILURE = KEY_PREFIX + "rr_mechanism_failure";

    /**
     * Private constructor to prevent instantiation.
     */
    private Messages() {
        // Throwing here also stops creation through reflection, not just ordinary calls.
        throw new UnsupportedOperationException();
    }
}
