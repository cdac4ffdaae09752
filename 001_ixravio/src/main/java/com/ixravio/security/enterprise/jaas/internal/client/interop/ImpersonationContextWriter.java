/*
 * Serializes an impersonated domain credential into the layout that ImpersonationContext parses,
 * after a leading 0x0C marker. The constructor does all the work, writing straight to the given
 * stream. It writes the names, then the encoded ticket prefixed by its size as an unsigned short,
 * then an attribute section that depends on the authority.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.ImpersonatedDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ImpersonationContextWriter {
    /**
     * The effective user's authority is expected to be either MILLENNIUM or NHS, and the two
     * branches below write different attribute sections.
     */
    ImpersonationContextWriter(final NativeTypeOutputStream os, final ImpersonatedDomainPrivateCredential cred) throws IOException,
            AuthenticationException {
        SecurityAssistant.writeFieldMarker((byte) 0x0C, os);
        SecurityAssistant.writeLengthPrefixedString(cred.getEffectiveUser().getUserName(), os);
        SecurityAssistant.writeLengthPrefixedString(cred.getDomain().getSimpleName(), os);
        final DomainImpersonationTicket ticket = cred.getImpersonationTicket();
        os.writeUShort(ticket.getEncodedSize());
        ticket.writeEncoded(os);
        final Authority authority = cred.getEffectiveUser().getAuthority();
        // No attribute set is written here. Because the set count is 0, the reader skips its range
        // check and never uses the 0xFFFF active index.
        if (authority == Authority.MILLENNIUM) {
            // Output an empty attribute list for MILLENNIUM impersonations.
            os.writeShort((short) 0xFFFF); /* Active attribute set number (unused, it seems) */
            os.writeUShort(0); /* Logon Type = MILLENNIUM */
            os.writeUShort(0); /* Attribute Set Count = 0 */
            return;
        }

        assert authority == Authority.NHS;

        // Exactly one set is written, with index 0 marked active, so the reader's check 0 < 1
        // passes and this set becomes its attribute list.
        os.writeUShort(0); /* Active attribute set number = 0 */
        os.writeUShort(1); /* Logon Type = NHS */
        os.writeUShort(1); /* Attribute Set Count = 1 */
        final List<UserAttribute> userAttributes = cred.getUserCredentials().getAttributes();
        final List<Attribute> atts = new ArrayList<Attribute>();
        final Iterator<UserAttribute> iter = userAttributes.iterator();
        while (iter.hasNext()) {
            final UserAttribute userAttribute = iter.next();
            // A type of -1 means the name has no mapping, and such attributes are left out, so the
            // packed set may hold fewer entries than the credential, or none.
            final long type = UserCredentialsAssistant.toAttributeType(userAttribute.getAttributeName());
            // Skip attributes that have no known attribute type
            if (type == -1L) {
                continue;
            }
            final String value = userAttribute.getValue();
            atts.add(new Attribute(type, value));
        }
        Attributes.packMulti(os, atts);
    }
}
