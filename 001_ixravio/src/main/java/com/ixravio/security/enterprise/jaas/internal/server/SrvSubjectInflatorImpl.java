/*
 * Turns an incoming security token into a JAAS Subject for one service in an enterprise domain.
 * create checks that the server Subject holds a primary logon credential for the domain and
 * fetches the service's secret key through the security server connector. inflateSubject reads two
 * length-prefixed blobs from the token. It decrypts the service ticket with that key, checks that
 * the ticket names this service and that its owner's domain is the service's domain, then decrypts
 * the authenticator against the ticket. buildCallerCredential works out the calling authority,
 * attributes and user, and has the service credential impersonate that user; the result is
 * committed to a new Subject.
 */
package com.ixravio.security.enterprise.jaas.internal.server;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnector;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainCredentialsImpl;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.ImpersonatedDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedService;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttribute;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttributeName;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.security.messaging.InvalidCredentialsException;
import com.ixravio.system.enterprise.security.messaging.InvalidTokenException;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectInflator;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;
import com.ixravio.system.util.io.IOAssistant;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Holds one service's qualified name, primary credential and secret key; every field is final and
 * set only in the constructor.
 */
public final class SrvSubjectInflatorImpl extends SrvSubjectInflator {

    private static final Tracer TRACER = TracerManager.getManager().getTracer(SrvSubjectInflatorImpl.class);

    /**
     * Privileges and restrictions come from the impersonation ticket whenever the authenticator
     * carries one, and from the service ticket otherwise; the attributes always come from the
     * authenticator.
     */
    static ImpersonatedDomainPrivateCredential buildCallerCredential(final PrimaryDomainPrivateCredential serviceUser, final DecodedServiceTicket ticket,
            final DecodedAuthenticator authenticator) throws AuthenticationException {

        // Determine the auth system (authenticator property "3")
        final Authority callingAuthority;
        {
            // A missing property "3" defaults to MILLENNIUM instead of failing, but a present
            // value that is not "0" or "1" makes toAuthority throw.
            String callingAuthName = authenticator.getProperties().get("3");
            if (callingAuthName == null) {
                callingAuthority = Authority.MILLENNIUM;
                TRACER.trace("Authority not found in authenticator properties.  Assuming MILLENNIUM");
            } else {
                callingAuthority = toAuthority(callingAuthName);
            }
        }
        // build the creds for the user
        final UserCredentials userCreds;
        // The qualifier is null for MILLENNIUM callers and the NHS role profile code for NHS
        // callers, and it becomes part of the QualifiedUser.
        final String userQualifier;
        if (Authority.MILLENNIUM.equals(callingAuthority)) {
            // Millennium
            userCreds = builderMillenniumUserInfo(ticket, authenticator);
            userQualifier = null;
        } else {
            // toAuthority returns only MILLENNIUM or NHS, so this branch always handles NHS.
            assert Authority.NHS.equals(callingAuthority);
            userCreds = builderNHSUserInfo(ticket, authenticator);
            // builderNHSUserInfo has already thrown if the authenticator held no role profile
            // code, so only a code that reached the built credentials is used here.
            UserAttribute roleAttr = userCreds.getFirstAttribute(UserCredentialsAssistant.ATTRIBUTE_NAME_NHS_ROLE_PROFILE_CODE);
            userQualifier = roleAttr.getValue();
        }

        // Determine the user to be impersonated (properties "4" = user name, "6" = domain name)
        final Map<String, String> properties = authenticator.getProperties();
        final String callingUser = properties.get("4");
        final String callingDomainName = properties.get("6");
        final DecodedImpersonationTicket impTicket = authenticator.getImpersonationTicket();

        final QualifiedUser effectiveCaller;
        // Both properties "4" and "6" are needed to name the caller; if either is missing, the
        // caller is the owner of the impersonation ticket, or else of the service ticket.
        if (callingUser != null && callingDomainName != null) {
            // The named domain may be the receiver's own, matched by name ignoring case, or any
            // domain the resolver knows; otherwise a SecurityProtocolException ends the call.
            final EnterpriseDomain callingDomain = resolveIncomingDomain(serviceUser.getDomain(), callingDomainName);
            effectiveCaller = new QualifiedUser(callingUser, callingAuthority, callingDomain, userQualifier);
            // With no impersonation ticket, a named caller falls through to the final impersonate
            // call and gets the service ticket's privileges.
            if (impTicket != null) {
                return serviceUser.impersonate(effectiveCaller, userCreds, impTicket.getPrivileges(), impTicket.getRestrictions());
            }
        } else {
            // caller not named in the authenticator: fall back to the ticket owner
            if (impTicket != null) {
                // The user and domain come from the impersonation ticket, but the authority and
                // qualifier still come from the authenticator.
                effectiveCaller = new QualifiedUser(impTicket.getUserName(), callingAuthority, impTicket.getUserDomain(), userQualifier);
                TRACER.trace("Caller was NOT decoded from authenticator as expected and will revert to the owner of the impersonation ticket.");
                return serviceUser.impersonate(effectiveCaller, userCreds, impTicket.getPrivileges(), impTicket.getRestrictions());
            } else {
                // inflateSubject has already checked that this owner's domain equals the service's
                // domain.
                effectiveCaller = new QualifiedUser(ticket.getUserName(), callingAuthority, ticket.getUserDomain(), userQualifier);
                TRACER.trace("Caller was NOT decoded from authenticator as expected and will revert to the owner of the service ticket.");
            }
        }
        return serviceUser.impersonate(effectiveCaller, userCreds, ticket.getPrivileges(), ticket.getRestrictions());
    }

