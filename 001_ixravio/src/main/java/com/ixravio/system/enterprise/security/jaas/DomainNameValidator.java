package com.ixravio.system.enterprise.security.jaas;

/**
 * Static helper only; the constructor throws, so the class cannot be instantiated, even by
 * reflection.
 */
class DomainNameValidator {
	private DomainNameValidator() {
		throw new UnsupportedOperationException();
	}

	static void validateNameIsUnqualified(String domainName) {
		// This method makes a basic effort to detect qualified domain names and fail on them.  This method
		// WILL NOT detect invalid domain names.
		
		if (domainName.indexOf('.') >= 0) {
			throw new UnsupportedOperationException("'" + domainName + "' is a qualified name.  Qualified domain names are not supported at this time.");
		}
	}
}
