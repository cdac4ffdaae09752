package com.ixravio.system.enterprise.domain.internal;

import com.ixravio.system.i18n.util.MessageFormatter;

/**
 * Exception thrown by the time zone service when the request
 * fails with a messaging exception.
 */
public class TimeZoneServiceMessagingException extends TimeZoneServiceException {
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -5298918848429971403L;

    /**
     * The default constructor.
     */
    TimeZoneServiceMessagingException() {
        super();
    }

    /**
     * Construct the exception with the messaging exception as cause.
     * 
     * @param cause the throwable exception that triggered this exception.
     */
    TimeZoneServiceMessagingException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Gets the localized message
     * 
     * @return the localized message.
     */
    public String getLocalizedMessage() {
        // Returns the same text as getMessage, which is already looked up through the message
        // formatter.
        return getMessage();
    }
    
    /**
     * Gets the message describing that the time zone request did not complete
     * normally.
     * 
     * @return the error message.
     */
    public String getMessage() {
        // The text is looked up by this class name with the cause's string as the single argument;
        // String.valueOf yields "null" when there is no cause.
        return MessageFormatter.formatMessageByKey(TimeZoneServiceMessagingException.class.getName(), (Object) new Object[] { String.valueOf(getCause()) });
    }  
}
