/*
 * Runs the login exchange for a user and domain, and turns the server's reply into a domain
 * private credential. encodeRequest sends the user name and domain. decodeReply then takes one of
 * three paths. A non-LDAP success derives a key from the password, first by SHA-1 and then by the
 * Purdy hash. An LDAP success gets its key from the LdapAuthenticator. An error reply maps its
 * code to a refusal reason. On the success paths the key must decrypt the server token, and the
 * token's user name and domain must match before credentials are built. Each outcome may be
 * acknowledged to the server with a LoginResultCall. The copied password stays in memory until
 * dispose zeroes it.
 */
package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.client.ClientDomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.client.ClientTicketFactory;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.DefaultLdapAuthenticator;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.LdapAuthenticator;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.LdapServerProvider;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.LdapServiceException;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.SslMode;
import com.ixravio.security.enterprise.jaas.internal.credentials.Authority;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainTicketGrantingTicket;
import com.ixravio.security.enterprise.jaas.internal.credentials.PrimaryDomainPrivateCredential;
import com.ixravio.security.enterprise.jaas.internal.credentials.QualifiedUser;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.io.IOAssistant;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The login sequence.
 * <p/>
 */
public class LoginCall extends SecurityServerCall {

	/**
	 * Prefix for the logger and error reporter message keys used in sendLoginResult.
	 */
	private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.internal.client.login."; //$NON-NLS-1$

	private static final Tracer tracer = TracerManager.getManager().getTracer(LoginCall.class);

    private static final Logger logger = LoggerManager.getManager().getLogger(LoginCall.class);

	private static final ErrorReporter errorReporter =
	    ErrorReporterManager.getManager().getErrorReporter(LoginCall.class);

	private final String username;

    // Copy to prevent external mutation and prevent us from inadvertently mutating external array
	private final char[] password;

    /**
     * Supplies the key for the LDAP path. When no authenticator is passed in, a
     * DefaultLdapAuthenticator is used.
     */
    private final LdapAuthenticator ldapAuthenticator;

    public LoginCall(EnterpriseDomain domain, String username, char[] password) {
        this(domain, username, password, null);
    }
    LoginCall(EnterpriseDomain domain, String username, char[] password,
                     LdapAuthenticator ldapAuthenticator) {
		// Message type 0 identifies the login request.
		super(SERVICE_AUTHENTICATION, domain, 0L);

		this.username = username;
		this.password = password.clone();
        this.ldapAuthenticator = ldapAuthenticator != null
                                 ? ldapAuthenticator
                                 : new DefaultLdapAuthenticator();
	}

