package com.ixravio.system.conf.tree;

import java.util.List;

/**
 * A key of a configuration document: its path, its values if it has any, and the keys nested in
 * its block. The path may hold several names separated by '/'. The root node of a document has an
 * empty path and holds the top-level keys.
 */
public class KeyNode {

	/**
	 * Create a key node.
	 * 
	 * @param path the path of the key as written
	 * @param value the values of the key, or <code>null</code> if it has no <code>=</code> part
	 * @param keys the nested keys, in the order written
	 */
	public KeyNode(String path, ValueNode value, List<KeyNode> keys) {
		this.path = path;
		this.value = value;
		this.keys = keys;
	}

	/**
	 * @return the path of the key as written
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the values of the key, or <code>null</code> if it has none
	 */
	public ValueNode getValue() {
		return value;
	}

	/**
	 * @return the nested keys, in the order written
	 */
	public List<KeyNode> getKeys() {
		return keys;
	}

	/**
	 * The path.
	 */
	private final String path;

	/**
	 * The values, or <code>null</code>.
	 */
	private final ValueNode value;

	/**
	 * The nested keys.
	 */
	private final List<KeyNode> keys;
}
