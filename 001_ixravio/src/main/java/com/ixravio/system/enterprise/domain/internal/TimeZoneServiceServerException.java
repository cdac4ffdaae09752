package com.ixravio.system.enterprise.domain.internal;

import com.ixravio.system.enterprise.messaging.srv.SrvReplyCodes;
import com.ixravio.system.i18n.util.MessageFormatter;

/**
 * TimeZoneServiceServerException.
 * <p>
 * This exception is thrown when the server is unable to process the request
 * for time zone information. The message describes the reply code the server
 * returned, and the cause exception, if any, can be examined when logging.
 * 
 */
public final class TimeZoneServiceServerException extends
                                                 TimeZoneServiceException {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -4104783837600066690L;

    /* Instance Fields. */

    /**
     * Server reply type.
     */
    private final long serverReplyType;

    /* Constructors. */

    /**
     * Constructs a new server exception.
     * 
     * @param replyType
     *            the server reply code
     */
    TimeZoneServiceServerException(final long replyType) {
        super();
        serverReplyType = replyType;
    }

    /**
     * Constructs a new server exception.
     * 
     * @param replyType
     *            the server reply code
     * @param cause
     *            the cause of the exception.
     */
    TimeZoneServiceServerException(final long replyType, final Throwable cause) {
        super(cause);
        serverReplyType = replyType;
    }

    /* Methods. */

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    public String getLocalizedMessage() {
        // The localized form is the same text as getMessage, which already goes through the
        // message formatter.
        return getMessage();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        // The text is built on each call from the stored reply code, so the exception carries no
        // message string of its own.
        String replyText = SrvReplyCodes.toString(serverReplyType);
        // The class name is the message key and the reply text is its one argument.
        return MessageFormatter.formatMessageByKey(TimeZoneServiceServerException.class
                .getName(), (Object) new Object[] { replyText });
    }

    /**
     * Obtain the reply type code provided by the server in its error reply.
     * 
     * @return the server reply type code.
     */
    public long getReplyType() {
        // This is the raw code kept at construction, not the formatted text.
        return serverReplyType;
    }
}
