package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Contains shared constants and static helper methods useful throughout the
 * system-level transport APIs and {@code jaas.service} framework.
 * </p>
 * 
 */
public final class SecurityAssistant
{
    public static final String AUTHENTICATION_SERVICE = "security";
    public static final String AUTHENTICATION_SERVICE_NHS = "security_nhs";

    /**
     * This constant is used to signal to the authentication server that the
     * target service identity represents the ticket-granting service for the
     * security domain.
     * 
     */
    public static final String TICKET_GRANTING_SERVICE = "tgs";

    public static final int MESSAGE_ID_REPLY_CHANGE_PASSWORD = 6;
    public static final int MESSAGE_ID_REPLY_LOGIN_NHS_FAILOVER_SUCCESS = 67;
    public static final int MESSAGE_ID_REPLY_LOGIN_NHS_SUCCESS = 65;
    public static final int MESSAGE_ID_REPLY_IMPERSONATE_SUCCESS = 34;
    public static final int MESSAGE_ID_REPLY_IMPERSONATE_NHS_SUCCESS = 71;
    public static final int MESSAGE_ID_REPLY_LOGIN_SUCCESS_LDAP = 42;
    public static final int MESSAGE_ID_REPLY_PASSWORD_CORRECT = 27;
    public static final int MESSAGE_ID_REPLY_PASSWORD_INCORRECT = 29;
    public static final int MESSAGE_ID_REPLY_POLICY = 41;
    public static final int MESSAGE_ID_REPLY_SERVICE_KEY_SUCCESS = 8;
    public static final int MESSAGE_ID_REPLY_TICKET_SUCCESS = 3;
    public static final int MESSAGE_ID_REPLY_LOGIN_SUCCESS = 1;
    public static final int MESSAGE_ID_REQUEST_CHANGE_PASSWORD = MESSAGE_ID_REPLY_CHANGE_PASSWORD - 1;
    public static final int MESSAGE_ID_REQUEST_LOGIN_NHS_FAILOVER = MESSAGE_ID_REPLY_LOGIN_NHS_FAILOVER_SUCCESS - 1;
    /**
     * <p>
     * This message flow allows a caller to start a new NHS login or to provide
     * credentials to complete an existing multi-step login. The current
     * implementation does not restrict how many successive steps are allowed to
     * be required to complete the login, beyond limiting the total overall time
     * permitted.
     * </p>
     * 
     * <h2>Wire Format</h2>
     * <h3>Request</h3> <code>[MSG_ID:FIXED 16]</code>
     * <ul>
     * <li><code>[MSG_ID:FIXED 16]</code> - A message ID of
     * {@link #MESSAGE_ID_REQUEST_LOGIN_NHS 64} is expected.</li>
     * </ul>
     * 
     * <h3>Success Reply</h3>
     * <ul>
     * <li><code>[NHS_TOKEN:BLOB 16]</code> - The authentication ticket for the
     * current login request, encrypted with the shared key for the service.</li>
     * <li><code>[NHS_SESSION_KEY:BLOB 16]</code> - The session key used to
     * re-encrypt the ticket.</li>
     * <li><code>[MESSAGE_ID:long 4]</code> - The message type that the server
     * expects to receive in response to this message.</li>
     * <li>[RESPONSE:BYTE 1] - The data field type byte that indicates the
     * server's response credential. This marker is provided because it is
     * unspecified whether options will be allowed in future versions.</li>
     * <li>[RESPONSE_VALUE:STRING ...] - The data contents returned by the server
     * in response to the credentials sent with this request.</li>
     * </ul>
     * 
     * <h3>Failure Reply</h3> <code>[ERROR_CODE:long 4]</code>
     */
    public static final int MESSAGE_ID_REQUEST_LOGIN_NHS = MESSAGE_ID_REPLY_LOGIN_NHS_SUCCESS - 1;
    public static final int MESSAGE_ID_REQUEST_IMPERSONATE = MESSAGE_ID_REPLY_IMPERSONATE_SUCCESS - 1;
    public static final int MESSAGE_ID_REQUEST_IMPERSONATE_NHS = MESSAGE_ID_REPLY_IMPERSONATE_NHS_SUCCESS - 1;
    public static final int MESSAGE_ID_REQUEST_PASSWORD_CORRECT = MESSAGE_ID_REPLY_PASSWORD_CORRECT - 1;
    public static final int MESSAGE_ID_REQUEST_PASSWORD_INCORRECT = MESSAGE_ID_REPLY_PASSWORD_INCORRECT - 1;
    public static final int MESSAGE_ID_REQUEST_POLICY = MESSAGE_ID_REPLY_POLICY - 1;
    public static final int MESSAGE_ID_REQUEST_SERVICE_KEY = MESSAGE_ID_REPLY_SERVICE_KEY_SUCCESS - 1;
    /**
     * <p>
     * This message flow allows a caller to request service-granting tickets
     * that are authorized to grant access for a given service identified by a
     * target principal.
     * </p>
     * 
     * <h2>Wire Format</h2>
     * <h3>Request</h3>
     * <ul>
     * <li><code>[MESSAGE_ID:long 4]</code> - Message ID of
     * {@value #MESSAGE_ID_REQUEST_TICKET}.</li>
     * <li><code>[PRINCIPAL_NAME:STRING 256]</code> - The name of the target
     * principal for which a ticket is requested.</li>
     * <li><code>[TOKEN_ID:STRING 256]</code> - A string identifying the
     * authentication ticket being used to authorize the request.</li>
     * </ul>
     * 
     * <h3>Success Reply</h3>
     * <ul>
     * <li><code>[MESSAGE_ID:long 4]</code> - Message ID of
     * {@value #MESSAGE_ID_REPLY_TICKET_SUCCESS}.</li>
     * <li><code>[FIELD_TICKET:BLOB 16]</code> - The encrypted ticket field
     * marked with {@link #FIELD_TICKET} and then length-prefixed.</li>
     * <li><code>[FIELD_SESSION_KEY:BLOB 16]</code> - The session key for the
     * ticket field marked with {@link #FIELD_SESSION_KEY} and then
     * length-prefixed.</li>
     * <li><code>[FIELD_RESTRICTIONS:BLOB 16]</code> (optional field) - A field
     * containing restriction information if present.</li>
     * </ul>
     * 
     * <h3>Failure Reply</h3>
     * <ul>
     * <li><code>[ERROR_CODE:long 4]</code></li>
     * </ul>
     */
    public static final int MESSAGE_ID_REQUEST_TICKET = 2;
    public static final int MESSAGE_ID_REQUEST_LOGIN = 0;
    public static final int MESSAGE_ID_REQUEST_CHANGE_LDAP_PASSWORD = 76;
    public static final int MESSAGE_ID_REPLY_CHANGE_LDAP_PASSWORD = 77;
    public static final int MESSAGE_ID_ERROR = 4;

