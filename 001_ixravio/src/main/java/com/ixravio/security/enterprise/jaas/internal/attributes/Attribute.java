package com.ixravio.security.enterprise.jaas.internal.attributes;

/**
 * Defines an attribute that will be sent to or returned from a security server. Used to provide information that relates
 * to the current request/response pair.
 * @see com.ixravio.security.enterprise.jaas.internal.SecurityServerCall#encodeRequest(java.io.OutputStream)
 * @see com.ixravio.security.enterprise.jaas.internal.SecurityServerCall#decodeReply(long, java.io.InputStream, com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection)
 */
public final class Attribute {
	private final long type;
	private final String value;
	
	public Attribute(long type, String value) {
		// The type must fit an unsigned 32-bit field, 0 through 0xffffffff, because it is written
		// as a ulong.
		if(type > 0xffff_ffffl || type < 0l) {
			throw new IllegalArgumentException(String.valueOf(type));
		} else if(value == null) {
			throw new NullPointerException();
		}
		
		this.type = type;
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(obj instanceof Attribute) {
			Attribute that = (Attribute)obj;
			return (this.type == that.type) && this.value.equals(that.value);
		} else {
			return false;
		}
	}
	
	/**
	 * @return The numeric ID that describes the type of data identified by this {@link Attribute}
	 */
	public long getType() {
		return type;
	}
	
	/**
	 * @return The Unicode value for this {@link Attribute}
	 */
	public String getValue() {
		return value;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		
		// Consistent with equals: both type and value feed the hash.
		result = (int)(result + (type * 37l));
		result += (value.hashCode() * 37);
		
		return result;
	}
	
	@Override
	public String toString() {
		return "" + type + ":" + value;
	}
}
