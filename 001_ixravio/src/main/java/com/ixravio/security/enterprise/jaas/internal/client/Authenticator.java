package com.ixravio.security.enterprise.jaas.internal.client;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.ImpersonatedDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Authenticator builder.
 * </p>
 */
public final class Authenticator {
	/**
	 * Token implementation.
	 */
	private static abstract class AbstractToken implements SecurityToken {
		/**
		 * Declared size of the token; getTokenAsStream uses it only as the buffer's initial
		 * capacity, so a wrong value does not truncate the stream.
		 */
		private final int size;

		AbstractToken(final int size) {
			this.size = size;
		}

		/**
		 * {@inheritDoc}
		 */
		public int getSize() {
			return size;
		}

		/**
		 * {@inheritDoc}
		 */
		public InputStream getTokenAsStream() throws IOException {
			// The token is rendered fresh on every call, so each stream is independent and reads
			// the full data from the start.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
			writeTokenData(baos);
			return new ByteArrayInputStream(baos.toByteArray());
		}
	}

	/**
	 * <p>
	 * Create an authenticator structure for the given ticket and caller credentials.
	 * </p>
	 * 
	 * @param ticket
	 *            Ticket granting a client access to a service. This provides the encryption and checksum keys for the authenticator. Must
	 *            not be {@code null}.
	 * @param creds
	 *            Credentials of the caller, to be placed in an encrypted authenticator object. Must not be {@code null}.
	 * @return Byte array with encrypted authenticator data, ciphered with the ticket's session key.
	 * @throws AuthenticationException
	 *             Authenticator creation failed.
	 */
	private static byte[] createAuthenticator(final DomainTicket ticket, final DomainPrivateCredential creds) throws AuthenticationException {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(128);
		final NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(byteStream);
		final byte[] encoded;
		try {
			// The checksum placeholder must be the first four bytes, because the patch below
			// overwrites exactly offset 0 to 3 and the checksum covers everything after them.
			final QualifiedUser ticketOwner = ticket.getOwner();

			// Checksum placeholder.
			nativeStream.writeULong(0L);

			// Ticket owner.
			nativeStream.writeUByte((short) 4);
			// Owner name and domain are each written as terminated strings in the native character
			// set, name first, then domain.
			nativeStream.writeStringTerminated(ticketOwner.getUserName(), NativeTypes.CHARACTER_SET);
			nativeStream.writeStringTerminated(ticketOwner.getDomain().getSimpleName(), NativeTypes.CHARACTER_SET);

			// Impersonation ticket.
			if (creds instanceof ImpersonatedDomainPrivateCredential) {
				final DomainImpersonationTicket impersonationTicket = ((ImpersonatedDomainPrivateCredential) creds).getImpersonationTicket();

				// The impersonation block is only present for impersonated credentials; its
				// encoded size is written as an unsigned short before the ticket bytes.
				nativeStream.writeUByte((short) 1);
				nativeStream.writeUShort(impersonationTicket.getEncodedSize());
				impersonationTicket.writeEncoded(nativeStream);
			}

			// Properties.
			writeProperties(creds, nativeStream);
			// Attributes follow the properties and may be omitted entirely, so the authenticator
			// ends either with the properties or with the attribute block.
			writeAttributes(creds, nativeStream);

			// Go back & patch up the checksum.
			encoded = byteStream.toByteArray();
			// The checksum spans from byte 4 to the end; for a 100-byte buffer it covers 96 bytes,
			// leaving the placeholder itself out.
			final long checksum = SecurityAssistant.calculateChecksum32(encoded, 4, encoded.length - 4);
			final byte[] encodedChecksum = NativeTypes.encodeULong(checksum);
			// Only the first four bytes of the encoded checksum are copied over the zero
			// placeholder.
			System.arraycopy(encodedChecksum, 0, encoded, 0, 4);
		} catch (final IOException ioe) {
			// Stream failures on an in-memory buffer are reported as an unchecked
			// IllegalStateException, not as AuthenticationException.
			throw (IllegalStateException) new IllegalStateException(ioe.toString()).initCause(ioe);
		}

		// Return encrypted bytes
		return ticket.getSessionKey().cipher(encoded);
	}

