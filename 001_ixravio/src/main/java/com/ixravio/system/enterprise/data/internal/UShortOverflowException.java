package com.ixravio.system.enterprise.data.internal;

/**
 * <p>
 * Exposes information about a value that can not be encoded into a ushort.
 * </p>
 * 
 */
class UShortOverflowException extends RuntimeException {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 6770100725316975277L;

	/** the name of the memeber for which the value exceeds the ushort limits */
	private final String name;
	/** the value of this member, which exceeds the maximum limit */
	private final int value;
	/** the upper bound that was exceeded */
	private final int limit;

	/**
	 * <p>
	 * Construct a new <code>UShortOverflowException</code> instance
	 * </p>
	 * 
	 * @param name
	 *            the name of the element containing a value which exceeds the bounds specified by limit
	 * @param value
	 *            the value that exceeds this limit
	 * @param limit
	 *            the value indicating the uppper bound that was exceeded
	 */
	UShortOverflowException(String name, int value, int limit) {
		// All three values are kept only to build the message; nothing is validated here.
		this.name = name;
		this.value = value;
		this.limit = limit;
	}

	@Override
	public String getMessage() {
		// The message is built on demand, so a null name prints as "null" rather than failing.
		StringBuffer buffer = new StringBuffer();

		buffer.append("element: ");
		buffer.append(name);

		buffer.append(", value: ");
		// The value and limit are ints, so a value above 65535 prints as its full int instead of
		// being truncated.
		buffer.append(value);

		buffer.append(", limit: ");
		buffer.append(limit);

		return buffer.toString();
	}

}
