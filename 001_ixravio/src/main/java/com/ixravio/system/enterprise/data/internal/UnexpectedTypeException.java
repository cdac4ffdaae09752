package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;

/**
 * <p>
 * Exposes information about the type of data that was expected to be encoded or decoded, and the type that was actually
 * encoded or decoded.
 * </p>
 * 
 */
class UnexpectedTypeException extends RuntimeException {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = -32028796923401916L;
	
	/**
	 * Codes are turned into Type objects at construction time, so the message shows type names
	 * instead of raw codes.
	 */
	private final String name;
	private final Type actual;
	private final Type expected;
	
	/**
	 * <p>
	 * Construct a new <code>UnexpectedTypeException</code> instance
	 * </p>
	 * 
	 * @param name the name of the element generating the type mismatch
	 * @param actualType the type that was encoded or decoded
	 * @param expectedType the type that was expected to be encoded or decoded
	 */
	UnexpectedTypeException(final String name, final short actualType, final short expectedType) {
		this.name = name;
		// Both codes are passed as given; callers pass the masked five-bit code as actual and the
		// declared code as expected.
		this.actual = SRV.getType(actualType);
		this.expected = SRV.getType(expectedType);
	}

	@Override
	public String getMessage() {
		final StringBuffer buffer = new StringBuffer();
		
		buffer.append("element: ");
		buffer.append(this.name);
		
		buffer.append(", actual: ");
		buffer.append(this.actual);

		buffer.append(", expected: ");
		buffer.append(this.expected);
		
		return buffer.toString();
	}
	
}
