package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Ticket-granting-ticket.
 * </p>
 */
public class ClientDomainTicketGrantingTicket extends DomainTicketGrantingTicket {
	/**
	 * Opaque encoded ticket-granting ticket, kept as received and written back unchanged.
	 */
	private final byte[] encoded;

	/**
	 * @param encoded
	 *            Encoded ticket. A copy is kept. Must not be {@code null}.
	 * @param client
	 *            Client to whom this ticket is granted. Must not be {@code null}.
	 * @param sessionKey
	 *            Session key for accessing the granted service. Must not be {@code null}.
	 * @param expirationTime
	 *            Expiration time of the ticket. Must not be {@code null}.
	 * @param flags
	 *            Flags for the ticket. Must not be {@code null}.
	 * @param restrictions
	 *            Restrictions issued as part of the ticket. Must not be {@code null}.
	 */
	public ClientDomainTicketGrantingTicket(byte[] encoded, final QualifiedUser client, final DomainSecretKey sessionKey, final TicketDate expirationTime, final TicketFlags flags,
			final TicketFlags restrictions) {
		// The service is always "tgs" in the client's own domain, so callers do not pass a
		// service.
		super(client, new QualifiedService("tgs", client.getDomain()), sessionKey, expirationTime, flags, restrictions);

		// Cloned so that later changes to the caller's array cannot alter the stored ticket.
		this.encoded = encoded.clone();
	}

	@Override
	public int getEncodedSize() {
		return encoded.length;
	}

	@Override
	public void writeEncoded(final OutputStream stream) throws IOException {
		stream.write(encoded);
	}
}