    /**
     * Builds at most one attribute, the legacy role from property "5"; a missing or empty role
     * yields credentials with no attributes.
     */
    private static UserCredentials builderMillenniumUserInfo(final DecodedServiceTicket ticket, final DecodedAuthenticator authenticator) {
        final UserCredentials.Builder builder = new UserCredentials.Builder();

        // authenticator property "5" carries the calling role
        final String callingRole = authenticator.getProperties().get("5");
        if (callingRole != null && callingRole.length() > 0) {
            builder.add(UserCredentialsAssistant.ATTRIBUTE_NAME_LEGACY_ROLE, callingRole);
        }

        return builder.build();
    }

    /**
     * Copies every authenticator attribute whose type maps to a UserAttributeName and drops
     * unmapped types. Along the way it enforces at most one session role UID and exactly one role
     * profile code.
     */
    private static UserCredentials builderNHSUserInfo(final DecodedServiceTicket ticket, final DecodedAuthenticator authenticator)
            throws SecurityProtocolException {

        final String callingRole = authenticator.getProperties().get("5");
        String nhsSessionRoleProfile = null;
        String nhsRoleProfile = null;

        final UserCredentials.Builder builder = new UserCredentials.Builder();

        for (Iterator<Attribute> i = authenticator.getAttributes().iterator(); i.hasNext();) {
            Attribute attr = i.next();
            long attrType = attr.getType();
            String attrValue = attr.getValue();
            // 131076: NHS SSB session role UID; 131087: NHS role profile code
            if (attrType == 131076L) {
                // A second occurrence is rejected even when its value equals the first one.
                if (nhsSessionRoleProfile != null) {
                    throw new SecurityProtocolException("Multiple values found for the NHS SSB session role UID");
                }
                nhsSessionRoleProfile = attrValue;
            } else if (attrType == 131087L) {
                if (nhsRoleProfile != null) {
                    throw new SecurityProtocolException("Multiple values found for the NHS Role Profile code");
                }
                nhsRoleProfile = attrValue;
            }
            // The two special types are also copied here whenever they map to a name, not only
            // recorded in the locals.
            UserAttributeName uan = UserCredentialsAssistant.toAttributeName(attrType);
            if (uan != null) {
                builder.add(uan, attrValue);
            }
        }

        // This check runs after the loop, so the position of the role profile attribute in the
        // list does not matter.
        if (nhsRoleProfile == null) {
            throw new SecurityProtocolException("No NHS Role Profile code found in authenticator");
        }
        // Mismatches are only traced, never rejected, and the role profile code stays the one
        // used. The comparisons are skipped entirely when tracing is off.
        if (TRACER.isEnabled()) {
            if (nhsSessionRoleProfile != null && !nhsRoleProfile.equals(nhsSessionRoleProfile)) {
                TRACER.trace("SSB session role [{0}] does not match role profile code [{1}].", nhsSessionRoleProfile, nhsRoleProfile);
            }
            if (callingRole != null && !nhsRoleProfile.equals(callingRole)) {
                TRACER.trace("Calling role [{0}] does not match role profile code [{1}].", callingRole, nhsRoleProfile);
            }
        }

        return builder.build();
    }