    /**
     * Field ID {@value #FIELD_ATTRIBUTES}.
     * 
     */
    public static final byte FIELD_ATTRIBUTES = 6;
    /**
     * Field ID {@value #FIELD_AUTHENTICATOR_ATTRIBUTES} ("authenticator
     * attributes").
     * 
     */
    public static final byte FIELD_AUTHENTICATOR_ATTRIBUTES = 9;
    /**
     * Field ID {@value #FIELD_AUTHENTICATOR} ("authenticator").
     * 
     */
    public static final byte FIELD_AUTHENTICATOR = 4;
    /** Field ID {@value #FIELD_AUTHENTICATOR_PROPS} ("user properties"). */
    public static final byte FIELD_AUTHENTICATOR_PROPS = 7;

    /**
     * Field ID {@value #FIELD_CLIENT_CONTEXT} ("client context").
     */
    public static final byte FIELD_CLIENT_CONTEXT = 11;

    /**
     * Field ID {@value #FIELD_CUSTOM_PASSWORD_EXPIRED_MESSAGE} ("custom
     * password expired message").
     */
    public static final byte FIELD_CUSTOM_PASSWORD_EXPIRED_MESSAGE = 14;
    /**
     * Field ID {@value #FIELD_EXPIRATION_DATE} ("expiration date").
     */
    public static final byte FIELD_EXPIRATION_DATE = 5;

    public static final byte FIELD_IMPERSONATION_TICKET = 12;
    /**
     * Field ID {@value #FIELD_RESTRICTIONS} ("restrictions").
     * 
     */
    public static final byte FIELD_RESTRICTIONS = 10;
    /**
     * Field ID {@value #FIELD_SYMMETRIC_KEY} ("symmetric key").
     * 
     */
    public static final byte FIELD_SYMMETRIC_KEY = 8;
    /**
     * Field ID {@value #FIELD_TOKEN} ("token").
     */
    public static final byte FIELD_TOKEN = 1;
    /**
     * Field ID {@value #FIELD_TICKET} ("ticket").
     */
    public static final byte FIELD_TICKET = 2;
    /**
     * Field ID {@value #FIELD_SESSION_KEY} ("session key").
     */
    public static final byte FIELD_SESSION_KEY = 3;
    /**
     * Field ID {@value #FIELD_USER_ATTRIBUTES} ("user attributes").
     * 
     */
    public static final byte FIELD_USER_ATTRIBUTES = 13;

    public static final byte NHS_SEC_MAP_BEGIN = 1;
    public static final byte NHS_SEC_MAP_END = 2;
    public static final byte NHS_SEC_MAP_KEY = 3;
    public static final byte NHS_SEC_VECTOR_BEGIN = 4;
    public static final byte NHS_SEC_VECTOR_END = 5;
    public static final byte NHS_SEC_VECTOR_STRING = 6;
    public static final byte NHS_PROVIDER_PROFILE_BEGIN_MARKER = 7;
    public static final byte NHS_PROVIDER_PROFILE_END_MARKER = 8;
    public static final byte NHS_ROLE_PROFILE_BEGIN_MARKER = 9;
    public static final byte NHS_ROLE_PROFILE_END_MARKER = 10;

