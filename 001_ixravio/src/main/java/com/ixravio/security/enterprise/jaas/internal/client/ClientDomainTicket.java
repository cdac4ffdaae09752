package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Ticket granted by the server service.
 * </p>
 */
public class ClientDomainTicket extends DomainTicket {
	/**
	 * Opaque encoded form of the ticket as received; it is resent unchanged, and the decoded
	 * fields are passed to the superclass separately.
	 */
	private final byte[] encoded;

	/**
	 * @param encoded
	 *            Encoded ticket. A copy is kept. Must not be {@code null}.
	 * @param client
	 *            Client to whom this ticket is granted. Must not be {@code null}.
	 * @param service
	 *            Service to which this ticket grants access. Must not be {@code null}.
	 * @param sessionKey
	 *            Session key for accessing the granted service. Must not be {@code null}.
	 * @param expirationTime
	 *            Expiration time of the ticket. Must not be {@code null}.
	 * @param flags
	 *            Flags for the ticket. Must not be {@code null}.
	 * @param restrictions
	 *            Restrictions issued as part of the ticket. Must not be {@code null}.
	 */
	public ClientDomainTicket(byte[] encoded, final QualifiedUser client, final QualifiedService service, final DomainSecretKey sessionKey,
			final TicketDate expirationTime, final TicketFlags flags, final TicketFlags restrictions) {
		super(client, service, sessionKey, expirationTime, flags, restrictions);

		// Cloned so that the caller's array and this ticket do not share state.
		this.encoded = encoded.clone();
	}

	@Override
	public int getEncodedSize() {
		// Must equal the number of bytes writeEncoded produces, because token sizes and length
		// prefixes are computed from it.
		return encoded.length;
	}

	@Override
	public void writeEncoded(final OutputStream stream) throws IOException {
		stream.write(encoded);
	}
}
