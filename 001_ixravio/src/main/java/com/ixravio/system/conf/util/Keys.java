package com.ixravio.system.conf.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations on the key paths of configuration documents.
 */
public final class Keys {

	/**
	 * Split a path into its names on the default delimiter. Empty names, such as the one before a
	 * leading delimiter, are dropped: "/a/b" and "a/b" both give "a" and "b".
	 * 
	 * @param path the path to split
	 * @return the names of the path, never <code>null</code>
	 */
	public static String[] parse(String path) {
		String[] tokens = new KeyParser(path).drain();
		List<String> names = new ArrayList<String>(tokens.length);
		for (String token : tokens) {
			if (token.length() != 0) {
				names.add(token);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	private Keys() {
		/* Private constructor for noninstantiability. */
	}
}
