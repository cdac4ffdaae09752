package com.ixravio.security.enterprise.jaas.internal;

/**
 * Raised when a decoded field type differs from what the protocol expects; the one-argument form
 * is for a type that is simply not accepted.
 */
public class UnexpectedFieldTypeException extends SecurityProtocolException {
	private static final long serialVersionUID = -8824436942145530707L;
	
	private final int expected;
	private final int received;
	private final boolean hasExpected;
	
	/**
	 * @param received - The FIELD_TYPE that was received from the server
	 */
	public UnexpectedFieldTypeException(int received) {
		// -1 is only a placeholder; hasExpected decides whether it appears in the message.
		this.expected = -1;
		this.received = received;
		this.hasExpected = false;
	}
	
	/**
	 * @param expected - The FIELD_TYPE that was expected from the server
	 * @param received - The FIELD_TYPE that was received from the server
	 */
	public UnexpectedFieldTypeException(int expected, int received) {
		this.expected = expected;
		this.received = received;
		this.hasExpected = true;
	}
	
	@Override
	public String getMessage() {
		if(!hasExpected) {
			return "Received field type [" + received + "].";
		}
		return "Expected field type [" + expected + "] but was [" + received + "].";
	}
}