    /**
     * An error code indicating that the server attempted to log in but did not
     * have a valid certificate configured.
     * 
     */
    public static final int ERROR_CODE_NO_PRIVILEGE = 8;

    /**
     * An error code indicating that the server attempted to log in but the
     * privileged user exists but is not enabled.
     * 
     */
    public static final int ERROR_CODE_DISABLED_USER = 10;

    /**
     * An AS error code indicating that the password has expired and must be
     * changed before the login attempt is accepted.
     * 
     */
    public static final int ERROR_CODE_PASSWORD_EXPIRED = 11;

    /**
     * An AS error code indicating that the password change has not been
     * accepted because it has been used previously.
     * 
     */
    public static final int ERROR_CODE_PASSWORD_IN_HISTORY = 12;

    /**
     * An AS error code indicating that the account has been locked.
     * 
     */
    public static final int ERROR_CODE_PASSWORD_LOCKED = 15;

    /**
     * An AS error code indicating that the supplied password violates the
     * password policy.
     * 
     */
    public static final int ERROR_CODE_PASSWORD_POLICY_VIOLATED = 16;

    /**
     * An AS error code indicating that the password has expired and must be changed before the login attempt is accepted
     * 
     */
    public static final int ERROR_CODE_PASSWORD_EXPIRED_LDAP = 17;
    /**
     * An AS error code indicating that the request did not send a value for TokenID and so it can not be verified
     * 
     */
    public static final int ERROR_CODE_VERIFY_TOKEN_ID = 18;

    /**
     * An AS error code indicating that the account is locked out and the user should contact their domain administrator.
     * 
     */ 
    public static final int ERROR_CODE_ACCOUNT_LOCKED_OUT = 19;
    
    public static final int ERROR_CODE_SYSTEM_DOWNTIME = 20;

    /**
     * An error code indicating that the server could not recognize user
     * authentication credentials.
     * 
     */
    public static final int ERROR_CODE_INVALID_USER = 3;

    /**
     * An error code that indicates that the server received a syntactically
     * invalid message.
     * 
     */
    public static final int ERROR_CODE_INVALID_MESSAGE = 2;

    /**
     * An error code indicating that the server received a request it was unable
     * to service.
     * 
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /**
     * An error code indicating that the server could not authenticate the error
     * code that was sent by the server, and this local client is not prepared
     * to accept an unauthenticated error code.
     * 
     */
    public static final int ERROR_CODE_UNKNOWN = -1;

    /** An expiration window indicating that a password change is allowed. */
    public static final int EXPIRATION_WINDOW_NOT_EXPIRED = 0;

    /**
     * A special expiration window indicating that the window has not yet been
     * set.
     * 
     */
    public static final int EXPIRATION_WINDOW_UNSET = -1;

    /**
     * A special expiration window indicating that the password will not expire
     * and should be assumed to be nonexpired.
     * 
     */
    public static final int EXPIRATION_WINDOW_NEVER_EXPIRE = -2;

    /**
     * A special NHS expiration window indicating that the password has expired
     * and change is not allowed.
     * 
     */
    public static final int EXPIRATION_WINDOW_EXPIRED_OBSOLETE = -3;

    /**
     * A negative expiration window (other than EXPIRATION_WINDOW_UNSET) that
     * indicates a time that has already passed, so the password is obsolete.
     * 
     */
    public static final int EXPIRATION_WINDOW_EXPIRED = -4;

    /**
     * A negative expiration window (other than EXPIRATION_WINDOW_UNSET) that
     * indicates that the password is still valid today but is
     * approaching the point at which the password cannot be used.
     * 
     */
    public static final int EXPIRATION_WINDOW_EXPIRES_TODAY = -5;

    /** A constant indicating that the authentication mode is not an LDAP mode. */
    public static final int AUTHENTICATION_MODE_NON_LDAP = 0;

    /**
     * A constant indicating that the authentication mode is an LDAP AD
     * (Microsoft Active Directory) mode.
     * 
     */
    public static final int AUTHENTICATION_MODE_LDAP_AD = 1;

    /**
     * A constant indicating that the authentication mode is an LDAP OiD (Oracle
     * Internet Directory) mode.
     * 
     */
    public static final int AUTHENTICATION_MODE_LDAP_OID = 2;

    /**
     * A constant indicating that the authentication mode is an LDAP E/DIR (Novell
     * eDirectory) mode.
     * 
     */
    public static final int AUTHENTICATION_MODE_LDAP_EDIR = 3;

    /**
     * Encodes a constant indicating that the user should be logged in via the
     * legacy Millennium login service.
     * 
     */
    public static final int LOGON_AUTHORITY_MILLENNIUM = 0;

    /**
     * Encodes a constant indicating that the user should be logged in via the
     * NHS authentication logic.
     * 
     */
    public static final int LOGON_AUTHORITY_NHS = 1;