    /**
     * @precondition serverSubject!=null
     * @precondition domain!=null
     * @precondition service!=null
     */
    public static SrvSubjectInflatorImpl create(final Subject serverSubject, final String service, final EnterpriseDomain domain)
            throws InvalidCredentialsException {
        // Service and domain are checked first, so a call with every argument null throws
        // NullPointerException, with a message such as "null@null", rather than
        // InvalidCredentialsException.
        if (service == null || domain == null) {
            throw new NullPointerException(service + "@" + domain);
        } else if (serverSubject == null) {
            throw new InvalidCredentialsException("no subject");
        } else {
            // The finally block stops the measurement on every path, failures included.
            final Measurement m = Measurements.startMeasurement(SrvSubjectInflatorImpl.class, "create");
            try {
                // Find the credentials
                final DomainPrivateCredential credential = DomainPrivateCredential.fromSubject(serverSubject, domain);
                // A missing credential and a non-primary one get separate messages; the credential
                // must be primary because buildCallerCredential calls impersonate on it.
                if (credential == null) {
                    throw new InvalidCredentialsException("Server Subject does not contain credentials for " + domain.getCanonicalName());
                } else if (!(credential instanceof PrimaryDomainPrivateCredential)) {
                    throw new InvalidCredentialsException("Server Subject must include a primary logon for " + domain.getCanonicalName());
                } else {
                    final PrimaryDomainPrivateCredential serverCredential = (PrimaryDomainPrivateCredential) credential;

                    // Get the key
                    final GetServiceKeyCall getKeyCall = GetServiceKeyCall.prepare(serverCredential, service);
                    // The cast relies on the connector answering a service key call with a
                    // DomainServiceSecretKey.
                    final DomainServiceSecretKey key = (DomainServiceSecretKey) SecurityServerConnector.getInstance().invoke(getKeyCall);

                    // And complete
                    return new SrvSubjectInflatorImpl(serverCredential, service, key);
                }
            } catch (final AuthenticationException ae) {
                // Any AuthenticationException thrown while the key is fetched reaches the caller
                // as InvalidCredentialsException, with the original as its cause.
                throw new InvalidCredentialsException("Unable to acquire service key for " + service + "@" + domain.getCanonicalName(), ae);
            } finally {
                m.stop();
            }
        }
    }

    /**
     * The receiver's own domain matches by canonical name and then by simple name, ignoring case
     * and without any resolver lookup. For example, a simple name "abc" matches an incoming "ABC";
     * any other name goes to the resolver.
     */
    static EnterpriseDomain resolveIncomingDomain(final EnterpriseDomain receiverDomain, final String domainName) throws SecurityProtocolException {
        // 1. check if it's our domain
        if (receiverDomain.getCanonicalName().equalsIgnoreCase(domainName)) {
            return receiverDomain;
        }
        if (receiverDomain.getSimpleName().equalsIgnoreCase(domainName)) {
            return receiverDomain;
        }
        // 2. check if it's a domain we know about
        try {
            return EnterpriseDomainResolver.getInstance().resolve(domainName);
        } catch (EnterpriseDomainNotFoundException e) {
            throw new SecurityProtocolException("Received unresolvable domain name: " + domainName, e);
        }
    }

