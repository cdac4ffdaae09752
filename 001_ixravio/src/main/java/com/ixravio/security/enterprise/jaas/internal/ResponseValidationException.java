package com.ixravio.security.enterprise.jaas.internal;

/**
 * Signals that a value in a security server's reply differs from the value that the request sent or expected.
 */
public class ResponseValidationException extends SecurityProtocolException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param expected the value expected
	 * @param actual the value the reply holds
	 */
	public ResponseValidationException(String expected, String actual) {
		super("Unexpected value in reply: expected=" + expected + "; actual=" + actual);
	}
}
