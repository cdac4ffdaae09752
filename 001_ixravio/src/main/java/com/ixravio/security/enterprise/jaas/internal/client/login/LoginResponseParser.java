package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedFieldTypeException;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decouples parsing of native type response streams from the data model.
 */
class LoginResponseParser {

    /**
     * A login response implementation for non-LDAP (Millennium) configurations.
     */
    private static class BaseResponse implements LoginResponseData {
        /* package */final RawData data;

        /* package */BaseResponse(final RawData data) {
            super();
            this.data = data;
        }

        @Override
        public boolean allowsStatelessAcknowledgement() {
            // The presence of a node name indicates a stateless acknowledgement is supported
            return this.data.nodeName != null;
        }

        @Override
        public String getDomain() {
            assert this.data.domain != null;
            return this.data.domain;
        }

        @Override
        public String getNodeName() {
            return LoginResponseParser.nullToNil(this.data.nodeName);
        }

        @Override
        public TicketFlags getRestrictions() {
            return this.data.restrictions;
        }

        @Override
        public byte[] getToken() {
            return this.data.token.clone();
        }

        @Override
        public String getTransactionComment() {
            return LoginResponseParser.nullToNil(this.data.transactionComment);
        }

        @Override
        public String getUserName() {
            assert this.data.userName != null;
            return this.data.userName;
        }

    }

    /**
     * A login response implementation for LDAP configurations.
     */
    private static class LdapResponse extends BaseResponse implements LdapLoginResponseData {
        /* package */LdapResponse(final RawData data) {
            super(data);
        }

        @Override
        public int getAuthMode() {
            return this.data.authType;
        }

        @Override
        public String getBindName() {
            assert this.data.ldapBindName != null;
            return this.data.ldapBindName;
        }

        @Override
        public String getCustomExpirationMessage() {
            return LoginResponseParser.nullToNil(this.data.ldapCustomExpirationMessage);
        }

        @Override
        public short getExpirationWindow() {
            return this.data.ldapExpirationWindow;
        }

        @Override
        public short getPasswordChangePolicy() {
            return this.data.ldapPasswordChangePolicy;
        }

        @Override
        public String getSearchBase() {
            assert this.data.ldapSearchBase != null;
            return this.data.ldapSearchBase;
        }

        @Override
        public int getSslType() {
            return this.data.ldapSslType;
        }
    }

    /**
     * The raw unformatted data that is a part of the login response, for either LDAP or non-LDAP configurations.
     */
    private static class RawData {

        /*
         * Attributes.
         */
        /* package */final String userName;
        /* package */final String domain;
        /* package */final byte[] token;
        /* package */final int authType;
        /* package */final TicketFlags restrictions;
        /* package */final String nodeName;
        /* package */final String transactionComment;

        /* special LDAP attributes */
        /* package */final int ldapSslType;
        /* package */final String ldapSearchBase;
        /* package */final String ldapBindName;
        /* package */final String ldapCustomExpirationMessage;
        /* package */final short ldapExpirationWindow;
        /* package */final short ldapPasswordChangePolicy;

