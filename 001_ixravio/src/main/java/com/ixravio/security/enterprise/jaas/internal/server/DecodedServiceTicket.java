package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedFieldTypeException;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A class which wraps a received service ticket.
 */
class DecodedServiceTicket {

    private final String userName;

    private final EnterpriseDomain userDomain;

    private final String serviceName;

    private final EnterpriseDomain serviceDomain;

    private final DomainSecretKey sessionKey;

    private final DomainSecretKey interserverKey;

    private final TicketFlags privileges;

    private final TicketFlags restrictions;

    private static DomainSecretKey readKey(NativeTypeInputStream in) throws IOException, SecurityProtocolException {
        byte[] keyBytes = SecurityAssistant.readBlob32(in);
        return new DomainSecretKey(keyBytes);
    }

    /**
     * Create an instance of this class by parsing the given ticket bytes
     *
     * @param ticket The encrypted ticket
     * @param key The master key used to encrypt the ticket
     * @param receivingDomain The domain into which the ticket will be received
     * @throws SecurityProtocolException on error
     */
    DecodedServiceTicket(byte[] ticket, DomainServiceSecretKey key, EnterpriseDomain receivingDomain)
        throws SecurityProtocolException {

        // check for minimum size
        if (ticket.length < 8) {
            throw new SecurityProtocolException("Ticket too small: " + ticket.length);
        }

        // read key version
        long keyVersion = NativeTypes.toULong(ticket[0], ticket[1], ticket[2], ticket[3]);
        if (keyVersion != key.getVersion()) {
            throw new SecurityProtocolException("Version mismatch between key versions.  Client version="
                + keyVersion + "; Server version=" + key.getVersion());
        }

        // decrypt
        byte[] decrypted = key.getKey().cipher(ticket, 4, ticket.length - 4);
        NativeTypeInputStream in = new NativeTypeInputStream(new ByteArrayInputStream(decrypted));

        try {
            // check the checksum
            long expectedChecksum = in.readULong();
            long calculatedChecksum = SecurityAssistant.calculateChecksum32(decrypted, 4, decrypted.length - 4);
            // A checksum mismatch here usually means the ticket was encrypted with a different
            // key, hence the message.
            if (expectedChecksum != calculatedChecksum) {
                throw new SecurityProtocolException("Invalid key");
            }

            // read and validate the principal
            byte fieldType = in.readByte();
            if (fieldType != (byte) 2) // sec_trs_principal_pid
                throw new UnexpectedFieldTypeException(2, fieldType);

            serviceName = in.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            String serviceDomainName = in.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            // Both service and user domains are resolved relative to the receiving domain.
            serviceDomain = SrvSubjectInflatorImpl.resolveIncomingDomain(receivingDomain, serviceDomainName);

            // read and validate the user
            userName = in.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            String userDomainName = in.readStringTerminated(256, NativeTypes.CHARACTER_SET);
            userDomain = SrvSubjectInflatorImpl.resolveIncomingDomain(receivingDomain, userDomainName);

            // read session key
            sessionKey = readKey(in);

            // read interserver key
            interserverKey = readKey(in);

            // skip the ticket date
            TicketDate.unpack(in);

            // read privileges
            privileges = TicketFlags.unpack(in);

            // read restrictions
            restrictions = TicketFlags.unpack(in);

        }
        catch (IOException ioe) {
            throw new SecurityProtocolException(ioe);
        }
    }

    /**
     * Retrieve the interserver key from the ticket
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The key used for communication <em>to</em> the domain which holds the service
     */
    public DomainSecretKey getInterserverKey() {
        return interserverKey;
    }

    /**
     * Retrieve the privileges flags from this ticket
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The privileges flags
     */
    public TicketFlags getPrivileges() {
        return privileges;
    }

    /**
     * Retrieve the restriction flags from this ticket
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The restriction flags
     */
    public TicketFlags getRestrictions() {
        return restrictions;
    }

    /**
     * Retrieve the service domain from this ticket
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The service domain
     */
    public EnterpriseDomain getServiceDomain() {
        return serviceDomain;
    }

    /**
     * Retrieve the service name from this ticket
     *
     * @return The service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Retrieve the session key from this ticket
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The key used to decrypt authenticators
     */
    public DomainSecretKey getSessionKey() {
        return sessionKey;
    }

    /**
     * Retrieve the user domain from this ticket
     * <p/>
     * The returned object is unmodifiable
     *
     * @return The user domain
     */
    public EnterpriseDomain getUserDomain() {
        return userDomain;
    }

    /**
     * Retrieve the user name from this ticket
     *
     * @return The user name
     */
    public String getUserName() {
        return userName;
    }
}