	/**
	 * <p>
	 * Create a token for the given ticket and caller credentials.
	 * </p>
	 * 
	 * @param ticket
	 *            Ticket granting a client access to a service. This provides the encryption and checksum keys for the authenticator. Must
	 *            not be {@code null}.
	 * @param caller
	 *            Credentials of the caller, to be placed in an encrypted authenticator object. Must not be {@code null}.
	 * @return Token with client credentials.
	 * @throws AuthenticationException
	 *             Token creation failed.
	 */
	public static SecurityToken createToken(final DomainTicket ticket, final DomainPrivateCredential caller) throws AuthenticationException {
		// Ticket.
		final int ticketLen = ticket.getEncodedSize();

		// Authenticator bytes.
		final byte[] authenticator = createAuthenticator(ticket, caller);
		// The authenticator is built once here, so every stream from the token carries the same
		// encrypted bytes.
		final int authenticatorLen = authenticator.length;

		// Two 4-byte length prefixes plus the data.
		final int totalSize = 8 + ticketLen + authenticatorLen;

		// Layout: ticket length, ticket bytes, authenticator length, authenticator bytes. For a
		// 200-byte ticket and a 64-byte authenticator the size is 8 + 200 + 64 = 272.
		return new AbstractToken(totalSize) {
			@Override
			public void writeTokenData(final OutputStream destination) throws IOException {
				final NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(destination);

				// Ticket.
				nativeStream.writeULong(ticketLen);
				// The ticket must write exactly getEncodedSize() bytes, or the length prefix and
				// the declared size no longer match the data.
				ticket.writeEncoded(nativeStream);

				// Authenticator bytes.
				nativeStream.writeULong(authenticatorLen);
				nativeStream.writeBytes(authenticator);
			}
		};
	}

	/**
	 * <p>
	 * Create a token with field markers for the given ticket and caller credentials.
	 * </p>
	 * 
	 * @param ticket
	 *            Ticket granting a client access to a service. This provides the encryption and checksum keys for the authenticator. Must
	 *            not be {@code null}.
	 * @param caller
	 *            Credentials of the caller, to be placed in an encrypted authenticator object. Must not be {@code null}.
	 * @return Token with client credentials.
	 * @throws AuthenticationException
	 *             Token creation failed.
	 */
	public static SecurityToken createTokenWithFieldMarkers(final DomainTicket ticket, final DomainPrivateCredential caller) throws AuthenticationException {
		// Ticket.
		final int ticketLen = ticket.getEncodedSize();

		// Authenticator bytes.
		final byte[] authenticator = createAuthenticator(ticket, caller);
		final int authenticatorLen = authenticator.length;

		// Two 1-byte markers and two 4-byte length prefixes plus the data.
		final int totalSize = 10 + ticketLen + authenticatorLen;

		// Same layout as createToken, but each field is preceded by a one-byte marker. With a
		// 200-byte ticket and a 64-byte authenticator the size is 10 + 200 + 64 = 274.
		return new AbstractToken(totalSize) {
			@Override
			public void writeTokenData(final OutputStream destination) throws IOException {
				final NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(destination);

				// Ticket field marker.
				nativeStream.writeUByte((short) 2);

				// Ticket.
				nativeStream.writeULong(ticketLen);
				ticket.writeEncoded(nativeStream);

				// Authenticator field marker and bytes.
				nativeStream.writeUByte((short) 4);
				nativeStream.writeULong(authenticatorLen);
				nativeStream.writeBytes(authenticator);
			}
		};
	}

