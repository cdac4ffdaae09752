package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.LocalizableText;
import com.ixravio.security.enterprise.jaas.service.PasswordPolicyViolatedException;

import java.util.Locale;

/**
 * This exception is thrown (typically from {@link PasswordService}) when a user attempts to change a password but the
 * new password they have chosen does not conform to the existing password policy. A user's current password policy, if
 * any, can be retrieved using {@link PasswordService#getPolicy(String, String, Locale)}.
 * <p>
 * The {@link #getMessage()} method will provide a suitable message to display to the user about the problem, which may
 * provide information about the kind of password the user must choose.
 */
class PasswordServicePolicyException extends PasswordPolicyViolatedException {
	private static final long serialVersionUID = 1L;
	private final LocalizableText policyDescription;

	PasswordServicePolicyException(LocalizableText policyDescription, Throwable e) {
		super(e);
		this.policyDescription = policyDescription;
	}

	@Override
	public String getMessage() {
		return policyDescription.getText((Locale)null);
	}
}
