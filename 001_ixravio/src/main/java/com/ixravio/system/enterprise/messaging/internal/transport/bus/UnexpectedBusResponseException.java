/*
 * A ProtocolException, and so an IOException, raised for a bus reply the caller did not expect.
 * The cause-only constructor uses the cause's toString as its message, or a null message when the
 * cause is null, and records the cause.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.net.ProtocolException;

class UnexpectedBusResponseException extends ProtocolException
{

    private static final long serialVersionUID = -6065295315857067789L;


    public UnexpectedBusResponseException()
    {
        super();
    }


    public UnexpectedBusResponseException( String message )
    {
        super( message );
    }


    public UnexpectedBusResponseException( Throwable cause )
    {
        super( cause == null ? null : cause.toString() );
        initCause( cause );
    }


    public UnexpectedBusResponseException( String message, Throwable cause )
    {
        super( message );
        initCause( cause );
    }

}
