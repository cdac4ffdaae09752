package com.ixravio.system.enterprise.messaging.internal.transport;

/**
 * A set of QueueConstants used by the Messaging Client classes.
 */
public final class QueueConstants {

    /**
     * Enterprise messaging Message type constants are based on the numbers 0-255, and are offset by adding this value
     * to get a Java message type.
     */
    public static final int JMS_IBM_MSG_TYPE_OFFSET = 0x00010000;

    /**
     * JMS_IBM_MsgType property.
     */
    public static final String JMS_IBM_MSG_TYPE_PROPERTY = "JMS_IBM_MsgType";

    /**
     * JMS_IBM_Feedback property.
     */
    static final String JMS_IBM_FEEDBACK_PROPERTY = "JMS_IBM_Feedback";

    private QueueConstants()
    {
    }

}
