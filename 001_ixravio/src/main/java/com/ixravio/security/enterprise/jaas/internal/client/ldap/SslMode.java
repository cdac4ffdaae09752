package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class SslMode implements Serializable, Comparable<Object> {

	public static final String PROPERTY_USE_JRE_SSL_AUTHORITY = "com.ixravio.security.enterprise.ldap.useJreSslAuthority";

	private static final long serialVersionUID = 1L;

	private static final Map<String, SslMode> VALUES_MAP = new HashMap<String, SslMode>(4);

	private static final SslMode[] VALUES_ARRAY = new SslMode[4];

	public static final SslMode PLAINTEXT = new SslMode(0, "PLAINTEXT");
	public static final SslMode LDAPS_ANY = new SslMode(1, "LDAPS_ANY");
	public static final SslMode LDAPS_SPECIFIC = new SslMode(2, "LDAPS_SPECIFIC");
	public static final SslMode LDAPS_JRE = new SslMode(3, "LDAPS_JRE");

	static {
		VALUES_MAP.put(PLAINTEXT.name(), PLAINTEXT);
		VALUES_ARRAY[0] = PLAINTEXT;
		VALUES_MAP.put(LDAPS_ANY.name(), LDAPS_ANY);
		VALUES_ARRAY[1] = LDAPS_ANY;
		VALUES_MAP.put(LDAPS_SPECIFIC.name(), LDAPS_SPECIFIC);
		VALUES_ARRAY[2] = LDAPS_SPECIFIC;
		VALUES_MAP.put(LDAPS_JRE.name(), LDAPS_JRE);
		VALUES_ARRAY[3] = LDAPS_JRE;
	}

	public static SslMode fromSecurityEnum(int secServerValue) throws SecurityProtocolException {
		switch (secServerValue) {
		case 0x0108:
			return PLAINTEXT;
		case 0x0109:
			return Boolean.getBoolean(PROPERTY_USE_JRE_SSL_AUTHORITY) ? LDAPS_JRE : LDAPS_SPECIFIC;
		case 0x0110:
			return Boolean.getBoolean(PROPERTY_USE_JRE_SSL_AUTHORITY) ? LDAPS_JRE : LDAPS_ANY;
		}
		throw new SecurityProtocolException("Unknown LDAP SSL mode: " + secServerValue);
	}

	/**
	 * Returns the enum with the specified name.
	 * 
	 * @param name
	 *            the name of the enum.
	 * @return The matching enum, or <code>null</code> if there is none.
	 */
	public static SslMode valueOf(String name) {
		return VALUES_MAP.get(name);
	}

	/**
	 * Returns all values of this enum.
	 * 
	 * @return A copy of the array of all values.
	 */
	public static SslMode[] values() {
		return (SslMode[]) VALUES_ARRAY.clone();
	}

	private final transient int ordinal;

	private final String name;

	private SslMode(int ordinal, String name) {
		this.ordinal = ordinal;
		this.name = name;
	}

	/** Cloning is not supported. */
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Compares this object to the specified object.
	 * 
	 * @param obj
	 *            the object to compare this object against.
	 * @return <ul>
	 *         <li><b>Less than 0</b> if this object is less than the specified
	 *         object,</li>
	 *         <li><b>0</b> if this object is equal to the specified object,</li>
	 *         <li><b>Greater than 0</b> if this object is greater than the
	 *         specified object.</li>
	 *         </ul>
	 * @exception ClassCastException
	 *                if the specified object's type prevents it from being
	 *                compared to this object.
	 */
	public int compareTo(Object obj) throws ClassCastException {
		final SslMode that = (SslMode) obj;

		if (this.ordinal < that.ordinal) {
			return -1;
		}
		if (this.ordinal > that.ordinal) {
			return 1;
		}

		return 0;
	}

	/**
	 * Compares this object to the specified object. The result is a
	 * <code>boolean</code> that indicates whether the objects are equal.
	 * 
	 * @param obj
	 *            the object to compare this object against.
	 * @return <ul>
	 *         <li><code><b>true</b></code> if the objects are equal,</li>
	 *         <li><code><b>false</b></code> otherwise.</li>
	 *         </ul>
	 */
	public boolean equals(Object obj) {
		return obj == this;
	}

	/**
	 * Returns a hash code for this object.
	 * 
	 * @return The hash code.
	 */
	public int hashCode() {
		return ordinal;
	}

	/**
	 * Returns the name of this enum.
	 * 
	 * @return The name of this enum.
	 */
	public String name() {
		return name;
	}

	/**
	 * Returns the ordinal value of this enum.
	 * 
	 * @return The ordinal value of this enum.
	 */
	public int ordinal() {
		return ordinal;
	}

	/** Resolves the deserialized object. */
	protected Object readResolve() throws ObjectStreamException {
		Object match = VALUES_MAP.get(this.name);
		if (match == null) {
			throw new InvalidObjectException("An unexpected name, " + this.name + ", for the "
					+ "SslMode" + " enum was encountered.");
		}
		return match;
	}

	/** Returns a string representation of this object. */
	public String toString() {
		return name;
	}

}