    /**
     * Parses the value as a decimal int: "0" gives MILLENNIUM and "1" gives NHS. Text such as "x"
     * or " 1" fails parsing with an "Invalid" message, and "2" parses but throws "Unknown".
     */
    static Authority toAuthority(final String val) throws SecurityProtocolException {

        final int authVal;
        try {
            authVal = Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            throw new SecurityProtocolException("Invalid Login authority: " + val, nfe);
        }

        if (authVal == 0) {
            // local
            return Authority.MILLENNIUM;
        } else if (authVal == 1) {
            // NHS
            return Authority.NHS;
        } else {
            // some other value
            throw new SecurityProtocolException("Unknown Login authority: " + authVal);
        }
    }

    /**
     * The service name paired with the credential's domain; every incoming ticket's service must
     * equal it.
     */
    private final QualifiedService service;
    private final PrimaryDomainPrivateCredential serviceCredential;
    /**
     * Decrypts incoming service tickets; it is fetched once in create and reused for every token.
     */
    private final DomainServiceSecretKey serviceKey;

    SrvSubjectInflatorImpl(final PrimaryDomainPrivateCredential serviceCredential, final String service, final DomainServiceSecretKey key) {
        // The superclass gets the plain service name and the simple domain name, while the
        // QualifiedService keeps the full domain object.
        super(service, serviceCredential.getDomain().getSimpleName());
        this.service = new QualifiedService(service, serviceCredential.getDomain());
        this.serviceCredential = serviceCredential;
        this.serviceKey = key;
    }

    /**
     * The token must hold the ticket blob followed by the authenticator blob. The authenticator is
     * read and decrypted only after the ticket is validated, because its decoding takes the
     * ticket.
     */
    @Override
    public Subject inflateSubject(final SecurityToken token) throws InvalidTokenException {
        InputStream stream = null;
        try {
            // set up the stream for reading
            stream = token.getTokenAsStream();
            final NativeTypeInputStream nativeStream = new NativeTypeInputStream(stream);
            // The local is reassigned so that the finally block closes the NativeTypeInputStream
            // wrapper instead of the raw token stream.
            stream = nativeStream;
            // read the ticket
            final byte[] ticketBytes = SecurityAssistant.readBlob32(nativeStream);
            // decrypt the ticket
            final DecodedServiceTicket ticket = new DecodedServiceTicket(ticketBytes, this.serviceKey, this.service.getDomain());
            final QualifiedService ticketService = new QualifiedService(ticket.getServiceName(), ticket.getServiceDomain());

            // make sure that the ticket is for the correct service
            if (!this.service.equals(ticketService)) {
                throw new SecurityProtocolException("Incoming ticket is for incorrect service: expected=" + this.service + "; actual=" + ticketService);
            }
            // make sure that the ticket owner identifies the correct domain
            if (!this.service.getDomain().equals(ticket.getUserDomain())) {
                throw new SecurityProtocolException("Owner of incoming ticket is from incorrect domain: expected=" + this.service.getDomain() + "; actual="
                        + ticket.getUserDomain());
            }
            // read the authenticator
            final byte[] authenticatorToken = SecurityAssistant.readBlob32(nativeStream);
            // decrypt the authenticator
            final DecodedAuthenticator authenticator = new DecodedAuthenticator(authenticatorToken, ticket);
            // build the caller's credential and place it in a new subject
            final ImpersonatedDomainPrivateCredential callerCredential = buildCallerCredential(this.serviceCredential, ticket, authenticator);
            assert callerCredential.isDestroyed() == false;
            final DomainCredentialsImpl callerJaasCredentials = DomainCredentialsImpl.create(callerCredential);
            // A fresh Subject is built for each token, so one caller's credentials never land in a
            // Subject shared with another.
            final Subject callerSubject = new Subject();
            callerJaasCredentials.commitToSubject(callerSubject);

            return callerSubject;
        } catch (IOException ioe) {
            throw new InvalidTokenException(ioe);
        } catch (AuthenticationException e) {
            throw new InvalidTokenException(e);
        } finally {
            IOAssistant.closeQuietly(stream);
        }
    }

}
