package com.ixravio.system.enterprise.messaging.domain;

import com.ixravio.system.enterprise.messaging.internal.util.NullCheck;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a messaging domain.  The default domain is commonly called the "enterprise domain".  However, a
 * specific enterprise may identify a different domain as being the "enterprise domain".
 * 
 * Instances of {@link EnterpriseDomain} are immutable.
 * 
 * Instances can be created using a {@link EnterpriseDomainResolver}
 */
public final class EnterpriseDomain implements Serializable {
    
    /**
     * The serialized form holds only canonicalName, since simpleName is transient and rebuilt by
     * readResolve.
     */
    private static final long serialVersionUID = 1L;
    
    private final String canonicalName;
    /**
     * Transient because it is always derivable from canonicalName; after deserialization it is
     * null until readResolve replaces the instance.
     */
    private final transient String simpleName;

    /**
     * Creates an instance of {@link EnterpriseDomain} with the specified canonical name 
     * 
     * It is preferable to use a {@link EnterpriseDomainResolver} than one use this constructor directly.
     * 
     * @param canonicalName The canonical name of the domain.  Must not be <code>null</code>.
     * 
     * @throws IllegalArgumentException if canonicalName does not contain a '.'
     * @throws NullPointerException if canonicalName is <code>null</code>
     */
    EnterpriseDomain(final String canonicalName) {
        NullCheck.start()
                .check("canonicalName", canonicalName)
                .verify();
        // Lower-cased with a fixed locale so case variants compare equal and the result does not
        // depend on the default locale.
        this.canonicalName = canonicalName.toLowerCase(Locale.US);
        
        // The dot is searched in the original string but the substring is taken from the
        // lower-cased one; for "MyCo.com" pos is 4 and simpleName is "myco".
        int pos = canonicalName.indexOf('.');
        if (pos < 0) {
            throw new IllegalArgumentException(canonicalName + " must contain a '.'");
        }
        // A leading dot gives an empty simple name, e.g. ".com" yields "".
        simpleName = this.canonicalName.substring(0, pos);
    }
    
    /**
     * Returns the canonical name of the domain.
     * 
     * @return The canonical name of the domain.  Never <code>null</code>
     */
    public String getCanonicalName() {
        return canonicalName;
    }
    
    /**
     * Returns the "simple" name of the domain.  This is the left-most part of the canonical name preceding the first
     * '.' character.  For example, the domain "mycompany.com" has a simple name of "mycompany"
     * 
     * @return The simple name of the domain.  Never <code>null</code>
     */
    public String getSimpleName() {
        return simpleName;
    }
    

    /**
     * Indicates whether or not the current instance equals <code>obj</code>.  {@link EnterpriseDomain} instances will
     * be considered equal if they have the same {@link #getCanonicalName() canonical name} as determined by
     * {@link String#equals(Object)}.
     * 
     * @return <code>true</code> if the current instance equals <code>obj</code>.  <code>false</code> if not.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        
        // Equality uses the lower-cased canonical name only, which keeps it consistent with
        // hashCode.
        return ((obj instanceof EnterpriseDomain) ? this.canonicalName.equals(((EnterpriseDomain) obj).canonicalName) : false);
    }

    /**
     * Returns the hashcode for the current instance.
     * 
     * The hashcode will be based on the hashcode of the current instance's {@link #getCanonicalName() canonical name}
     * 
     * @return The hashcode of the current instance.
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        return canonicalName.hashCode();
    }    
    
    /**
     * Returns the {@link #getCanonicalName() canonical name} of the domain.
     * 
     * @return The {@link #getCanonicalName() canonical name} of the domain.  Never <code>null</code>
     */
    @Override
    public String toString() {

        return canonicalName;
    }
    
    /**
     * Rebuilds the instance through the constructor so the transient simpleName is recomputed and
     * a stream holding a dot-less or null name is rejected.
     */
    private Object readResolve() throws ObjectStreamException {
        
        try {
            
            return new EnterpriseDomain(canonicalName);
        }
        catch(RuntimeException e) {
        
            // Construction failures are wrapped so deserialization reports them as an
            // ObjectStreamException rather than an unchecked exception.
            throw (InvalidObjectException) new InvalidObjectException(e.toString()).initCause(e);
        }
    }
}
