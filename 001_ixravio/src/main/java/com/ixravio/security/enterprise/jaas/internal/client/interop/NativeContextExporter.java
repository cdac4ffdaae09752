/*
 * Serializes a domain private credential into a byte array that starts with a 2-byte format type
 * and a 2-byte checksum, followed by an encoded body. The authority of the effective user picks
 * the body format: for an impersonated credential it is read from the primary credential.
 * MILLENNIUM gives the legacy body and any other authority gives the NHS body. Both body writers
 * first emit the user name, the domain's simple name and the ticket-granting ticket fields through
 * writePrimaryCredential. After that, the legacy writer appends an impersonation section and the
 * NHS writer appends the user's mapped attributes.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.ImpersonatedDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;
import com.ixravio.system.util.nio.ByteBufferOutputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeContextExporter {

    private static final int FORMAT_TYPE_LEGACY = 0;
    private static final int FORMAT_TYPE_NHS = 1;

    /**
     * The body is built first and copied into an array that is 4 bytes longer. Bytes 2-3 are
     * filled in only after the checksum over the copied body is known.
     */
    public byte[] exportContext(DomainPrivateCredential credential) throws IOException, AuthenticationException {
        Authority authority;
        // Only two credential kinds are handled here: primary and impersonated. For an
        // impersonated credential the authority comes from the primary credential, not from the
        // impersonated user.
        if (credential instanceof PrimaryDomainPrivateCredential) {
            authority = credential.getEffectiveUser().getAuthority();
        } else {
            assert credential instanceof ImpersonatedDomainPrivateCredential;
            authority = ((ImpersonatedDomainPrivateCredential) credential).getPrimaryCredential().getEffectiveUser()
                    .getAuthority();
        }

        // Only MILLENNIUM selects the legacy body. Every other authority, including NHS, goes
        // through exportNhsContext.
        boolean isMil = authority == Authority.MILLENNIUM;

        // Format:
        // 2 bytes - Format type (0 is legacy format, 1 is encoded NHS attributes)
        // 2 bytes - checksum of the context bytes
        // rest of bytes - encoded context

        byte[] formatType = isMil ? NativeTypes.encodeUShort(FORMAT_TYPE_LEGACY)
                : NativeTypes.encodeUShort(FORMAT_TYPE_NHS);

        ByteBuffer exported = isMil ? exportLegacyContext(credential) : exportNhsContext(credential);
        // The buffer must start at position 0, so that its limit equals the number of body bytes.
        // For example, a 100-byte body gives a context array of 104 bytes.
        assert (exported.position() == 0);
        int exportedLen = exported.limit();
        byte[] context = new byte[exportedLen + 4];

        context[0] = formatType[0];
        context[1] = formatType[1];
        // The body is copied to offset 4, leaving bytes 2-3 as zero until the checksum is written.
        exported.get(context, 4, exportedLen);
        assert exported.remaining() == 0;

        // The checksum covers only the body, never the format type or the checksum bytes. This
        // matches NativeContextImporter.validate, which also sums from offset 4 to the end.
        int checksum = SecurityAssistant.calculateChecksum16(context, 4, exportedLen);
        byte[] checkBytes = NativeTypes.encodeUShort(checksum);

        context[2] = checkBytes[0];
        context[3] = checkBytes[1];

        return context;
    }

    /**
     * For an impersonated credential, the user, domain and ticket all come from the primary
     * credential. The impersonation section is written after the ticket fields, so the order of
     * these writes is part of the layout.
     */
    private ByteBuffer exportLegacyContext(DomainPrivateCredential credential) throws IOException,
    AuthenticationException {
        ByteBufferOutputStream outputStream = new NonDirectByteBufferOutputStream(240);
        NativeTypeOutputStream stream = new NativeTypeOutputStream(outputStream);
        ContextHeaderWriter writer = new ContextHeaderWriter(stream);

        if (credential instanceof ImpersonatedDomainPrivateCredential) {
            ImpersonatedDomainPrivateCredential impCred = (ImpersonatedDomainPrivateCredential) credential;
            PrimaryDomainPrivateCredential cred = impCred.getPrimaryCredential();

            writer.writeUserName(cred.getEffectiveUser().getUserName());
            writer.writeDomain(cred.getDomain().getSimpleName());

            writePrimaryCredential(impCred.getPrimaryCredential().getTicketGrantingTicket(), stream, writer);
            // Only impersonated credentials get this trailing section; a primary credential's
            // legacy body ends after its ticket fields.
            writeImpersonation(impCred, stream);
        } else {
            PrimaryDomainPrivateCredential privateCred = (PrimaryDomainPrivateCredential) credential;

            writer.writeUserName(privateCred.getEffectiveUser().getUserName());
            writer.writeDomain(privateCred.getDomain().getSimpleName());

            writePrimaryCredential(privateCred.getTicketGrantingTicket(), stream, writer);
        }

        return outputStream.toByteBuffer();
    }

    /**
     * An impersonated credential is reduced to its primary credential for the header and ticket,
     * and no impersonation section is written. The attributes, however, are read from the
     * credential that was passed in.
     */
    private ByteBuffer exportNhsContext(DomainPrivateCredential credential) throws IOException,
    SecurityProtocolException {
        ByteBufferOutputStream outputStream = new NonDirectByteBufferOutputStream(1000);
        NativeTypeOutputStream stream = new NativeTypeOutputStream(outputStream);
        ContextHeaderWriter writer = new ContextHeaderWriter(stream);

        PrimaryDomainPrivateCredential privateCred;

        if (credential instanceof PrimaryDomainPrivateCredential) {
            privateCred = (PrimaryDomainPrivateCredential) credential;
        } else {
            privateCred = ((ImpersonatedDomainPrivateCredential) credential).getPrimaryCredential();
        }

        writer.writeUserName(privateCred.getEffectiveUser().getUserName());
        writer.writeDomain(privateCred.getDomain().getSimpleName());

        writePrimaryCredential(privateCred.getTicketGrantingTicket(), stream, writer);

        List<UserAttribute> atts = credential.getUserCredentials().getAttributes();
        List<Attribute> convertedAttributes = new ArrayList<>();
        for (Iterator<UserAttribute> iter = atts.iterator(); iter.hasNext();) {
            UserAttribute userAttr = iter.next();
            // Attribute names that toAttributeType maps to -1 are dropped silently and never reach
            // the context.
            long type = UserCredentialsAssistant.toAttributeType(userAttr.getAttributeName());
            if (type == -1) {
                continue;
            }
            String value = userAttr.getValue();
            convertedAttributes.add(new Attribute(type, value));
        }
        // The writer emits the attributes to the stream on construction.
        new NHSContextWriter(stream, convertedAttributes);
        return outputStream.toByteBuffer();
    }

    private void writeImpersonation(ImpersonatedDomainPrivateCredential impCred, NativeTypeOutputStream stream)
            throws AuthenticationException, IOException {
        // The writer emits the impersonation context to the stream on construction.
        new ImpersonationContextWriter(stream, impCred);
    }

    /**
     * Writes a field marker, the ticket's encoded size as a non-negative int, then the ticket
     * bytes themselves. The session key, expiration time, flags and restrictions follow through
     * the header writer. The order of these writes fixes the byte layout of this part of the body.
     */
    private void writePrimaryCredential(DomainTicketGrantingTicket ticket, NativeTypeOutputStream stream,
            ContextHeaderWriter writer) throws SecurityProtocolException, IOException {
        SecurityAssistant.writeFieldMarker((byte) 2, stream);
        // The size goes before the ticket bytes, so the extent of the ticket is known ahead of its
        // content.
        SecurityAssistant.writeNonNegativeInt(stream, ticket.getEncodedSize());
        ticket.writeEncoded(stream);
        writer.writeSessionBytes(ticket.getSessionKey().getKey());
        writer.writeExpirationTime(ticket.getExpirationTime());
        writer.writeTicketFlags((byte) 6, ticket.getFlags());
        writer.writeTicketFlags((byte) 6, ticket.getRestrictions());
    }

}
