package com.ixravio.system.conf.util;

import com.ixravio.system.util.Stack;

/**
 * Splits a path into tokens on a single delimiter character, reading left to right. One parser
 * holds a cursor, so each instance walks its path only once.
 */
public class KeyParser {

	public static final char DEFAULT_DELIMITER = '/';
	
	/**
	 * Create a new parser.
	 * 
	 * @param path key to be parsed
	 * @param delimiter character separating the keys
	 */
	public KeyParser(String path,char delimiter) {
		
		// Null and empty input both become a zero-length array, so next() returns null at once.
		if (path != null && path.length() != 0) {
			this.path = path.toCharArray();
			this.length = this.path.length;
		} else {
			this.path = EMPTY_CHARS;
			this.length = 0;
		}
		this.delimiter = delimiter;
	}
	
	/**
	 * Create a new parser using the default delimiter.
	 * 
	 * @param path key to be parsed
	 */
	public KeyParser(String path) {
		this(path,DEFAULT_DELIMITER);
	}
	
	/**
	 * Get the next token from the parser.
	 * 
	 * @return next token
	 */	
	public String next() {
		// Once the cursor reaches the end there are no more tokens, and every later call also
		// returns null.
		if (pos == length) {
			return null;
		}
		
		int _pos = pos;

		// Scan forward to the next delimiter or to the end. The token is the text in between.
		while (pos < length) {
			if (path[pos] == delimiter) {
				break;
			}
			pos++;
		}
		String key = new String(path,_pos,pos-_pos);
		
		// Skip the whole run of delimiters, so repeated delimiters never yield empty tokens. For
		// "a//b" the tokens are "a" and "b". A leading delimiter still yields one empty first
		// token: "/a" gives "" and then "a".
		while (pos < length) {
			if (path[pos] != delimiter) {
				break;
			}
			pos++;
		}
		return key;
	}
	
	/**
	 * Drain all the remaining tokens.
	 * 
	 * @return array of all remaining tokens
	 */
	public String[] drain() {
		
		// Returns a shared empty array when no tokens remain. Callers must not write into it.
		String key = next();
		
		if (key == null) {
			return EMPTY_STRINGS;
		}
		
		Stack<String> stack = new Stack<String>();
		
		do {
			stack.push(key);
			key = next();
		} while (key != null);
		
		int size = stack.size();
		String [] keys = new String[size];
		// Popping returns the tokens last-first, so the array is filled from the end back to
		// restore their original order.
		for (int i = size; i > 0; i--) {
			keys[i-1] = stack.pop();
		}
		return keys;
	}
	
	/**
	 * Used in place empty input.
	 */
	private static final char [] EMPTY_CHARS = new char[0];
	
	/**
	 * Used in place of null when there are no token.
	 */
	private static final String [] EMPTY_STRINGS = new String[0];
	
	/**
	 * The delimiter to search for.
	 */
	private final char delimiter;
	
	/**
	 * The key being parsed.
	 */
	private char [] path;
	
	/**
	 * The length of the array {@link #path}.
	 */
	private int length;
	
	/**
	 * Current position in {@link #path}.
	 */
	private int pos;
	
}
