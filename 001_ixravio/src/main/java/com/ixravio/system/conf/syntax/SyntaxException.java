package com.ixravio.system.conf.syntax;

import java.net.URL;

/**
 * Thrown when a configuration document does not follow the syntax. The message names the document
 * and the line.
 */
public class SyntaxException extends RuntimeException {

	/**
	 * Create the exception.
	 * 
	 * @param resource the document
	 * @param line the line of the error, counted from 1
	 * @param message what is wrong
	 */
	public SyntaxException(URL resource, int line, String message) {
		super(resource.toExternalForm() + ":" + line + ": " + message);
	}

	private static final long serialVersionUID = 1L;
}
