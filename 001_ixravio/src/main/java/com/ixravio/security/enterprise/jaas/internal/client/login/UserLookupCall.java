/*
 * Looks up a user with the authentication service. The request carries the user name and the
 * domain's simple name as length-prefixed strings. The reply becomes a Response holding parsed
 * login data and an expired-password flag. Type 1 yields non-LDAP data and type 42 LDAP data. Type
 * 4 is an error reply that still yields non-LDAP data, flagged expired, when it has error code 11
 * and further data; every other outcome throws.
 */
package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UserLookupCall extends SecurityServerCall
{
    /**
     * Result of decodeReply. expired is true only on the error-code-11 path, which always parses
     * non-LDAP data; the assert keeps that pairing.
     */
    static class Response
    {
        final LoginResponseData userData;
        final boolean expired;

        Response(LoginResponseData userData, boolean expired)
        {
            assert !expired || !(userData instanceof LdapLoginResponseData);
            this.userData = userData;
            this.expired = expired;
        }
    }

    private final String userName;

    public UserLookupCall(String userName, EnterpriseDomain domain)
    {
        super(SERVICE_AUTHENTICATION, domain, 0L);
        // Checked only by assert, so with assertions off a null name is stored and reaches
        // encodeRequest.
        assert userName != null;

        this.userName = userName;
    }

    @Override
    protected Object decodeReply(long replyMessageType, InputStream replyData, SecurityServerConnection connection)
            throws IOException, AuthenticationException
    {
        if (replyMessageType == 1L)
        {
            LoginResponseData userData = LoginResponseParser.parseNonLdapLoginResponse(userName, getDomain(), replyData);
            return new Response(userData, false);
        }

        if (replyMessageType == 42L)
        {
            LdapLoginResponseData userData = LoginResponseParser.parseLdapLoginResponse(userName, getDomain(), replyData);
            return new Response(userData, false);
        }

        // Any type other than 1, 42 or 4 is rejected here, before any error parsing.
        if (replyMessageType != 4L)
            throw new UnexpectedReplyTypeException(this, replyMessageType);

        // An error reply with code 11 still carries user data for an expired password
        SecurityServerErrorReply errorReply = SecurityServerErrorReply.parse(replyData);
        // All three checks must hold; a code-11 error without remaining data falls through to the
        // exception below.
        if (errorReply.hasErrorCode()
                && errorReply.hasRemainingData()
                && errorReply.getErrorCode() == 11)
        {
            LoginResponseData userData = LoginResponseParser.parseNonLdapLoginResponse(userName, getDomain(),
                    errorReply.getRemainingData());
            return new Response(userData, true);
        }

        // The parsed error reply travels with the exception, so its code reaches the caller.
        throw new SecurityServiceException(this, errorReply);
    }

    /** {@inheritDoc} */
    @Override
    protected void encodeRequest(OutputStream output)
            throws IOException
    {
        // Writes the user name first, then the domain's simple name, both through this one wrapper
        // over output.
        NativeTypeOutputStream ntos = new NativeTypeOutputStream(output);
        SecurityAssistant.writeLengthPrefixedString(userName, ntos);
        SecurityAssistant.writeLengthPrefixedString(getDomain().getSimpleName(), ntos);
    }
}
