package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.LocalizableText;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;

import java.util.Locale;

/**
 * This exception is thrown from various methods of {@link PasswordService} when the change was refused, e.g. due to
 * an unknown user or an incorrect old password.
 * <p>
 * Messages thrown by this exception come localized; the cause is kept for some visibility into the specific reason
 * for the failure.
 */
class PasswordServiceLoginException extends LoginRefusedException {
	private static final long serialVersionUID = 1L;

	private final LocalizableText message;

	private final int reasonCode;

	PasswordServiceLoginException(LocalizableText message, int reasonCode, Throwable cause) {
		super(cause);
		assert message != null;
		this.message = message;
		this.reasonCode = reasonCode;
	}

	/**
	 * Returns the localized error message of the exception.
	 */
	@Override
	public String getMessage() {
		return message.getText((Locale)null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getReasonCode() {
		return reasonCode;
	}
}
