package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Impersonation ticket obtained from the server service.
 * </p>
 */
public class ClientDomainImpersonationTicket extends DomainImpersonationTicket {
	/**
	 * Holds this object's own copy of the server-issued bytes; they are written out unchanged.
	 */
	private final byte[] encoded;

	/**
	 * @param encoded
	 *            Encoded ticket. A copy is kept. Must not be {@code null}.
	 * @param impersonated
	 *            Impersonated user. Must not be {@code null}.
	 */
	public ClientDomainImpersonationTicket(byte[] encoded, final QualifiedUser impersonated) {
		// This constructor passes null credentials to the superclass; use the three-argument form
		// when credentials are known.
		super(impersonated, null);

		// Cloned so that later changes to the caller's array cannot alter the ticket.
		this.encoded = encoded.clone();
	}

	/**
	 * @param encoded
	 *            Encoded ticket. A copy is kept. Must not be {@code null}.
	 * @param impersonated
	 *            Impersonated user. Must not be {@code null}.
	 * @param credentials
	 *            User credentials.
	 */
	public ClientDomainImpersonationTicket(byte[] encoded, final QualifiedUser impersonated, final UserCredentials credentials) {
		super(impersonated, credentials);

		this.encoded = encoded.clone();
	}

	@Override
	public int getEncodedSize() {
		return encoded.length;
	}

	@Override
	public void writeEncoded(final OutputStream stream) throws IOException {
		// Writes exactly getEncodedSize() bytes, which the length prefixes in Authenticator rely
		// on.
		stream.write(encoded);
	}
}
