package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;

/**
 * Emits the same fields that ContextHeader reads; the caller must call the write methods in the
 * reader's order, since this class keeps no state to enforce it.
 */
class ContextHeaderWriter {
    private final NativeTypeOutputStream os;

    /**
     * Instantiates a new context header writer.
     * 
     * @param os Stream to write to.
     */
    ContextHeaderWriter(final NativeTypeOutputStream os) {
        this.os = os;
    }

    /**
     * Writes out the domain name.
     * 
     * @param domainName Domain name to write.
     * @throws IOException Thrown if an error occurs.
     */
    void writeDomain(final String domainName) throws IOException {
        SecurityAssistant.writeLengthPrefixedString(domainName, this.os);
    }

    /**
     * Writes out the expiration date
     * 
     * @param date Expiration date.
     * @throws IOException Thrown if an error occurs.
     */
    void writeExpirationTime(final TicketDate date) throws IOException {
        SecurityAssistant.writeFieldMarker((byte) 0x05, this.os);
        date.pack(this.os);
    }

    /**
     * Writes out the session key bytes.
     * 
     * @param sessionKey Session key bytes.
     * @throws IOException Thrown if an error occurs.
     */
    void writeSessionBytes(final byte[] sessionKey) throws IOException, SecurityProtocolException {
        SecurityAssistant.writeFieldMarker((byte) 0x03, this.os);
        SecurityAssistant.writeBlob32(sessionKey, this.os);
    }

    /**
     * Writes out the ticket bytes.
     * 
     * @param ticketBytes Ticket bytes to write out.
     * @throws IOException Thrown if an error occurs.
     */
    void writeTicketBytes(final byte[] ticketBytes) throws IOException, SecurityProtocolException {
        SecurityAssistant.writeFieldMarker((byte) 0x02, this.os);
        SecurityAssistant.writeBlob32(ticketBytes, this.os);
    }

    /**
     * Writes out ticket flags.
     * 
     * @param field Field type indicator.
     * @param flags Flags to write out.
     * @throws IOException Thrown if an error occurs.
     */
    void writeTicketFlags(final byte field, final TicketFlags flags) throws IOException {
        SecurityAssistant.writeFieldMarker(field, this.os);
        flags.pack(this.os);
    }

    /**
     * Writes out the user's name.
     *
     * @param userName User name to write.
     * @throws IOException Thrown if an error occurs.
     */
    void writeUserName(final String userName) throws IOException {
        SecurityAssistant.writeLengthPrefixedString(userName, this.os);
    }
}
