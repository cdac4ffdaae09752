package com.ixravio.system.registry;

/**
 *  Thrown when an attempt is made to create 
 *  a Context under a parent Context and with a
 *  name that already exists.  To indicate that
 *  the underlying problem was another Exception
 *  is passed to the constructor as a Throwable.
 *
 *  @see com.ixravio.system.registry.Registry.Context#create(String,Set)
 */
public class ContextAlreadyExistsException extends RegistryException {
    
    /**
     * The context name as given, possibly null; it also appears in the message.
     */
    private String context;

    /**
     *  Constructs a ContextAlreadyExistsException
     *  instance for the specified context.  
     *  
     *  @param context The name of context that already exists
     */
    public ContextAlreadyExistsException(String context) {
        // Delegates with a null cause.
        this(context,null);
    }
    
    /**
     *  Constructs a ContextAlreadyExistsException 
     *  instance with the specified Throwable.
     *  
     *  @param context The name of context that already exists
     *  @param cause a Throwable that was catched and caused this exception.
     */
    public ContextAlreadyExistsException(String context, Throwable cause) {
        super("The "+context+" context already exists.",cause);
        this.context = context;
    }
    
    public String getContext() {
        return this.context;
    }
    
    private static final long serialVersionUID = -2200609392243623065L;
}
