/*
 * Decrypts an authenticator with the session key of an already decoded service ticket and parses
 * it, checking it against that ticket. The plaintext starts with a 32-bit checksum over the
 * remaining bytes, then a user name validated against the ticket's, then a domain that must
 * resolve to the ticket's user domain. After that come up to three optional sections, each
 * introduced by a one-byte marker in fixed order: impersonation ticket (1), properties (7) and
 * attributes (9). The constructor does all the parsing, and the getters only return its results.
 */
package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedFieldTypeException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.security.enterprise.jaas.internal.attributes.Properties;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A class which wraps a received authenticator.
 */
class DecodedAuthenticator {

    /**
     * Null when the authenticator has no marker 1 section.
     */
    private final DecodedImpersonationTicket impersonationTicket;

    private final Map<String, String> properties;

    private final List<Attribute> attributes;

    /**
     * Create an instance of this class by parsing the given bytes
     *
     * @param authenticator The encrypted authenticator
     * @param ticket The ticket used to encrypt the authenticator
     * @throws SecurityProtocolException on error
     */
    DecodedAuthenticator(byte[] authenticator, DecodedServiceTicket ticket) throws SecurityProtocolException {

        Map<String, String> props = null;
        List<Attribute> attrs = null;
        DecodedImpersonationTicket impersonation = null;

        // The parameter is replaced by its plaintext, so the checksum below is computed over
        // decrypted bytes.
        authenticator = ticket.getSessionKey().cipher(authenticator);
        NativeTypeInputStream ntis = new NativeTypeInputStream(new ByteArrayInputStream(authenticator));

        try {
            // read the checksum
            long expectedHash = ntis.readULong();
            // Covers everything after the 4-byte checksum field; for example, a 40-byte plaintext
            // is summed from offset 4 over 36 bytes.
            long calculatedHash = SecurityAssistant.calculateChecksum32(authenticator, 4, authenticator.length - 4);
            if (expectedHash != calculatedHash)
                throw new SecurityProtocolException(
                    "Invalid checksum: expected " + expectedHash + " but received " + calculatedHash);

            // read the user name
            byte fieldType = ntis.readByte();
            if (fieldType != (byte) 4) // sec_trs_character_pid
                throw new UnexpectedFieldTypeException(4, fieldType);
            SecurityAssistant.readAndValidateString(ticket.getUserName(), ntis);

            // read the user domain
            String authDomainName = ntis.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            // The name is resolved against the ticket's service domain, and the resulting domain,
            // not the raw string, is compared with the ticket's user domain.
            EnterpriseDomain authDomain =
                SrvSubjectInflatorImpl.resolveIncomingDomain(ticket.getServiceDomain(), authDomainName);
            if (!ticket.getUserDomain().equals(authDomain)) {
                throw new SecurityProtocolException(
                    "Authenticator domain does not match that of ticket: expected=" + ticket.getUserDomain()
                        + "; actual=" + authDomain);
            }

            // read() returns -1 at end of stream, and the marker >= 0 checks then leave every
            // optional section absent. Each section reads the next marker after itself, so
            // sections that are out of order are not recognised.
            int marker = ntis.read();

            // read the impersonation token
            if (marker >= 0 && (byte) marker == (byte) 1) // sec_sn_is_gen
            {
                byte[] impersonationTicketBytes = SecurityAssistant.readBlob16(ntis);
                // This ticket is decrypted with the interserver key rather than the session key.
                impersonation =
                    new DecodedImpersonationTicket(impersonationTicketBytes, ticket.getInterserverKey(), ticket
                        .getServiceDomain());

                marker = ntis.read();
            }

            // read the properties
            if (marker >= 0 && (byte) marker == (byte) 7) // sec_auth_properties_data_type
            {
                props = Properties.unpack(ntis);

                marker = ntis.read();
            }

            // read the attributes
            if (marker >= 0 && (byte) marker == (byte) 9) // sec_authn_attr_type
            {
                attrs = Attributes.unpackMulti(ntis);

                marker = ntis.read();
            }
        }
        catch (IOException e) {
            // I/O failures while parsing are reported as a protocol error, with the cause kept.
            throw new SecurityProtocolException(e);
        }

        impersonationTicket = impersonation;
        // Missing sections become empty immutable collections, so getProperties and getAttributes
        // never return null.
        properties = (props != null) ? Collections.unmodifiableMap(props) : Collections.<String, String>emptyMap();
        attributes = (attrs != null) ? Collections.unmodifiableList(attrs) : Collections.<Attribute>emptyList();
    }

    List<Attribute> getAttributes() {
        return attributes;
    }

    DecodedImpersonationTicket getImpersonationTicket() {
        return impersonationTicket;
    }

    Map<String, String> getProperties() {
        return properties;
    }

}
