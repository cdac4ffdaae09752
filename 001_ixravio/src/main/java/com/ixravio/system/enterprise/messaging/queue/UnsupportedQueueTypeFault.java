/*
 * Unchecked base for faults raised when a queue role and exchange pattern cannot be combined;
 * being abstract, it can be thrown only through concrete subclasses.
 */
package com.ixravio.system.enterprise.messaging.queue;

public abstract class UnsupportedQueueTypeFault extends RuntimeException {
    
    private static final long serialVersionUID = 1L;

    public UnsupportedQueueTypeFault() {
        super();
    }



    
    public UnsupportedQueueTypeFault(String message) {
        super(message);
    }

    public UnsupportedQueueTypeFault(Throwable cause) {
        super(cause);
    }

    public UnsupportedQueueTypeFault(String message, Throwable cause) {
        super(message, cause);
    }


}
