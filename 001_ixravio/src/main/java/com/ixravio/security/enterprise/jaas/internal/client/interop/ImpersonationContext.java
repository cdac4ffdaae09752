/*
 * Parses an impersonation context: user and domain names, an impersonation ticket blob, an
 * authority code, and a count of attribute sets. Only the set named by the active-set index is
 * kept. LegacyContext consumes the 0x0C marker that ImpersonationContextWriter puts before this
 * layout, and then calls this constructor.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

class ImpersonationContext {
    private final String userName;
    private final String domainName;
    private final Authority userAuthority;
    private final byte[] impersonationTicketBytes;
    private final List<Attribute> attributes;

    /**
     * Maps the 16-bit logon type to an Authority: 0 gives MILLENNIUM and 1 gives NHS. Any other
     * value, such as 2, aborts parsing.
     */
    private static Authority readAuthority(final NativeTypeInputStream is) throws IOException, SecurityProtocolException {
        final int logonType = is.readUShort();
        switch (logonType) {
        case 0:
            return Authority.MILLENNIUM;
        case 1:
            return Authority.NHS;
        default:
            throw new SecurityProtocolException("Invalid logon type in impersonation context: " + logonType);
        }
    }

    ImpersonationContext(final NativeTypeInputStream is) throws SecurityProtocolException, IOException {
        this.userName = SecurityAssistant.readLengthPrefixedString(is);
        this.domainName = SecurityAssistant.readLengthPrefixedString(is);
        /* Read the impersonation ticket bytes: */
        this.impersonationTicketBytes = SecurityAssistant.readBlob16(is);
        /* Read the attributes information; only the active attribute set is kept. */
        final int activeAttributeSet = is.readUShort();
        // In the stream the authority sits between the active-set index and the set count, so it
        // must be read at this point.
        this.userAuthority = readAuthority(is);
        final int attributeSetCount = is.readUShort();
        // With zero sets the active index is never checked, so a writer may put 0xFFFF there, as
        // ImpersonationContextWriter does for MILLENNIUM.
        if (attributeSetCount > 0) {
            if (activeAttributeSet >= attributeSetCount) {
                throw new SecurityProtocolException("Active Attribute Set is " + activeAttributeSet + ", but there are only " + attributeSetCount
                        + " sets in the impersonation context");
            }
            List<Attribute> currentAttributes = null;
            // Every set is unpacked, not only the active one, which leaves the stream positioned
            // after the last set. For example, active 1 with 3 sets reads all three and keeps the
            // second.
            for (int i = 0; i < attributeSetCount; ++i) {
                final List<Attribute> attrs = Attributes.unpackMulti(is);
                if (i == activeAttributeSet) {
                    currentAttributes = attrs;
                }
            }
            assert currentAttributes != null;
            this.attributes = currentAttributes;
        } else {
            this.attributes = Collections.emptyList();
        }
    }

    List<Attribute> getAttributes() {
        return Collections.unmodifiableList(this.attributes);
    }

    byte[] getImpersonationTicketBytes() {
        return this.impersonationTicketBytes.clone();
    }

    Authority getUserAuthority() {
        return this.userAuthority;
    }

    String getUserDomainName() {
        return this.domainName;
    }

    String getUserName() {
        return this.userName;
    }
}
