package com.ixravio.system.enterprise.messaging.srv;

import com.ixravio.system.enterprise.messaging.CodingException;
import com.ixravio.system.i18n.util.MessageFormatter;
import com.ixravio.system.i18n.util.ResourceAssistant;

/**
 * Thrown to indicate that the SRV protocol for the specified message has been
 * violated. A message can be retrieved for an SrvCodingException using
 * {@link #getMessage()} and {@link #getLocalizedMessage()}.
 */
class SrvCodingException extends CodingException {
    /** Serial version UID. */
    private static final long serialVersionUID = -4033533905780717522L;

    private final String messageKey;
    private final Object[] messageArgs;

    /**
     * Creates a new instance of this exception with the specified error message
     * key and optional set of arguments to be resolved using the associated
     * resource bundle.
     * 
     * @param messageKey The error message key to be used.
     * @param messageArgs The set of arguments to be applied to the resolved
     *        error message string.
     */
    SrvCodingException(String messageKey, Object... messageArgs) {
        this.messageKey = messageKey;
        // The arguments are copied so that later changes to the caller's array cannot alter the
        // message.
        this.messageArgs = messageArgs != null ? (Object[]) messageArgs.clone()
                : null;
    }

    /** Returns a localized error message for this exception. */
    @Override
    public String getLocalizedMessage() {
        // Both accessors resolve the text through the same key lookup, so they return the same
        // string.
        return getMessage();
    }

    /**
     * Returns the exception message for this exception, resolved from the
     * message key and arguments.
     * 
     * @return The exception message for this exception.
     */
    @Override
    public String getMessage() {
        // With no arguments, the bundle string is returned as it is, without message formatting.
        if (this.messageArgs == null) {
            return ResourceAssistant.getString(messageKey);
        }
        return MessageFormatter.formatMessageByKey(messageKey, messageArgs);
    }
}
