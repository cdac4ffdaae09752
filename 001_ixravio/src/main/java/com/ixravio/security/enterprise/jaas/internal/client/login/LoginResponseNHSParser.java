package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decouples parsing of native type response streams from the data model.
 */
class LoginResponseNHSParser {

    /**
     * A base response implementation.
     */
    private static class BaseResponse implements LoginResponseNHSData {
        final RawNHSData data;

        /* package */BaseResponse(final RawNHSData data) {
            super();
            this.data = data;
        }

        @Override
        public String getDomain() {
            assert this.data.domain != null;
            return this.data.domain;
        }

        @Override
        public byte[] getToken() {
            return this.data.token.clone();
        }

        @Override
        public String getUserName() {
            assert this.data.userName != null;
            return this.data.userName;
        }

    }

    /**
     * The raw unformatted data that is a part of the login response.
     */
    private static class RawNHSData {

        /*
         * Attributes.
         */
        /* package */final String userName;
        /* package */final String domain;
        /* package */final byte[] token;

        /**
         * Constructor.
         * 
         * @param domain
         *            the domain
         * @param response
         *            the stream representing the response to parse (may not be null)
         * @throws SecurityProtocolException
         *             if the login response is corrupt.
         * @throws IOException
         *             if an I/O error occurs.
         */
        /* package */RawNHSData(final EnterpriseDomain domain, final NativeTypeInputStream response)
            throws SecurityProtocolException, IOException {
            super();

            try {
                // Set the user name
                this.userName = SecurityAssistant.readLengthPrefixedString(response);

                // Set the domain
                this.domain = SecurityAssistant.readAndValidateDomainWithLength(domain, response);

                // Set session ticket granting ticket token
                this.token = SecurityAssistant.unpackToken(response);

                // Skip unused fields
                response.readULong();
                response.readUByte();
            } catch (final EOFException eof) {
                // Oops, we ran past the end prematurely
                throw new SecurityProtocolException("Unexpected end of response stream", eof);
            }
        }

    }

    /**
     * Parses a login response from the response stream using the requested domain.
     * 
     * @param domain
     *            the domain
     * @param response
     *            the stream representing the response to parse (may not be null)
     * @return the login response data
     * @throws SecurityProtocolException
     *             if the request is invalid
     * @throws IOException
     *             if an I/O error occurs
     */
    /* package */static LoginResponseNHSData parseNHSLoginResponse(final EnterpriseDomain domain,
        final InputStream response) throws SecurityProtocolException, IOException {
        final RawNHSData raw = new RawNHSData(domain, new NativeTypeInputStream(response));

        // Create and return the response
        return new BaseResponse(raw);
    }

}