    /**
     * The maximum character-length allowed for nul-terminated string message
     * entries.
     * 
     */
    public static final int DEFAULT_STRING_LENGTH = 256;

    public static final String DEFAULT_APPLICATION_NAME = "Java Application";

    public static final int LDAP_SSL_MODE_NONE = 0x108;
    public static final int LDAP_SSL_MODE_SERVER_AUTH = 0x109;
    public static final int LDAP_SSL_MODE_ACCEPT_ANY = 0x110;

    /**
     * Used to designate that the LDAP password policy allows changing
     * passwords.
     *
     */
    public static final int LDAP_PASSWORD_POLICY_ALLOW_CHANGE = 101;

    /**
     * Used to designate that the LDAP password policy does not allow
     * changing passwords.
     *
     */
    public static final int LDAP_PASSWORD_POLICY_DISALLOW_CHANGE = 102;

    /**
     * Used to designate that the LDAP password policy is unknown.
     *
     */
    public static final int LDAP_PASSWORD_POLICY_UNSET = -1;

    /**
     * Maximum lengths to which service and domain names are trimmed.
     */
    private static final int MAX_SERVICE_LENGTH = 47;
    private static final int MAX_DOMAIN_LENGTH = 80;

    /**
     * Calculates the 16-bit checksum of a buffer such as the one supplied as
     * part of Kerberos encapsulated security data. The param includes the
     * entire buffer to be calculated, and no pre-processing of the buffer is
     * performed by this method.
     * 
     * @param buf the entire buffer for which a checksum should be calculated
     * @return the 16-bit checksum of the parameter buffer
     */
    public static int calculateChecksum16(byte[] buf)
    {
        return calculateChecksum16(buf, 0, buf.length);
    }

    /**
     * Calculates the 16-bit checksum of a buffer such as the one supplied as
     * part of Kerberos encapsulated security data. This variant checksums only
     * a subset of the specified array. No preprocessing of the buffer is
     * performed by this method.
     * 
     * @param buf the array containing the section to be checksummed
     * @param off the "from index" that defines the subset which should be
     *            checksummed
     * @param len the length of the subset ("from index" + "length" -1 is the
     *            last index calculated)
     * @return the 16-bit checksum
     */
    public static int calculateChecksum16(byte[] buf, int off, int len)
    {
        if (off < 0 || len < 0)
        {
            throw new IndexOutOfBoundsException();
        }

        int end = off + len;
        if (end > buf.length)
        {
            throw new IndexOutOfBoundsException();
        }

        int val = 0;
        for (int i = off; i < end; i++)
        {
            int b = buf[i] & 0xFF;      // unsigned byte equivalent of buf[i]

            val += b;
        }

        val = val & 0xFFFF;

        return val;
    }

    /**
     * Calculates the 32-bit checksum of a buffer such as the one supplied as
     * part of Kerberos encapsulated security data. The param includes the
     * entire buffer to be calculated, and no pre-processing of the buffer is
     * performed by this method.
     * 
     * @param buf the entire buffer for which a checksum should be calculated
     * @return the 32-bit checksum of the parameter buffer, as a <code>long</code>
     *         truncated to the 32-bit unsigned range
     */
    public static long calculateChecksum32(byte[] buf)
    {
        return calculateChecksum32(buf, 0, buf.length);
    }

    /**
     * Calculates the 32-bit checksum of a buffer such as the one supplied as
     * part of Kerberos encapsulated security data. This variant checksums only
     * a subset of the specified array. No preprocessing of the buffer is
     * performed by this method.
     * 
     * @param buf the array containing the section to be checksummed
     * @param off the "from index" that defines the subset which should be
     *            checksummed
     * @param len the length of the subset ("from index" + "length" -1 is the
     *            last index calculated)
     * @return the 32-bit checksum as a <code>long</code> truncated to the 32-bit
     *         unsigned range
     */
    public static long calculateChecksum32(byte[] buf, int off, int len)
    {
        if (off < 0 || len < 0)
        {
            throw new IndexOutOfBoundsException();
        }

        int end = off + len;
        if (end > buf.length)
        {
            throw new IndexOutOfBoundsException();
        }

        long val = 0;
        for (int i = off; i < end; i++)
        {
            int b = buf[i] & 0xFF;      // unsigned byte equivalent of buf[i]

            val += b;
        }

        val = val & 0xFFFFFFFFL;

        return val;
    }

