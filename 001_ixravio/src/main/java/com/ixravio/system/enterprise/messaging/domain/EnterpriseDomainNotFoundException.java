package com.ixravio.system.enterprise.messaging.domain;

/**
 * An exception thrown to indicate that the domain string provided to {@link EnterpriseDomainResolver#resolve(String) #resolve(String)} 
 * was invalid.  Some possible reasons for this exception could include:
 * <ol>
 *   <li>The <code>domainName</code> parameter does not end with a valid top level domain</li>
 *   <li>The <code>domainName</code> parameter does not map to a known domain (if using a implementation that uses a 
 *       pre-defined list of domains).</li>
 * </ol>
 */
public abstract class EnterpriseDomainNotFoundException extends Exception {

    /**
     * Fixed serial version so that serialized subclasses stay compatible as long as this class
     * does not change shape.
     */
    private static final long serialVersionUID = -5501152552578261238L;

    /**
     * Constructs an instance of EnterpriseDomainNotFoundException with a <code>null</code> detail message and with a
     * <code>null</code> cause
     */
    public EnterpriseDomainNotFoundException() {
        // Abstract, so callers always receive a subclass that can report the domain name.
        super();
    }

    /**
     * Constructs an instance of EnterpriseDomainNotFoundException with the specified detail message and with a 
     * <code>null</code> cause
     * 
     * @param message The detail message
     */
    public EnterpriseDomainNotFoundException(String message) {
        super(message);
    }

    /**
     * Constructs an instance of EnterpriseDomainNotFoundException with a <code>null</code> detail message and with the
     * specified cause
     * 
     * @param cause The exception that caused the {@link EnterpriseDomainNotFoundException} exception to be thrown.  This
     *              can be <code>null</code>
     */
    public EnterpriseDomainNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an instance of EnterpriseDomainNotFoundException with the specified detail message and with the
     * specified cause
     * 
     * @param message The detail message
     * @param cause The exception that caused the {@link EnterpriseDomainNotFoundException} exception to be thrown.  This
     *              can be <code>null</code>
     */
    public EnterpriseDomainNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Returns the name of the domain that was not found.  The returned string will be the full 
     * {@link EnterpriseDomain enterprise domain name} 
     * @return The name of the domain that was not found
     */
    public abstract String getDomainName();
}
