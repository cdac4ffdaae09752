/*
 * Sends a request to the authentication service that changes an account's LDAP password. The
 * request carries the user name followed by a token holding both passwords, which is encrypted
 * with a key taken from the user name. decodeReply returns null when the change succeeds and
 * throws when the server reports an error or sends any other reply type.
 */
package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Changes the LDAP password of an existing account.
 * <p/>
 */
class ChangeLdapPasswordCall extends SecurityServerCall {

    private final char[] oldPassword;

    private final char[] newPassword;

    private final String userName;

    private final byte[] cipherKey;

    public ChangeLdapPasswordCall(String userName, EnterpriseDomain domain, char[] oldPassword,
            char[] newPassword) {
        super(SERVICE_AUTHENTICATION, domain, 76L);
        assert userName != null;
        assert newPassword != null;
        assert oldPassword != null;
        this.oldPassword = oldPassword.clone();
        this.newPassword = newPassword.clone();
        this.userName = userName;
        // The key bytes are the user name followed by the literal "security", encoded with the
        // platform default charset rather than NativeTypes.CHARACTER_SET.
        cipherKey = (userName + "security").getBytes(); //$NON-NLS-1$
    }

    private byte[] buildChangeToken() {

        // The lengths are those of the encoded passwords, which the server reads as byte counts.
        byte[] oldBytes = getBytes(oldPassword);
        byte[] newBytes = getBytes(newPassword);
        // The token is a 2-byte length, the old password bytes and a zero byte, then the same
        // three fields for the new password. Two shorts plus two terminators add 6 bytes, so a
        // 5-byte old password and a 7-byte new one give 18 bytes.
        byte[] result = new byte[oldBytes.length + newBytes.length + 6];
        ByteBuffer buf = ByteBuffer.wrap(result);

        // The short cast keeps only the low 16 bits of the length.
        buf.putShort((short) oldBytes.length);
        buf.put(oldBytes);
        buf.put((byte) 0);

        buf.putShort((short) newBytes.length);
        buf.put(newBytes);
        buf.put((byte) 0);

        assert !buf.hasRemaining();

        // The whole token is enciphered, length fields included.
        return new DomainSecretKey(cipherKey).cipher(result);

    }

    private byte[] getBytes(char[] password) {
        try {
            return new String(password).getBytes(NativeTypes.CHARACTER_SET);
        } catch (UnsupportedEncodingException e) {

            throw new AssertionError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object decodeReply(long replyMessageType, InputStream replyData,
                                 SecurityServerConnection connection) throws IOException, AuthenticationException {
        Object result = null;

        // Reply 77 is success, and reply 4 is an error that is parsed and thrown.
        if (replyMessageType == 77L) {
            // NOTE: There is not additional data passed in the reply.
            result = null; // No response means success.
        } else if (replyMessageType == 4L) {
            SecurityServerErrorReply errorReply = SecurityServerErrorReply.parse(replyData);
            throw new SecurityServiceException(this, errorReply);
        } else {
            throw new UnexpectedReplyTypeException(this, replyMessageType);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void encodeRequest(OutputStream output) throws IOException {
        NativeTypeOutputStream ntos = new NativeTypeOutputStream(output);

        // Write userName
        SecurityAssistant.writeLengthPrefixedString(userName, ntos);

        byte[] token = buildChangeToken();
        // The server reads the token length as an unsigned 16-bit value sent ahead of the token
        // bytes. This must follow the user name.
        ntos.writeUShort(token.length);
        ntos.write(token);
    }

}
