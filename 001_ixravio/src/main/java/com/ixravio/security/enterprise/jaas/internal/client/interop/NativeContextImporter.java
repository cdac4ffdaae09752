/*
 * Turns a serialized context byte array back into a domain private credential. validate checks the
 * length, the 2-byte format type and the 16-bit checksum over the bytes from offset 4.
 * importContext then reads the remaining bytes as a native-type stream and hands them to the
 * legacy or NHS parser. Both parsers read a ContextHeader, resolve the domain through
 * validateDomain and build a ticket-granting ticket into a PrimaryDomainPrivateCredential. The
 * legacy path can wrap that credential in a same-domain impersonation. Every failure, including
 * stream IOExceptions, reaches callers as SecurityProtocolException.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainImpersonationTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientTicketFactory;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttributeName;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class NativeContextImporter {

    /**
     * Pairs the qualified user identity with the credentials object that becomes the credential's
     * user attributes.
     */
    private static class UserAndAttributes {
        final QualifiedUser userIdentifier;
        final UserCredentials userAttributes;

        UserAndAttributes(QualifiedUser user, UserCredentials creds) {
            this.userIdentifier = user;
            this.userAttributes = creds;
        }
    }

    private static final Tracer tracer = TracerManager.getManager().getTracer(NativeContextImporter.class);

    private static final int FORMAT_TYPE_LEGACY = 0;
    private static final int FORMAT_TYPE_NHS = 1;

    /**
     * Compares against the whole array length, so callers pass the absolute number of bytes needed
     * from offset 0.
     */
    private static void validateLength(byte[] data, int lengthNeeded) throws SecurityProtocolException {
        if (data.length < lengthNeeded) {
            throw new SecurityProtocolException("Unexpected end to serialized context.  Required length="
                    + lengthNeeded + "; actual length=" + data.length);
        }
    }

    /**
     * Millennium users carry no attributes, so UserCredentials.EMPTY is used.
     */
    private UserAndAttributes buildMillenniumUser(String userName, EnterpriseDomain domain) {
        QualifiedUser user = new QualifiedUser(userName, Authority.MILLENNIUM, domain);
        return new UserAndAttributes(user, UserCredentials.EMPTY);
    }

    /**
     * Scans the attributes once. It records the values of types 131087 and 131076 and rejects a
     * second occurrence of either type. Every attribute whose type maps to a UserAttributeName is
     * added to the builder, including those two types. Unmapped types are skipped, with a trace
     * only when tracing is on.
     */
    UserAndAttributes buildNhsUser(String userName, EnterpriseDomain domain, List<Attribute> attributes)
            throws SecurityProtocolException {
        String roleProfile = null;
        String ssbRoleProfile = null;
        UserCredentials.Builder builder = new UserCredentials.Builder();

        for (Iterator<Attribute> i = attributes.iterator(); i.hasNext(); ) {
            Attribute attrib = i.next();
            long type = attrib.getType();
            String value = attrib.getValue();

            // The value of this type becomes the role profile that is passed into QualifiedUser at
            // the end.
            if (type == 131087L) {
                if (roleProfile != null) {
                    throw new SecurityProtocolException("Multiple role profile codes in imported attribbutes");
                }
                roleProfile = value;
            } else if (type == 131076L) {
                if (ssbRoleProfile != null) {
                    throw new SecurityProtocolException("Multile session role profile codes in imported attribbutes");
                }
                ssbRoleProfile = value;
            }

            // Attributes whose type has no known name are skipped and do not go into the builder.
            UserAttributeName uan = UserCredentialsAssistant.toAttributeName(attrib.getType());
            if (uan != null) {
                builder.add(uan, value);
            } else if (tracer.isEnabled()) {
                tracer.trace("Ignoring unknown attribute: " + attrib.getType());
            }
        }

        // Without a type-131087 attribute no NHS user can be built, so the import fails.
        if (roleProfile == null)
            throw new SecurityProtocolException("Role profile not found in attributes");

        if (tracer.isEnabled()) {
            // A mismatch is only traced, not rejected. For example, role profile "A" with session
            // value "B" still imports with role profile "A".
            if (ssbRoleProfile != null && !roleProfile.equals(ssbRoleProfile)) {
                tracer.trace("SSB profile code [{0}] does not match active role profile code [{1}]", ssbRoleProfile,
                        roleProfile);
            }
        }

        QualifiedUser user = new QualifiedUser(userName, Authority.NHS, domain, roleProfile);
        return new UserAndAttributes(user, builder.build());
    }

    /**
     * Every ticket field comes from the parsed header; only the user identity and attributes come
     * from the UserAndAttributes argument.
     */
    private PrimaryDomainPrivateCredential buildPrimaryCredential(UserAndAttributes user, ContextHeader header) {
        ClientDomainTicketGrantingTicket tgt = new ClientDomainTicketGrantingTicket(header.getTicketBytes(),
                user.userIdentifier, header.getSessionKey(), header.getTicketExpiration(),
                header.getTicketAttributes(), header.getTicketRestrictions());

        return new PrimaryDomainPrivateCredential(tgt, user.userAttributes, ClientTicketFactory.INSTANCE);
    }

    /**
     * A null domain makes validateDomain resolve the domain named in the context instead of
     * checking it against an expected one.
     */
    public DomainPrivateCredential importContext(byte[] serializedContext) throws SecurityProtocolException {
        return importContext(serializedContext, null);
    }

    public DomainPrivateCredential importContext(byte[] serializedContext, EnterpriseDomain domain)
            throws SecurityProtocolException {
        // The checksum is checked before any parsing, so a corrupted array fails here rather than
        // partway through reading the body.
        int formatType = validate(serializedContext);

        try {
            // The stream skips the 4-byte format type and checksum. For example, a 104-byte array
            // yields a stream over the 100 body bytes that start at offset 4.
            NativeTypeInputStream wrapper = new NativeTypeInputStream(new ByteArrayInputStream(serializedContext, 4,
                    serializedContext.length - 4));

            if (formatType == FORMAT_TYPE_LEGACY) {
                return importLegacyContext(wrapper, domain);
            } else {
                assert formatType == FORMAT_TYPE_NHS;
                return importNhsContext(wrapper, domain);
            }
        } catch (IOException e) {
            // IOExceptions raised while reading the body, such as running out of bytes, are
            // wrapped so that callers see only SecurityProtocolException.
            throw new SecurityProtocolException(e);
        }
    }

    /**
     * Only the length, format type and checksum are checked. The body is not parsed and no domain
     * is resolved, so a true result does not guarantee that importContext will succeed.
     */
    public boolean validateContext(byte[] serializedContext) {
        try {
            validate(serializedContext);
            return true;
        } catch (SecurityProtocolException e) {
            return false;
        }
    }

    /**
     * Perform validation without parsing.
     */
    private int validate(byte[] serializedContext) throws SecurityProtocolException {

        // The length is checked in two steps: 2 bytes before reading the format type, then 4
        // before reading the checksum. A 3-byte array with a valid format type therefore fails at
        // the second check. A 4-byte array passes with an empty body.
        validateLength(serializedContext, 2);
        int formatType = NativeTypes.toUShort(serializedContext[0], serializedContext[1]);
        if (formatType != FORMAT_TYPE_LEGACY && formatType != FORMAT_TYPE_NHS) {
            throw new SecurityProtocolException("Unknown format for serialized context: " + formatType);
        }
        validateLength(serializedContext, 4);
        int tokenChecksum = NativeTypes.toUShort(serializedContext[2], serializedContext[3]);
        int calculatedChecksum = SecurityAssistant.calculateChecksum16(serializedContext, 4,
                serializedContext.length - 4);
        if (tokenChecksum != calculatedChecksum) {
            throw new SecurityProtocolException("Checksum error; expected=" + tokenChecksum + "; calculated="
                    + calculatedChecksum);
        }
        return formatType;
    }

    /**
     * The header must be read before LegacyContext, because both read from the same stream in
     * sequence. The domain is resolved before the rest of the body is parsed.
     */
    private DomainPrivateCredential importLegacyContext(NativeTypeInputStream source, EnterpriseDomain expectedDomain)
            throws SecurityProtocolException, IOException {

        ContextHeader header = new ContextHeader(source);
        EnterpriseDomain resolvedDomain = validateDomain(expectedDomain, header.getDomainName());

        LegacyContext legacyContext = new LegacyContext(source);

        UserAndAttributes primaryUser = buildMillenniumUser(header.getUserName(), resolvedDomain);
        PrimaryDomainPrivateCredential primary = buildPrimaryCredential(primaryUser, header);

        // If there is no impersonation context, we are done.
        ImpersonationContext impContext = legacyContext.getImpersonationContext();
        if (impContext == null) {
            return primary;
        }

        // The impersonated user's domain is resolved in the same way as the primary domain and
        // must be equal to it. Otherwise the import fails.
        EnterpriseDomain resolvedImpersonationDomain = validateDomain(expectedDomain, impContext.getUserDomainName());
        if (!resolvedDomain.equals(resolvedImpersonationDomain)) {
            throw new SecurityProtocolException("Cross-domain impersonation is not supported");
        }

        UserAndAttributes impUser;
        // A Millennium impersonated user gets empty credentials. Any other authority goes through
        // buildNhsUser, so it must carry a role profile attribute.
        if (impContext.getUserAuthority() == Authority.MILLENNIUM) {
            QualifiedUser u = new QualifiedUser(impContext.getUserName(), Authority.MILLENNIUM,
                    resolvedImpersonationDomain);
            impUser = new UserAndAttributes(u, UserCredentials.EMPTY);
        } else {
            assert impContext.getUserAuthority() == Authority.NHS;
            impUser = buildNhsUser(impContext.getUserName(), resolvedImpersonationDomain, impContext.getAttributes());
        }

        ClientDomainImpersonationTicket impTicket = new ClientDomainImpersonationTicket(
                impContext.getImpersonationTicketBytes(), impUser.userIdentifier);
        // The result wraps the primary credential; the impersonated user's attributes come only
        // from the impersonation context.
        return primary.impersonate(impTicket, impUser.userAttributes);
    }

    /**
     * The NHS format has no impersonation section, so the result is always a primary credential
     * whose user is built from the NHS attributes.
     */
    private DomainPrivateCredential importNhsContext(NativeTypeInputStream source, EnterpriseDomain expectedDomain)
            throws SecurityProtocolException, IOException {

        ContextHeader header = new ContextHeader(source);

        EnterpriseDomain resolvedDomain = validateDomain(expectedDomain, header.getDomainName());

        NHSContext nhsContext = new NHSContext(source);

        UserAndAttributes primary = buildNhsUser(header.getUserName(), resolvedDomain, nhsContext.getAttributes());

        return buildPrimaryCredential(primary, header);
    }

    /**
     * When an expected domain is given, it is returned as is if it is consistent with the name,
     * and no resolver lookup is made. When none is given, the name is resolved, and a lookup
     * failure is rethrown as SecurityProtocolException carrying the name.
     */
    private EnterpriseDomain validateDomain(EnterpriseDomain expectedDomain, String actualDomainName)
            throws SecurityProtocolException {
        if (expectedDomain != null) {
            if (SecurityAssistant.isDomainConsistent(expectedDomain, actualDomainName)) {
                return expectedDomain;
            }
            throw new SecurityProtocolException("Domain (" + actualDomainName + ") does not match expected domain ("
                    + expectedDomain.getCanonicalName() + ")");
        } else {
            try {
                return EnterpriseDomainResolver.getInstance().resolve(actualDomainName);
            } catch (EnterpriseDomainNotFoundException e) {
                throw new SecurityProtocolException("Unresolvable domain in imported context: " + actualDomainName, e);
            }
        }
    }
}
