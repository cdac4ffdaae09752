package com.ixravio.system.enterprise.messaging;

/**
 * Transport Exception.
 * <p>
 * Carries the endpoint at which a transport error occurred.
 */

public class TransportException extends MessagingException {

    /* Static Fields. */

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 3502199070814681080L;


    /* Instance Fields. */
    
    /**
     * Endpoint where the transport error occurred.
     * 
     */ 
    private final Endpoint endpoint;


    /* Constructors. */

    /**
     * Construct an instance to handle transport related errors.
     * 
     * @param ep
     *            Endpoint to receive the message.
     * 
     */
    public TransportException (Endpoint ep) {
        // With this constructor the message and cause are left unset; the endpoint may be null in
        // every constructor, because none of them checks it.
        this.endpoint = ep;
    }

    /**
     * Construct an instance to handle transport related errors.
     * 
     * @param ep
     *            Endpoint to receive the message.
     * @param message
     *            Description of the reason.
     * @param cause
     *            A <code>Throwable</code> cause of this exception.
     * 
     */
    public TransportException (Endpoint ep, String message, Throwable cause) {
        super(message, cause);
        this.endpoint = ep;
    }

    /**
     * Construct an instance to handle transport related errors.
     * 
     * @param ep
     *            Endpoint to receive the message.
     * @param message
     *            Description of the reason.
     * 
     */
    public TransportException (Endpoint ep, String message) {
        super(message);
        this.endpoint = ep;
    }

    /**
     * Construct an instance to handle transport related errors.
     * 
     * @param ep
     *            Endpoint to receive the message.
     * @param cause
     *            A <code>Throwable</code> cause of this exception.
     */
    public TransportException(Endpoint ep, Throwable cause) {
        super(cause);
        this.endpoint = ep;
    }

    
    /* Accessor Methods. */

    /**
     * Obtain the endpoint where the error occurred.
     * 
     * @return endpoint endpoint
     */
    public Endpoint getEndpoint() {
        return this.endpoint;
    }

}
