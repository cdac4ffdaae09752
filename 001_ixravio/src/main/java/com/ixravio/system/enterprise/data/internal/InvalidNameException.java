package com.ixravio.system.enterprise.data.internal;

/**
 * Exception thrown if an invalid name is given.
 */

class InvalidNameException extends RuntimeException {
	static final long serialVersionUID = 4316528589119966421L;

	/**
	 * The message is passed to RuntimeException unchanged.
	 */
	InvalidNameException( final String msg ) {
		super( msg );
	}
}
