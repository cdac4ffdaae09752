package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.LocalizableText;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;

import java.util.Locale;

/**
 * This exception is thrown from various methods of {@link PasswordService} when the current operation is prevented due
 * to a general exception condition. Authentication-related errors such as incorrect password are preferably thrown as
 * {@link PasswordServiceLoginException}s.
 * <p>
 * Messages thrown by this exception come localized; the cause is kept for expressing the precise error condition.
 */
class PasswordServiceException extends AuthenticationException {
	private static final long serialVersionUID = 1L;
	private final LocalizableText message;

	PasswordServiceException(LocalizableText message, Throwable cause) {
		super(cause);
		assert message != null;
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message.getText((Locale)null);
	}
}
