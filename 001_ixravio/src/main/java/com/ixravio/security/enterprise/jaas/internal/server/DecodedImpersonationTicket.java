package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A class which wraps a received impersonation token.
 */
class DecodedImpersonationTicket {
    private final String userName;

    private final EnterpriseDomain userDomain;

    private final TicketFlags privileges;

    private final TicketFlags restrictions;

    /**
     * Create an instance of this class by parsing the given ticket bytes
     *
     * @param encoded The encrypted ticket data
     * @param interserverKey The key used to encrypt the ticket
     * @param receivingDomain The domain into which the ticket will be received
     * @throws SecurityProtocolException on error
     */
    DecodedImpersonationTicket(byte[] encoded, DomainSecretKey interserverKey, EnterpriseDomain receivingDomain)
        throws SecurityProtocolException {

        // Decrypted with the interserver key from the service ticket; a wrong key shows up as a
        // checksum mismatch.
        encoded = interserverKey.cipher(encoded);
        NativeTypeInputStream in = new NativeTypeInputStream(new ByteArrayInputStream(encoded));

        try {
            int expectedChecksum = in.readUShort();
            // A 16-bit checksum over all bytes after the leading 2-byte checksum field.
            int calculatedChecksum = SecurityAssistant.calculateChecksum16(encoded, 2, encoded.length - 2);

            if (expectedChecksum != calculatedChecksum)
                throw new SecurityProtocolException("Impersonation token could not be decrypted with interserver key");

            userName = in.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            String userDomainName = in.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            // The domain name is resolved relative to the domain receiving the token.
            userDomain = SrvSubjectInflatorImpl.resolveIncomingDomain(receivingDomain, userDomainName);

            // ticket flags field marker
            SecurityAssistant.readAndValidateFieldMarker((byte) 6, in);
            privileges = TicketFlags.unpack(in);

            SecurityAssistant.readAndValidateFieldMarker((byte) 6, in);
            restrictions = TicketFlags.unpack(in);

        }
        catch (IOException ioe) {
            throw new SecurityProtocolException(ioe);
        }
    }

    /**
     * Retrieve the privileges flags from this impersonation token
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The privileges flags
     */
    public TicketFlags getPrivileges() {
        return privileges;
    }

    /**
     * Retrieve the restriction flags from this impersonation token
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The restriction flags
     */
    public TicketFlags getRestrictions() {
        return restrictions;
    }

    /**
     * Retrieve the user domain from this impersonation token
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The user domain
     */
    public EnterpriseDomain getUserDomain() {
        return userDomain;
    }

    /**
     * Retrieve the user name from this impersonation token
     *
     * @return The user name
     */
    public String getUserName() {
        return userName;
    }
}