    /**
     * Cleanly decrypts a 'token' field from a message, including checksum
     * validation. Returns the decrypted and verified token data, or null if the
     * checksum is invalid.
     * 
     * @param encTok the token field (without length prefixing) to be decrypted.
     * @param key the encryption key
     * @param isTokenHeaderWithTicket flag indicating the checksum precedes the
     *            token data
     * @return the decrypted token data without the checksum, or null if the
     *         checksum is invalid
     */
    public static byte[] decryptToken(byte[] encTok, DomainSecretKey key, boolean isTokenHeaderWithTicket)
    {
        if (encTok.length < 2)
        {
            return null;
        }

        byte[][] tokPair = decryptTokenAndChecksum(encTok, key, isTokenHeaderWithTicket);

        byte[] tok = tokPair[0];
        byte[] sum = tokPair[1];

        int tokChecksum = NativeTypes.toUShort(sum[0], sum[1]);
        int calcChecksum = calculateChecksum16(tok);

        if (tokChecksum != calcChecksum)
        {
            return null;
        }

        return tok;
    }

    /**
     * Decrypts an encrypted "token", which consists of a 16-bit checksum and a
     * portion of unknown (to this method) content. A two-element array
     * containing the data portion followed by the checksum is returned.
     * 
     * @param encTok the encrypted token field to be processed
     * @param key the encryption key to use to decrypt the field
     * @param isTokenHeaderWithTicket flag indicating the token header where the
     *            checksum and data fields are swapped
     * @return a two-element array with the decrypted data at position 0 and the
     *         checksum at position 1.
     */
    private static byte[][] decryptTokenAndChecksum(byte[] encTok, DomainSecretKey key, boolean isTokenHeaderWithTicket)
    {
        byte[] tokAndChecksum = key.cipher(encTok);

        int aclen = tokAndChecksum.length;
        int toklen = aclen - 2;
        byte[] tok = new byte[toklen];
        byte[] checksum = new byte[2];
        if (isTokenHeaderWithTicket)
        {
            checksum[0] = tokAndChecksum[0];
            checksum[1] = tokAndChecksum[1];
            System.arraycopy(tokAndChecksum, 2, tok, 0, toklen);
        }
        else
        {
            System.arraycopy(tokAndChecksum, 0, tok, 0, toklen);
            checksum[0] = tokAndChecksum[aclen - 2];
            checksum[1] = tokAndChecksum[aclen - 1];
        }
        return new byte[][] { tok, checksum };
    }

    /**
     * Reads a server error code, validates that the code is not negative, and
     * returns the value for further examination.
     * 
     * @param in the source of data for the error code
     * @return a since-validated error code
     * @throws SecurityProtocolException if the value was decoded but illegally
     *             read to be negative
     * @throws IOException if a low-level I/O error occurs
     */
    public static int extractServerError(NativeTypeInputStream in) throws IOException, SecurityProtocolException
    {
        return readNonNegativeInt(in);
    }

    /**
     * Determines if a domain is "consistent with" requests issued through that
     * object. The definition of this concept is intentionally loose: the
     * parameters will be "consistent" if they are equal, or if they resolve to
     * the same {@link EnterpriseDomain} object.
     * 
     * @param current the "current" domain object for comparison
     * @param reported the domain name reported by the remote host
     * @return true if the domain key seems to match this cached object, false if
     *         it does not
     */
    public static boolean isDomainConsistent(EnterpriseDomain current, String reported)
    {
        if (current.getSimpleName().equalsIgnoreCase(reported))
        {
            return true;
        }
        else if (current.getCanonicalName().equalsIgnoreCase(reported))
        {
            return true;
        }

        EnterpriseDomain d2;
        try
        {
            EnterpriseDomainResolver resolver = EnterpriseDomainResolver.getInstance();
            d2 = resolver.resolve(reported);
        }
        catch (EnterpriseDomainNotFoundException e)
        {
            d2 = null;
        }

        return (current.equals(d2));
    }

    /**
     * Determines if an authentication server authentication mode is an LDAP
     * mode.
     * 
     * @param authMode the authentication mode reported by the server
     * 
     * @return true if the mode reported by the server is {@link #AUTHENTICATION_MODE_LDAP_AD}
     	or {@link #AUTHENTICATION_MODE_LDAP_OID} or {@link #AUTHENTICATION_MODE_LDAP_EDIR}
     */
    public static boolean isLDAP(int authMode)
    {
        if ((authMode == AUTHENTICATION_MODE_LDAP_AD) || (authMode == AUTHENTICATION_MODE_LDAP_OID) ||
            ((authMode == AUTHENTICATION_MODE_LDAP_EDIR)))
        {
            return true;
        }
        return false;
    }
    
    public static String readAndValidateDomain(EnterpriseDomain domain, NativeTypeInputStream in) throws SecurityProtocolException, IOException
    {
    	String reportedDomain = in.readStringTerminated(DEFAULT_STRING_LENGTH, NativeTypes.CHARACTER_SET);
    	if( !isDomainConsistent( domain, reportedDomain))
    	{
    		throw new ResponseValidationException( domain.getCanonicalName(), reportedDomain );
    	}
    	return reportedDomain;
    }
    
    public static String readAndValidateDomainWithLength(EnterpriseDomain domain, NativeTypeInputStream in) throws SecurityProtocolException, IOException
    {
    	String reportedDomain = readLengthPrefixedString(in);
    	if( !isDomainConsistent(domain, reportedDomain))
    	{
    		throw new ResponseValidationException( domain.getCanonicalName(), reportedDomain );
    	}
    	return reportedDomain;
    }