        /**
         * Constructor.
         * 
         * @param userName
         *            the user name
         * @param domain
         *            the domain
         * @param response
         *            the stream representing the response to parse (may not be null)
         * @param isLdap
         *            An indicator of whether to parse LDAP login response data (true) or Millennium response data
         *            (false)
         * @throws SecurityProtocolException
         *             if the login response is corrupt.
         * @throws IOException
         *             if an I/O error occurs.
         */
        /* package */RawData(final String userName, final EnterpriseDomain domain,
            final NativeTypeInputStream response, final boolean isLdap) throws SecurityProtocolException, IOException {
            super();

            try {
                /*
                 * PART 1: mandatory login response attributes
                 */

                // Compare the given user name to that which is found in the request, if any.
                this.userName = SecurityAssistant.readAndValidateStringWithLength(userName, response);

                // Compare the given domain to that which is found in the request, if any.
                this.domain = SecurityAssistant.readAndValidateDomainWithLength(domain, response);

                // Session ticket granting ticket token
                this.token = SecurityAssistant.unpackToken(response);

                // Skip unused fields
                response.readULong();
                response.readUByte();

                /* 
                 * PART 2: Millennium/LDAP differences
                 */
                if (isLdap) {
                    // Configuration is LDAP
                    this.authType = response.readShort();
                    this.ldapBindName = SecurityAssistant.readLengthPrefixedString(response);
                    this.ldapSearchBase = SecurityAssistant.readLengthPrefixedString(response);
                    this.ldapSslType = response.readUShort();
                    this.ldapExpirationWindow = response.readShort();
                    this.ldapPasswordChangePolicy = response.readShort();
                } else {
                    // Configuration is Millennium
                    this.authType = 0;
                    this.ldapBindName = null;
                    this.ldapSearchBase = null;
                    this.ldapSslType = 264;
                    this.ldapExpirationWindow = -1;
                    this.ldapPasswordChangePolicy = -1;

                }

                /* 
                 * PART 3: optional login response attributes
                 */
                int next = response.read();

                if (next < 0) {
                    this.restrictions = TicketFlags.EMPTY;
                } else {
                    // Found attribute restrictions
                    if ((byte) next != 6) {
                        throw new UnexpectedFieldTypeException(6, next);
                    }
                    this.restrictions = TicketFlags.unpack(response);
                }

                if (isLdap) {
                    // Obtain LDAP-specific custom expiration message
                    next = response.read();

                    if (next < 0) {
                        this.ldapCustomExpirationMessage = null;
                    } else {
                        // Found custom expiration message
                        if ((byte) next != 14) {
                            throw new UnexpectedFieldTypeException(14, next);
                        }
                        this.ldapCustomExpirationMessage = SecurityAssistant.readLengthPrefixedString(response);
                    }
                } else {
                    // Configuration is NOT LDAP
                    // indicates no custom expiration message
                    this.ldapCustomExpirationMessage = null;
                }

                next = response.read();

                if (next < 0) {
                    this.nodeName = null;
                } else {
                    final int length = (next << 8) + (response.readByte() & 0xFF);
                    this.nodeName = response.readStringTerminated(length + 1, NativeTypes.CHARACTER_SET);
                }

                next = response.read();

                if (next < 0) {
                    this.transactionComment = null;
                } else {
                    final int length = (next << 8) + (response.readByte() & 0xFF);
                    this.transactionComment = response.readStringTerminated(length + 1, NativeTypes.CHARACTER_SET);
                }
            } catch (final EOFException eof) {
                // Oops, we ran past the end prematurely
                throw new SecurityProtocolException("Unexpected end of response stream", eof);
            }
        }

    }

    /**
     * Returns the specified string if it is non-null, otherwise the empty string.
     * 
     * @param s
     *            the string to coerce to non-null
     * @return either the given string or the empty string (never null).
     */
    /* package */static String nullToNil(final String s) {
        return s != null ? s : "";
    }

    /**
     * Parses a login response from the response stream using the requested domain.
     * 
     * @param userName
     *            the user name (may not be null)
     * @param domain
     *            the domain
     * @param response
     *            the stream representing the response to parse (may not be null)
     * @return the LDAP login response data
     * @throws SecurityProtocolException
     *             if the request is invalid
     * @throws IOException
     *             if an I/O error occurs
     */
    /* package */static LdapLoginResponseData parseLdapLoginResponse(final String userName,
        final EnterpriseDomain domain, final InputStream response) throws IOException, SecurityProtocolException {
        final RawData raw = new RawData(userName, domain, new NativeTypeInputStream(response), true);

        return new LdapResponse(raw);
    }

    /**
     * Parses a login response from the response stream using the requested domain.
     * 
     * @param userName
     *            the user name (may not be null)
     * @param domain
     *            the domain
     * @param response
     *            the stream representing the response to parse (may not be null)
     * @return the non-LDAP (Millennium) login response data
     * @throws SecurityProtocolException
     *             if the request is invalid
     * @throws IOException
     *             if an I/O error occurs
     */
    /* package */static LoginResponseData parseNonLdapLoginResponse(final String userName,
        final EnterpriseDomain domain, final InputStream response) throws IOException, SecurityProtocolException {
        final RawData raw = new RawData(userName, domain, new NativeTypeInputStream(response), false);

        return new BaseResponse(raw);
    }

}
