/*
 * Turns the message type of an SRV reply into a typed exception carrying the numeric reply code,
 * which SrvCall reads back. toException returns null for code 0 and otherwise picks one nested
 * subclass per known code. Any other code falls back to UnknownErrorException, described by
 * SrvReplyCodes. Each subclass fixes its code and a readable suffix and hands both to the shared
 * constructor, which builds the message tail passed to GeneralDomainCallException.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;
import com.ixravio.system.enterprise.messaging.srv.SrvReplyCodes;

class SrvException
    extends GeneralDomainCallException
{
    private static final long serialVersionUID = 0x1L;

    /**
     * Code this exception stands for: 1 to 8 for the named subclasses as they set it, or the raw
     * code for UnknownErrorException.
     */
    private final long replyCode;

    /**
     * Codes are tested one at a time and not in numeric order, but each value 1 to 8 matches
     * exactly one test, so the order does not change the result; e.g. code 6 gives
     * ResourceErrorException, while code 9 gives UnknownErrorException carrying 9.
     */
    static SrvException toException(SrvMessage response, Interface iface, Connection connection)
    {
        long replyMessageId = response.getMessageType();
        // Zero means the reply carries no error, so the caller goes on to translate its data.
        if (replyMessageId == 0L) {
            return null;
        }

        if (replyMessageId == 1L) {
            return new CommunicationErrorException(iface.getName(), connection);
        }

        if (replyMessageId == 2L) {
            return new DataErrorException(iface.getName(), connection);
        }

        if (replyMessageId == 3L) {
            return new RequestErrorException(iface.getName(), connection);
        }

        if (replyMessageId == 6L) {
            return new ResourceErrorException(iface.getName(), connection);
        }

        if (replyMessageId == 4L) {
            return new SecurityErrorException(iface.getName(), connection, null);
        }

        if (replyMessageId == 7L) {
            return new ServerErrorException(iface.getName(), connection);
        }

        if (replyMessageId == 8L) {
            return new ServerUnavailableException(iface.getName(), connection);
        }

        if (replyMessageId == 5L) {
            return new TicketExpiredException(iface.getName(), connection);
        }

        return new UnknownErrorException(iface.getName(), connection, replyMessageId);
    }

    static final class CommunicationErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        CommunicationErrorException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 1L, "; communication error (SRV_MSG_COM_ERROR)", null);
        }
    }


    static final class DataErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        DataErrorException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 2L, "; data error (SRV_MSG_DATA_ERROR)", null);
        }
    }


    static final class RequestErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        RequestErrorException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 3L, "; request error (SRV_MSG_REQUEST_ERROR)", null);
        }
    }


    /**
     * The only subclass whose constructor takes a cause; toException always passes null for it.
     */
    static final class SecurityErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        SecurityErrorException(String callPointName, Connection connection, Throwable cause)
        {
            super(callPointName, connection, 4L, "; security error (SRV_MSG_SECURITY_ERROR)", cause);
        }
    }


    static final class TicketExpiredException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        TicketExpiredException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 5L, "; ticket expired (SRV_MSG_TICKET_EXPIRED)", null);
        }
    }


    static final class ResourceErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        ResourceErrorException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 6L, "; resource error (SRV_MSG_RESOURCE_ERROR)", null);
        }
    }


    static final class ServerErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        ServerErrorException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 7L, "; server error (SRV_MSG_SERVER_ERROR)", null);
        }
    }


    static final class ServerUnavailableException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        ServerUnavailableException(String callPointName, Connection connection)
        {
            super(callPointName, connection, 8L, "; server unavailable (SRV_MSG_SERVER_UNAVAIL)", null);
        }
    }


    /**
     * Keeps whatever code it was given and describes it with SrvReplyCodes.toString, so unmapped
     * codes still produce a readable message.
     */
    static final class UnknownErrorException
        extends SrvException
    {
        private static final long serialVersionUID = 0x1L;

        UnknownErrorException(String callPointName, Connection connection, long srvReplyCode)
        {
            super(callPointName, connection, srvReplyCode, "; " + SrvReplyCodes.toString(srvReplyCode), null);
        }
    }

    /**
     * The text passed up starts with ", replyCode = ", then the code, then the suffix; e.g. code 3
     * gives ", replyCode = 3; request error (SRV_MSG_REQUEST_ERROR)".
     */
    SrvException(String name, Connection connection, long replyCode, String message, Throwable cause)
    {
        super(name, connection, ", replyCode = " + replyCode + message, cause);
        this.replyCode = replyCode;
    }

    /**
     * SrvCall reads this to look up the code's text for the message of the exception it wraps
     * around this one.
     */
    long getReplyCode()
    {
        return this.replyCode;
    }
}