    /**
     * Reads a byte as a field begin marker, and verifies that it matches the expected field marker.
     * 
     * @param fieldMarker
     *            the expected field marker value
     * @param in
     *            the stream containing the data
     * @throws IOException
     *             if a low-level I/O error occurs
     * @throws SecurityProtocolException
     *             if the opcode does not match the expected value, indicating a discrepancy between the message invoked
     *             by the sender and the message being read; this could indicate message corruption or an attacker
     *             attempting to improperly sign a kerberos request
     */
    public static void readAndValidateFieldMarker(byte fieldMarker, NativeTypeInputStream in) throws IOException, SecurityProtocolException
    {
        try
        {
            byte opcode = in.readByte();
            if (opcode != fieldMarker)
            {
                throw new UnexpectedFieldTypeException((fieldMarker & 0xFF), opcode);
            }
        }
        catch (EOFException e)
        {
            throw new SecurityProtocolException(e);
        }
    }

    /**
     * Reads a string that is expected to match the given value, and throws a <code>ResponseValidationException</code>
     * if the expected value does not match the actual value.
     * 
     * @param value
     *            the value of the string expected to be read
     * @param in
     *            the source of data
     * @return the value read from the stream
     * @throws SecurityProtocolException
     *             if the value does not match the expected value
     * @throws IOException
     *             if a low-level I/O error occurs
     */
    public static String readAndValidateString(String value, NativeTypeInputStream in)
        throws SecurityProtocolException, IOException
    {
        String _value = in.readStringTerminated(DEFAULT_STRING_LENGTH, NativeTypes.CHARACTER_SET);
        if (!_value.equalsIgnoreCase(value))
        {
            throw new ResponseValidationException(value, _value);
        }

        return _value;
    }

    /**
     * Reads a string that is expected to match the given value, and throws a <code>ResponseValidationException</code>
     * if the expected value does not match the actual value.
     * 
     * @param value
     *            the value of the string expected to be read
     * @param in
     *            the source of data
     * @return the value read from the stream
     * @throws SecurityProtocolException
     *             if the value does not match the expected value
     * @throws IOException
     *             if a low-level I/O error occurs
     */
    public static String readAndValidateStringWithLength(String value, NativeTypeInputStream in)
        throws SecurityProtocolException, IOException
    {
        String _value = readLengthPrefixedString(in);
        if (!_value.equalsIgnoreCase(value))
        {
            throw new ResponseValidationException(value, _value);
        }

        return _value;
    }

    /**
     * Reads a 16-bit unsigned length of data, and then reads that many bytes
     * into a new <code>byte[]</code>.
     * 
     * @param in the data stream to be read
     * @return the bytes read
     * @throws IOException if a low-level I/O error occurs
     * @throws SecurityProtocolException if insufficient data was available for
     *             the requested read
     */
    public static byte[] readBlob16(NativeTypeInputStream in) throws IOException, SecurityProtocolException
    {
        try
        {
            int len = in.readUShort();
            byte[] tmpbuf = new byte[len];
            return readFully(in, tmpbuf);
        }
        catch (EOFException e)
        {
            throw new SecurityProtocolException(e);
        }
    }

    /**
     * Reads a 32-bit length of data, and then reads that many bytes into a new
     * <code>byte[]</code>.
     * 
     * @param in the data stream to be read
     * @return the bytes read
     * @throws IOException if a low-level I/O error occurs
     * @throws SecurityProtocolException if insufficient data was available for
     *             the requested read
     */
    public static byte[] readBlob32(NativeTypeInputStream in) throws IOException, SecurityProtocolException
    {
        try
        {
            int len = readNonNegativeInt(in);   // ensure non-negative length to read

            // start with a buffer of at most 64k and grow it as data arrives
            byte[] buf = new byte[Math.min(len, (1 << 16))];
            buf = readFully(in, buf);

            int bufSz = buf.length;
            while (bufSz < len)
            {
                // fetch more data until we've read the entire buffer
                int nextBufSz = (bufSz << 1);
                if (nextBufSz > bufSz)
                {
                    nextBufSz = Math.min(nextBufSz, len);
                }
                else
                {
                    nextBufSz = len;
                }

                byte[] nextBuf = new byte[nextBufSz];
                nextBuf = readFully(in, nextBuf, bufSz, nextBufSz - bufSz);
                System.arraycopy(buf, 0, nextBuf, 0, bufSz);
                buf = nextBuf;
                bufSz = nextBufSz;
            }

            return buf;
        }
        catch (EOFException e)
        {
            throw new SecurityProtocolException(e);
        }
    }

