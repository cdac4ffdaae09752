package com.ixravio.system.registry;

/**
 *  Thrown when an attempt to modify an 
 *  unmodifiable Context is made.
 *  To indicate that the underlying problem was another
 *  Exception is passed to the constructor as a Throwable.
 *
 */
public class ContextUnmodifiableException extends RegistryException {
    
    /**
     * The context name as given, possibly null; it also appears in the message.
     */
    private String context;
    
    /**
     *  Constructs a ContextUnmodifiableException
     *  instance for the specified context. 
     *  @param context the context that cannot be modified 
     */
    public ContextUnmodifiableException(String context) {
        // Delegates with a null cause.
        this(context,null);
    }
    
    /**
     *  Constructs a ContextUnmodifiableException
     *  instance and a chained Exception.
     *  @param context the context that cannot be modified
     *  @param cause a Throwable that was catched and caused this exception.
     */
    public ContextUnmodifiableException(String context, Throwable cause) {
        super("The "+context+" context cannot be modified.",cause);
        this.context = context;
    }
    
    public String getContext() {
        return this.context;
    }
    
    private static final long serialVersionUID = 4421066329185153296L;

}