	/**
	 * Reads the decrypted token in a fixed order: user name, domain, then field markers 2, 3, 5
	 * and 6, each ahead of the ticket, session key, expiry date and flags. Any mismatch or short
	 * read surfaces as a SecurityProtocolException.
	 */
	private DomainPrivateCredential buildDomainCredentials(byte[] token,
	        TicketFlags restrictions) throws SecurityProtocolException {

		// The token was already decrypted. The user name and domain it carries are
		// validated again while reading it.
        ByteArrayInputStream stream = new ByteArrayInputStream(token);
        NativeTypeInputStream nativeStream = new NativeTypeInputStream(stream);

        try {
            SecurityAssistant.readAndValidateStringWithLength(username, nativeStream);
            SecurityAssistant.readAndValidateDomainWithLength(getDomain(), nativeStream);
            SecurityAssistant.readAndValidateFieldMarker((byte) 2, nativeStream);
            byte[] encodedTicket = SecurityAssistant.readBlob32(nativeStream);
            SecurityAssistant.readAndValidateFieldMarker((byte) 3, nativeStream);
            byte[] sessionKey = SecurityAssistant.readBlob32(nativeStream);
            SecurityAssistant.readAndValidateFieldMarker((byte) 5, nativeStream);
            TicketDate expDate = TicketDate.unpack(nativeStream);
            SecurityAssistant.readAndValidateFieldMarker((byte) 6, nativeStream);
            TicketFlags attributes = TicketFlags.unpack(nativeStream);

            // The user is built from this call's user name and domain rather than those in the token.
            EnterpriseDomain domain = getDomain();
            QualifiedUser user = new QualifiedUser(username, Authority.MILLENNIUM, domain);

            // The session key from the token becomes the ticket's secret key. The restrictions
            // come from the response data, not from the token.
            DomainTicketGrantingTicket tgt = new ClientDomainTicketGrantingTicket(encodedTicket, user,
                new DomainSecretKey(sessionKey), expDate, attributes, restrictions);
            return new PrimaryDomainPrivateCredential(tgt, null, ClientTicketFactory.INSTANCE);
        } catch (IOException ioe) {
            throw new SecurityProtocolException(ioe);
        }
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected Object decodeReply(long replyMessageType, InputStream replyStream, SecurityServerConnection connection)
        throws IOException, SecurityProtocolException, LoginRefusedException, LdapServiceException {
        NativeTypeInputStream nativeStream = new NativeTypeInputStream(replyStream);

		Object result = null;
		// Reply 1 is a non-LDAP success, reply 42 is an LDAP success and reply 4 is an error. Any
		// other type throws.
		if (replyMessageType == 1L) {
            DomainPrivateCredential credentials = handleSuccess(nativeStream, connection);
            result = credentials;
		} else if (replyMessageType == 42L) {
            DomainPrivateCredential credential = handleSuccessLDAP(nativeStream, connection);
            result = credential;
        } else if (replyMessageType == 4L) {
			SecurityServerErrorReply errorReply = SecurityServerErrorReply.parse(replyStream);
			// handleError may send an acknowledgement over the connection before the refusal is
			// thrown. An unrecognized code gives reason -1.
			int refusalReason = handleError(errorReply, connection);
		    String message = errorReply.toString();
		    throw new MillenniumLoginRefusedException(refusalReason, message);
		} else {
			throw new UnexpectedReplyTypeException(this, replyMessageType);
		}

		return result;
	}

    /**
     * Decrypts the encryptedToken with the key derived from the password, then validates the contents.
     *
     * @param encryptedToken The encrypted token
     * @param key            The key to decrypt the encrypted token with.
     *
     * @return The decrypted token if the decryption was successful, <code>null</code> otherwise.
     */
    private byte[] decryptAndValidateToken(byte[] encryptedToken, DomainSecretKey key) {
        // A null result here, or any check below failing, makes this method return null. Callers
        // treat that as a wrong key.
        byte[] decryptedToken = SecurityAssistant.decryptToken(encryptedToken, key, false);
        if (decryptedToken == null) {
            return null;
        }

        NativeTypeInputStream ntis = new NativeTypeInputStream(new ByteArrayInputStream(decryptedToken));

        int len;
        String str;
        try {
            // Each string is a 16-bit length followed by the text and its terminator, so len + 1
            // bytes are allowed. For example "bob" gives length 3 and a 4-byte limit. The user
            // name is compared ignoring case.
            len = ntis.readUShort();
            str = ntis.readStringTerminated(len + 1, NativeTypes.CHARACTER_SET);
            if (!username.equalsIgnoreCase(str)) {
                return null;
            }

            len = ntis.readUShort();
            str = ntis.readStringTerminated(len + 1, NativeTypes.CHARACTER_SET);
            if (!SecurityAssistant.isDomainConsistent(getDomain(), str)) {
                return null;
            }
        } catch (IOException ioe) {
            return null;
        } finally {
            IOAssistant.closeQuietly(ntis);
		}

        // The full token is returned, and buildDomainCredentials reads it again from the start.
        return decryptedToken;
	}

	/**
	 * Clears the password.
	 */
	public void dispose() {
		// Once the password is zeroed, any later key derivation would use the zeroed characters,
		// so this call must come after the exchange ends.
		Arrays.fill(password, (char) 0);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void encodeRequest(OutputStream output) throws IOException {
        NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(output);
        // Each string is sent as a 16-bit length followed by the terminated string. For user "bob"
        // in domain "prod" that is 3, "bob" and its terminator, then 4, "prod" and its terminator.
        nativeStream.writeUShort(username.length());
        nativeStream.writeStringTerminated(username, NativeTypes.CHARACTER_SET);

        String domain = getDomain().getSimpleName();
        nativeStream.writeUShort(domain.length());
        nativeStream.writeStringTerminated(domain, NativeTypes.CHARACTER_SET);
    }

    /**
     * Performs the work required by the given error reported from the
     * server.
     *
     * @param errorReply feedback received from the server.
     *
     * @param connection the connection to the server.
     *
     * @return the login refusal reason.
     *
     * @throws SecurityProtocolException if there was a problem parsing the reply data.
     */
	private int handleError(SecurityServerErrorReply errorReply,
            SecurityServerConnection connection) throws SecurityProtocolException, IOException {
		// Error codes map to refusal reasons as follows: 3 gives 2, 10 gives 4, 17 gives 3, 19
		// gives 5 and 20 gives 6. Code 11 gives 3 or 1 from handleExpiredPassword, and any other
		// code stays -1.
		int result = -1;

		int errorCode = errorReply.getErrorCode();
		switch (errorCode) {
		case 3:
			result = 2;
			break;

		case 10:
			result = 4;
			break;
		
        case 11:
            // What follows the error fields has the same layout as a non-LDAP login response.
            InputStream passwordChangeData = errorReply.getRemainingData();
            result = handleExpiredPassword(passwordChangeData, connection);
			break;

		case 17:
			result = 3;
			break;

		case 19:
			result = 5;
			break;

		case 20:
            result = 6;
			break;

		default:
			if (tracer.isEnabled()) {
				tracer.trace("Unrecognized error code: " + errorCode); //$NON-NLS-1$
			}
			break;
		}

		return result;
    }

    /**
     * Validate against the password provided in the password change data
     * and return well known login refused reasons relating to the validity
     * of the password.
     *
     * @param passwordChangeData differentiate the possible sub-errors
     *                           associated with not being able to change
     *                           the password during login.
     *
     * @param connection an open connection to the server.
     *
     * @return 3 if the password is valid for a change, 1 otherwise.
     *
     * @throws IOException if there a data format problem.
     * @throws SecurityProtocolException if another problem occurs.
     */
    private int handleExpiredPassword(InputStream passwordChangeData,
            SecurityServerConnection connection) throws IOException,
            SecurityProtocolException {

		LoginResponseData responseData =
		    LoginResponseParser.parseNonLdapLoginResponse(username, getDomain(), passwordChangeData);

        // If the supplied password decrypts the token, success is acknowledged and 3 is returned.
        // Otherwise failure is acknowledged and 1 is returned.
        if (validateExpiredPassword(responseData)) {
            sendLoginResult(true, responseData, connection);
            return 3;
        }

        sendLoginResult(false, responseData, connection);
        return 1;
    }

    /**
     * Builds domain credentials based on the success response from the security server for a non ldap
     * authentication.
     */
    private DomainPrivateCredential handleSuccess(NativeTypeInputStream stream, SecurityServerConnection connection)
        throws SecurityProtocolException, MillenniumLoginRefusedException, IOException {

            // Parses the response with the same non-LDAP parser used for the expired-password
            // data.
            LoginResponseData responseData = LoginResponseParser.parseNonLdapLoginResponse(username, getDomain(), stream);

		// Holds the error from building credentials after SHA-1 decryption, so that error can take
		// priority over a Purdy failure.
		SecurityProtocolException sha1Failure = null;
		try {
			// SHA-1 is tried first. If that token decrypts but its fields don't parse, the Purdy
			// key is still tried.
			DomainSecretKey shaKey = new DomainSecretKey(PasswordHashAssistant.generateSha1Hash(password));
            // decrypt the token using the sha1 key and validate the response matches expectations
            byte[] token = decryptAndValidateToken(responseData.getToken(), shaKey);
            if (token != null) {
                try {
                    DomainPrivateCredential credentials =
                        buildDomainCredentials(token, responseData.getRestrictions());
                    sendLoginResult(true, responseData, connection);
                    return credentials;
                } catch(SecurityProtocolException spe) {
                    sha1Failure = spe;
                }
            }
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 is unavailable; fall back to the Purdy hash.
		}

		// The Purdy hash uses the user name as well as the password.
		DomainSecretKey purdyKey = new DomainSecretKey(PasswordHashAssistant.generatePurdyHash(username, password));
        byte[] token = decryptAndValidateToken(responseData.getToken(), purdyKey);
        if(token == null) {
			// If SHA-1 decrypted the token but parsing failed, that protocol error is thrown in
			// place of a refusal, and no failure acknowledgement is sent.
			if (sha1Failure != null) {
				throw sha1Failure;
			}
            sendLoginResult(false, responseData, connection);
            // Refusal reason 1 is raised only when neither key decrypts and validates the token.
            throw new MillenniumLoginRefusedException(1, "failed to decrypt token"); //$NON-NLS-1$
		}

        try {
            DomainPrivateCredential credentials =
                buildDomainCredentials(token, responseData.getRestrictions());
            sendLoginResult(true, responseData, connection);
            return credentials;
        } catch (SecurityProtocolException spe) {
			// If both keys decrypted but neither token parsed, the SHA-1 error is reported.
			if (sha1Failure != null) {
				throw sha1Failure;
			}

			// Otherwise both hashes failed
			throw spe;
		}
    }

    /**
     * Builds domain credentials based on the success response from the security server for a LDAP authentication.
     */
    private DomainPrivateCredential handleSuccessLDAP(NativeTypeInputStream stream, SecurityServerConnection connection)
        throws IOException, SecurityProtocolException, LoginRefusedException,  LdapServiceException {

        // The LDAP response also carries the auth mode, SSL type, bind name and search base used
        // below.
        LdapLoginResponseData data = LoginResponseParser.parseLdapLoginResponse(username, getDomain(), stream);

        // An unknown mode is only traced. fromSecurityEnum still maps it, and the trace message
        // says a generic LDAP provider is assumed.
        if (tracer.isEnabled() && !SecurityAssistant.isLDAP(data.getAuthMode())) {
            tracer.trace("Unknown LDAP authentication type (" + data.getAuthMode() + ").  A generic LDAP provider will be assumed.");
        }

        LdapServerProvider ldapType = LdapServerProvider.fromSecurityEnum(data.getAuthMode());
        SslMode sslMode = SslMode.fromSecurityEnum(data.getSslType());

        LdapAuthenticator.ServiceDescriptor descriptor =
            new LdapAuthenticator.ServiceDescriptor(getDomain(), ldapType, sslMode);

        // The authenticator turns the bind name, password and search base into the key used to
        // decrypt the server token.
        DomainSecretKey secretKey =
            ldapAuthenticator.getSecretKey(descriptor, data.getBindName(), password, data.getSearchBase());

        byte[] decryptedToken = decryptAndValidateToken(data.getToken(), secretKey);
        // No acknowledgement is sent when decryption fails on this path.
        if (decryptedToken == null) {
            throw new MillenniumLoginRefusedException(-1,
                                                      "Unable to decrypt token with key retrieved from LDAP");
        } else {
            // Success is acknowledged before the token fields are read. A
            // SecurityProtocolException from buildDomainCredentials therefore follows an
            // acknowledgement that was already sent.
            sendLoginResult(true, data, connection);
            return buildDomainCredentials(decryptedToken, data.getRestrictions());
        }
    }

    private void sendLoginResult(boolean success, LoginResponseData data, SecurityServerConnection connection) {
        // Skip the acknowledgement when it may not be sent over a stateless connection.
        if (!data.allowsStatelessAcknowledgement() && !connection.isStateful()) {
            logger.log(KEY_PREFIX + "acknowledgement_disallowed", getDomain().getCanonicalName()); //$NON-NLS-1$
            return;
        }

        LoginResultCall call = new LoginResultCall(getDomain(), data, success);
        try {
            // A failed acknowledgement is reported rather than thrown, so it does not change the
            // login outcome.
            connection.invoke(call);
        } catch (AuthenticationException ae) {
            errorReporter.report(KEY_PREFIX + "acknowledgement_failed", new Object[] { data.getDomain() }, //$NON-NLS-1$
			    ae);
        }
        }

    /**
     * Uses the same key order as handleSuccess, SHA-1 then Purdy. It only checks that the token
     * decrypts with matching user and domain, and builds no credentials.
     */
    private boolean validateExpiredPassword(LoginResponseData responseData) {
        byte[] token;
        try {
            DomainSecretKey shaKey = new DomainSecretKey(PasswordHashAssistant.generateSha1Hash(password));
            token = decryptAndValidateToken(responseData.getToken(), shaKey);
            if (token != null) {
                // Already successfully decrypted.
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is unavailable; fall back to the Purdy hash.
        }

        DomainSecretKey purdyKey = new DomainSecretKey(PasswordHashAssistant.generatePurdyHash(username, password));
        token = decryptAndValidateToken(responseData.getToken(), purdyKey);
        if (token == null) {
            return false;
        }

        return true;
    }
}