    /**
     * Reads exactly {@code dest.length} bytes into a given byte array. This
     * method is functionally equivalent to
     * {@link #readFully(InputStream, byte[], int, int)} with an offset of
     * <code>0</code> and a length of <code>dest.length</code>.
     * 
     * @param in the source of data
     * @param dest the destination array to fill from the given stream
     * @return the parameter array
     * @throws IOException if a low-level error occurs during reading
     */
    public static byte[] readFully(InputStream in, byte[] dest) throws IOException
    {
        return readFully(in, dest, 0, dest.length);
    }

    /**
     * <p>
     * Reads the given number of bytes from the input stream into the specified
     * array at the specified offset.
     * </p>
     * 
     * <p>
     * Invoking this method is equivalent to sequentially calling
     * {@link InputStream#read(byte[], int, int)} to completely fill up an array
     * starting at a certain position.
     * </p>
     * 
     * @param in the source of data
     * @param dest the destination array to fill with data from the stream
     * @param off the offset within the destination array from which to begin
     *            writing data
     * @param len the number of bytes to read from the stream
     * @return the parameter array
     * @throws EOFException if EOF occurred on a read, indicating that too few
     *             bytes could be read
     * @throws IndexOutOfBoundsException in case the parameters specify an index
     *             outside the bounds of the given array
     */
    public static byte[] readFully(InputStream in, byte[] dest, int off, int len) throws IOException
    {
        int end = off + len;
        if (off < 0 || len < 0 || end < 0 || end > dest.length)
        {
            throw new IndexOutOfBoundsException("off=" + off + "; len=" + len + "; "
                + "dest.length=" + dest.length);
        }

        int i = off;
        while (i < end)
        {
            int cnt = in.read(dest, i, end - i);
            if (cnt <= 0)
            {
                throw new EOFException("Expected to read " + len + " bytes, but EOF occurred after " + (i - off)
                    + " bytes");
            }

            i += cnt;
        }

        return dest;
    }

    /**
     * Decodes a length-prefixed string.
     * 
     * @param in the source of data
     * @return the read string data
     * @throws IOException if a low-level I/O error occurs during reading
     * @throws SecurityProtocolException if insufficient data is available to
     *             read the data
     */
    public static String readLengthPrefixedString(NativeTypeInputStream in) throws IOException, SecurityProtocolException
    {
        try
        {
            int len = in.readUShort();
            String str = in.readStringTerminated(len + 1, NativeTypes.CHARACTER_SET);
            return str;
        }
        catch (EOFException e)
        {
            throw new SecurityProtocolException(e);
        }
    }

    /**
     * Reads a 32-bit value stored as a signed Java <code>int</code> and
     * validates that it is non-negative.
     * 
     * @param in the source of data from which the value will be read
     * @return a (statically Java) signed int storing a non-negative number
     * @throws IOException if a low-level I/O error occurs
     * @throws SecurityProtocolException if the value is unexpectedly negative
     */
    public static int readNonNegativeInt(NativeTypeInputStream in) throws IOException, SecurityProtocolException
    {
        try
        {
            int val = in.readLong();
            if (val < 0)
            {
                throw new SecurityProtocolException("Incoming 32-bit value was negative: " + "signed=" + val + "; "
                    + "unsigned=" + ((val & 0xFFFFFFFFL)) + "; " + "hex=" + Integer.toHexString(val));
            }

            return val;
        }
        catch (EOFException e)
        {
            throw new SecurityProtocolException(e);
        }
    }

    /**
     * A convenience method that resolves the given domain name, or throws an
     * {@link AuthenticationException}.
     * 
     * @param domainName the domain name being resolved
     * @return the resolved domain
     * @throws AuthenticationException if resolution of the domain is unexpectedly
     *             unsuccessful
     */
    public static EnterpriseDomain resolveDomain(String domainName) throws AuthenticationException
    {
        EnterpriseDomain domain;
        try
        {
            EnterpriseDomainResolver resolver = EnterpriseDomainResolver.getInstance();
            domain = resolver.resolve(domainName);
        }
        catch (EnterpriseDomainNotFoundException e)
        {
            throw new AuthenticationException("Unable to resolve domain [" + domainName + "]", e);
        }

        return domain;
    }

    /**
     * A convenience method that trims the domain name to at most 80 characters.
     * 
     * @param domain
     *            the domain name to trim
     * @return the trimmed domain
     */
    public static String trimDomainName(final String domain)
    {
        return domain.length() <= MAX_DOMAIN_LENGTH ? domain : domain.substring(0, MAX_DOMAIN_LENGTH);
    }

    /**
     * A convenience method that trims the service name to at most 47 characters.
     *
     * @param service
     *            the service name to trim
     * @return the trimmed service name
     */
    public static String trimServiceName(final String service)
    {
        return service.length() <= MAX_SERVICE_LENGTH ? service : service.substring(0, MAX_SERVICE_LENGTH);
    }

