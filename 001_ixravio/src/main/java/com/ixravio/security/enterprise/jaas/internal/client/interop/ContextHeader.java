/*
 * Parses a context header from a native stream into immutable fields, in the same order that
 * ContextHeaderWriter's methods produce. The user and domain names come first as plain
 * length-prefixed strings. Five fields follow, each checked against its expected marker byte
 * before it is read, so a stream in any other order fails at the first mismatch. The ticket bytes
 * are cloned on the way out, so callers cannot alter the stored array.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;

class ContextHeader {
    private final String userName;
    private final String domainName;
    private final byte[] ticketBytes;
    private final TicketDate ticketExpiration;
    private final TicketFlags ticketAttributes;
    private final TicketFlags ticketRestrictions;
    private final DomainSecretKey sessionKey;

    /**
     * The user and domain strings carry no marker byte, so the stream must be positioned exactly
     * at the user name when this is called.
     */
    ContextHeader(final NativeTypeInputStream is) throws SecurityProtocolException, IOException {
        this.userName = SecurityAssistant.readLengthPrefixedString(is);
        this.domainName = SecurityAssistant.readLengthPrefixedString(is);

        SecurityAssistant.readAndValidateFieldMarker((byte) 0x02, is);
        this.ticketBytes = SecurityAssistant.readBlob32(is);

        SecurityAssistant.readAndValidateFieldMarker((byte) 0x03, is);
        this.sessionKey = new DomainSecretKey(SecurityAssistant.readBlob32(is));

        SecurityAssistant.readAndValidateFieldMarker((byte) 0x05, is);
        this.ticketExpiration = TicketDate.unpack(is);

        SecurityAssistant.readAndValidateFieldMarker((byte) 0x06, is);
        this.ticketAttributes = TicketFlags.unpack(is);

        // Both flag sets use marker 0x06, so only their order separates attributes from
        // restrictions.
        SecurityAssistant.readAndValidateFieldMarker((byte) 0x06, is);
        this.ticketRestrictions = TicketFlags.unpack(is);
    }

    String getDomainName() {
        return this.domainName;
    }

    DomainSecretKey getSessionKey() {
        return this.sessionKey;
    }

    TicketFlags getTicketAttributes() {
        return this.ticketAttributes;
    }

    byte[] getTicketBytes() {
        return this.ticketBytes.clone();
    }

    TicketDate getTicketExpiration() {
        return this.ticketExpiration;
    }

    TicketFlags getTicketRestrictions() {
        return this.ticketRestrictions;
    }

    String getUserName() {
        return this.userName;
    }
}
