package com.ixravio.system.conf.tree;

/**
 * One value of a key, as written in a configuration document, without its quotes.
 */
public class Value {

	/**
	 * Create a value.
	 * 
	 * @param value the text of the value
	 */
	public Value(String value) {
		this.value = value;
	}

	/**
	 * @return the text of the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The text of the value.
	 */
	private final String value;
}