    /**
     * Extracts a token field from the given stream; specifically, a {@link #FIELD_TOKEN} marker followed by a 16-bit
     * unsigned int length and then an array of {@code byte}s. It is functionally equivalent to a call to
     * {@link #readAndValidateFieldMarker(byte, NativeTypeInputStream)} followed by a call to
     * {@link #readBlob16(NativeTypeInputStream)}.
     * 
     * @param in
     *            the data source
     * @return the extracted token data
     * @throws SecurityProtocolException
     *             if an unexpected field begin marker occurs, if there is insufficient data to continue reading the
     *             token blob, or another protocol-related situation occurs
     * @throws IOException
     *             if a low-level I/O error occurs
     */
    public static byte[] unpackToken(NativeTypeInputStream in) throws SecurityProtocolException, IOException
    {
        SecurityAssistant.readAndValidateFieldMarker(SecurityAssistant.FIELD_TOKEN, in);

        return (SecurityAssistant.readBlob16(in));
    }

    /**
     * Extracts a token field from the given stream and then decrypts the blob. It is a compound operation starting
     * with a call to {@link #unpackToken(NativeTypeInputStream)}, followed by a call to
     * {@link #decryptToken(byte[], DomainSecretKey, boolean)}.
     * 
     * @param in
     *            the data source
     * @param key
     *            the symmetric decryption key
     * @param isTokenHeaderWithTicket
     *            flag indicating the checksum precedes the token data
     * @return the decrypted data, or null if the checksum is invalid
     * @throws SecurityProtocolException
     *             if an unexpected field begin marker occurs, if there is insufficient data to continue reading the
     *             token blob, or another protocol-related situation occurs
     * @throws IOException
     *             if a low-level I/O error occurs
     */
    public static byte[] unpackTokenAndDecrypt(NativeTypeInputStream in, DomainSecretKey key,
        boolean isTokenHeaderWithTicket) throws SecurityProtocolException, IOException
    {
        byte[] tok = unpackToken(in);

        return (decryptToken(tok, key, isTokenHeaderWithTicket));
    }

    /**
     * Low-level convenience method to write a 16-bit unsigned integer followed
     * by a <code>byte[]</code>.
     * 
     * @param buff the array to write
     * @param os the output stream to fill
     * @throws IOException if a low-level I/O error occurs
     */
    public static void writeBlob16(byte[] buff, NativeTypeOutputStream os) throws IOException
    {
        int len = buff.length;
        os.writeUShort(len);
        os.write(buff);
    }

    /**
     * Low-level convenience method to write a 32-bit non-negative integer
     * followed by a <code>byte[]</code>.
     * 
     * @param buff the array to write
     * @param os the output stream to fill
     * @throws IOException if a low-level I/O error occurs
     */
    public static void writeBlob32(byte[] buff, NativeTypeOutputStream os) throws SecurityProtocolException, IOException
    {
        int len = buff.length;
        writeNonNegativeInt(os, len);
        os.write(buff);
    }

    /**
     * Writes a byte as a field begin marker.
     * 
     * @param fieldMarker the field marker value to be written
     * @param out the output stream
     * @throws IOException if a low-level I/O error occurs
     */
    public static void writeFieldMarker(byte fieldMarker, NativeTypeOutputStream out) throws IOException
    {
        out.writeByte(fieldMarker);
    }

    /**
     * Writes a 16-bit length value and a terminated string to the given stream.
     * It is functionally equivalent to a call to
     * {@link NativeTypeOutputStream#writeUShort(int)} followed by a call to
     * {@code NativeTypeOutputStream.writeStringTerminated}.
     * 
     * @param str the string value to store
     * @param outputStream the stream to hold the data
     * @throws IOException if a low-level I/O error occurs
     * @throws IllegalArgumentException if the string is too long to be written
     *             (length greater than 65535)
     */
    public static void writeLengthPrefixedString(String str, NativeTypeOutputStream outputStream) throws IOException
    {
        int len = str.length();
        if (len > 0xFFFF)
        {
            throw new IllegalArgumentException("String too long to be encoded; " + "length=" + str.length() + "; "
                + "inital segment=" + str.substring(0, DEFAULT_STRING_LENGTH));
        }

        outputStream.writeUShort(len);
        outputStream.writeStringTerminated(str, NativeTypes.CHARACTER_SET);
    }

    /**
     * Writes a 32-bit signed int encoded in Java to a message, ensuring that the value matches expectations of the
     * Authentication Service, which is expected to store a 32-bit unsigned value. This method requires that the value
     * be a non-negative value.
     * 
     * @param os
     *            the stream on which the data will be written
     * @param val
     *            the value to be written
     * @throws SecurityProtocolException
     *             if the value is negative
     * @throws IOException
     *             if a low-level I/O occurs during writing
     */
    public static void writeNonNegativeInt(NativeTypeOutputStream os, int val) throws SecurityProtocolException,
        IOException
    {
        if (val < 0)
        {
            throw new SecurityProtocolException("Incoming 32-bit value was negative: " + "signed=" + val + "; "
                + "unsigned=" + ((val & 0xFFFFFFFFL)) + "; " + "hex=" + Integer.toHexString(val));
        }

        os.writeLong(val);
    }
}
