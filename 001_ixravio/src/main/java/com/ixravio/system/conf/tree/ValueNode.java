package com.ixravio.system.conf.tree;

import java.util.List;

/**
 * The values assigned to a key: the comma separated list after its <code>=</code>.
 */
public class ValueNode {

	/**
	 * Create a value node.
	 * 
	 * @param values the values, in the order written
	 */
	public ValueNode(List<Value> values) {
		this.values = values;
	}

	/**
	 * @return the values, in the order written
	 */
	public List<Value> getValues() {
		return values;
	}

	/**
	 * The values.
	 */
	private final List<Value> values;
}
