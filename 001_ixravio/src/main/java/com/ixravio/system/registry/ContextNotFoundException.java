package com.ixravio.system.registry;

/**
 *  Thrown when an attempt is made to locate a 
 *  Context and the Context cannot be found.
 *  To indicate that the underlying problem was another
 *  Exception is passed to the constructor as a Throwable.
 *
 *  @see com.ixravio.system.registry.Registry.Context#lookup(String)
 */
public class ContextNotFoundException extends RegistryException {

    /**
     * The context name as given, possibly null; it also appears in the message.
     */
    private String context;
    
    /**
     *  Constructs a ContextNotFoundException
     *  instance with the context name that cannot be found.
     *  
     *  @param context
     */
    public ContextNotFoundException(String context) {
        // Delegates with a null cause.
        this(context,null);
    }
    
    /**
     *  Constructs a ContextNotFoundException
     *  instance with the context name that cannot be found and an original Throwable cause.
     *  
     *  @param context
     *  @param cause a Throwable that was catched and caused this exception.
     */
    public ContextNotFoundException(String context,Throwable cause) {
        super("The "+context+" context cannot be found.",cause);
        this.context = context;
    }
    
    public String getContext() {
        return this.context;
    }
    
    private static final long serialVersionUID = -5742668030806799552L;
}