	/**
	 * @param authority
	 *            {@link Authority} to translate to a numeric string for inclusion in the authenticator's properties.
	 * @return Numeric string code for the authority (used as the authenticator's property value).
	 */
	private static String toString(final Authority authority) {
		// Be strict: only Millennium and NHS are known.
		if (authority == Authority.MILLENNIUM) {
			// Unknown authorities throw IllegalArgumentException, so adding an Authority value
			// requires a mapping here, or token creation fails.
			return "0";
		} else if (authority == Authority.NHS) {
			return "1";
		} else {
			throw new IllegalArgumentException("Unknown login authority: " + authority);
		}
	}

	/**
	 * Writes the attribute block only when at least one caller attribute maps to a known attribute
	 * type; otherwise nothing at all is written, not even the marker.
	 */
	private static void writeAttributes(final DomainPrivateCredential caller, final NativeTypeOutputStream nativeStream) throws IOException {
		final UserCredentials callerCreds = caller.getUserCredentials();

		if (callerCreds.getAttributesSize() < 1) {
			// Abort. Nothing to write.
			return;
		}

		// Transform generic UserAttributes to Attributes.
		final List<Attribute> attributes = new ArrayList<>(callerCreds.getAttributesSize());
		for (final UserAttribute ua : callerCreds.getAttributes()) {
			final long attrType = UserCredentialsAssistant.toAttributeType(ua.getAttributeName());

			// A negative type means the name is not recognised, and such attributes are dropped
			// silently.
			if (attrType >= 0L) {
				// Only add the attribute if we can map it back to one we know.
				attributes.add(new Attribute(attrType, ua.getValue()));
			}
		}

		if (attributes.size() > 0) {
			// Emit attributes
			nativeStream.writeUByte((short) 9);
			Attributes.packMulti(nativeStream, attributes);
		}
	}

	/**
	 * Writes the properties block: the marker, then a count of 5, then five key/value pairs as
	 * terminated strings. The count must match the number of pairs written below.
	 */
	private static void writeProperties(final DomainPrivateCredential caller, final NativeTypeOutputStream nativeStream) throws IOException {
		nativeStream.writeUByte((short) 7);
		nativeStream.writeUShort(5);

		final QualifiedUser effectiveUser = caller.getEffectiveUser();
		final Authority authority = effectiveUser.getAuthority();

		// Property 2: authority code.
		nativeStream.writeStringTerminated("2", NativeTypes.CHARACTER_SET);
		nativeStream.writeStringTerminated(toString(authority), NativeTypes.CHARACTER_SET);

		// Property 3: authority code.
		nativeStream.writeStringTerminated("3", NativeTypes.CHARACTER_SET);
		nativeStream.writeStringTerminated(toString(authority), NativeTypes.CHARACTER_SET);

		// Property 4: user name.
		nativeStream.writeStringTerminated("4", NativeTypes.CHARACTER_SET);
		nativeStream.writeStringTerminated(effectiveUser.getUserName(), NativeTypes.CHARACTER_SET);

		// Property 6: domain.
		nativeStream.writeStringTerminated("6", NativeTypes.CHARACTER_SET);
		nativeStream.writeStringTerminated(effectiveUser.getDomain().getSimpleName(), NativeTypes.CHARACTER_SET);

		// Extract role
		final UserAttribute role;
		// The role source depends on the authority: NHS users use the NHS role profile code, and
		// all others use the legacy role attribute.
		if (authority == Authority.NHS) {
			role = caller.getUserCredentials().getFirstAttribute(UserCredentialsAssistant.ATTRIBUTE_NAME_NHS_ROLE_PROFILE_CODE);
		} else {
			role = caller.getUserCredentials().getFirstAttribute(UserCredentialsAssistant.ATTRIBUTE_NAME_LEGACY_ROLE);
		}

		// Property 5 is always written so the pair count stays at 5; a missing role is sent as an
		// empty string.
		nativeStream.writeStringTerminated("5", NativeTypes.CHARACTER_SET);
		if (role != null) {
			nativeStream.writeStringTerminated(role.getValue(), NativeTypes.CHARACTER_SET);
		} else {
			nativeStream.writeStringTerminated("", NativeTypes.CHARACTER_SET);
		}
	}

	private Authenticator() {
	}
}
