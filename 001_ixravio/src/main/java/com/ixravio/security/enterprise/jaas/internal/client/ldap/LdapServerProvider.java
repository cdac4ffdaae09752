package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class LdapServerProvider implements Serializable, Comparable<LdapServerProvider> {

	private static final Tracer tracer = TracerManager.getManager().getTracer(LdapServerProvider.class);
	
    private static final long serialVersionUID = 1L;

    private static final Map<String, LdapServerProvider> VALUES_MAP = new HashMap<String, LdapServerProvider>(8);

    private static final LdapServerProvider[] VALUES_ARRAY = new LdapServerProvider[4];

    public static final LdapServerProvider AD = new LdapServerProvider(0, "AD");
    public static final LdapServerProvider EDIR = new LdapServerProvider(1, "EDIR");
    public static final LdapServerProvider OID = new LdapServerProvider(2, "OID");
    public static final LdapServerProvider GENERIC = new LdapServerProvider(3, "GENERIC");

    static {
        VALUES_MAP.put(AD.name(), AD);
        VALUES_ARRAY[0] = AD;
        VALUES_MAP.put(EDIR.name(), EDIR);
        VALUES_ARRAY[1] = EDIR;
        VALUES_MAP.put(OID.name(), OID);
        VALUES_ARRAY[2] = OID;
        VALUES_MAP.put(GENERIC.name(), GENERIC);
        VALUES_ARRAY[3] = GENERIC;
    }

    public static LdapServerProvider fromSecurityEnum(final int enumVal) {
        switch (enumVal) {
        case 0x01:
            return AD;
        case 0x02:
            return OID;
        case 0x03:
            return EDIR;
        default:
        	tracer.trace("Unrecognized authentication type: " + enumVal);
            return GENERIC;
        }
    }

    /**
     * Returns the enum with the specified name.
     * @param name the name of the enum.
     * @return  The matching enum, or <code>null</code> if there is none.
     */
    public static LdapServerProvider valueOf ( String name )
    {
        return VALUES_MAP.get(name);
    }

    /**
     * Returns all values of this enum.
     * @return  A copy of the array of all values.
     */
    public static LdapServerProvider[] values (  )
    {
        return (LdapServerProvider[]) VALUES_ARRAY.clone();
    }

    private final transient int ordinal;
    private final String name;

    private LdapServerProvider(final int ordinal, final String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    /** Cloning is not supported. */
    protected Object clone (  )
        throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }


    /**
     * Compares this object to the specified object.
     * @param obj the object to compare this object against.
     * @return  <ul> <li><b>Less than 0</b> if this object is less than the specified object,</li>
     * <li><b>0</b> if this object is equal to the specified object,</li>
     * <li><b>Greater than 0</b> if this object is greater than the specified object.</li> </ul>
     * @exception ClassCastException if the specified object's type prevents it from being compared to this object.
     */
    public int compareTo (  LdapServerProvider obj )
        throws ClassCastException
    {
        final LdapServerProvider that = obj;

        if ( this.ordinal < that.ordinal )
        {
            return -1;
        }
        if ( this.ordinal > that.ordinal )
        {
            return 1;
        }

        return 0;
    }

    /**
     * Compares this object to the specified object.  The result is a
     * <code>boolean</code> that indicates whether the objects are equal.
     * @param obj the object to compare this object against.
     * @return  <ul> <li><code><b>true</b></code> if the objects are equal,</li>
     * <li><code><b>false</b></code> otherwise.</li> </ul>
     */
    public boolean equals (  Object obj )
    {
        return obj == this;
    }

    /**
     * Returns a hash code for this object.
     * @return  The hash code.
     */
    public int hashCode (  )
    {
        return ordinal;
    }

    /**
     * Returns the name of this enum.
     * @return  The name of this enum.
     */
    public String name (  )
    {
        return name;
    }

    /** Returns the ordinal value of this enum.
     * @return  The ordinal value of this enum.
     */
    public int ordinal (  )
    {
        return ordinal;
    }

    /** Resolves the deserialized object. */
    protected Object readResolve (  )
        throws ObjectStreamException
    {
        final Object match = VALUES_MAP.get(this.name);

        if ( match == null )
        {
            throw new InvalidObjectException("An unexpected name, " + this.name + ", for the " +
                "LdapServerProvider" + " enum was encountered.");
        }

        return match;
    }

    /** Returns a string representation of this object. */
    public String toString (  )
    {
        return name;
    }

    public boolean allowsPreExpiredPasswordChanges() {
    	return this.ordinal == 0;
    }

}
