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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Changes the Millennium password of an existing account.
 * <p>
 */
class ChangePasswordCall extends SecurityServerCall {

	private final byte[] oldPasswordHash;

	private final byte[] newPasswordHash;
	
	private final int newPasswordLen;

	private final String userName;


    /**
     * Constructor.
     *
     * @param userName the account to change password.
     * @param domain   the domain to change the password within.
     * @param oldPasswordHash The old password digest for the target account.
     * @param newPasswordHash The new password digest for the target account.
     * @param newPasswordLen The stated length of the new password.
     */
    ChangePasswordCall(String userName, EnterpriseDomain domain, byte[] oldPasswordHash, byte[] newPasswordHash, int newPasswordLen) {
        super(SERVICE_AUTHENTICATION, domain, 5L);

        assert userName != null;
        assert newPasswordHash != null;
        assert oldPasswordHash != null;

        this.newPasswordLen = newPasswordLen;
		this.oldPasswordHash = oldPasswordHash.clone();
        this.newPasswordHash = newPasswordHash.clone();
        this.userName = userName;
    }

    private byte[] buildChangeToken() {

		byte[] result = new byte[oldPasswordHash.length + newPasswordHash.length + 6];
		ByteBuffer buf = ByteBuffer.wrap(result);

		buf.putShort((short) oldPasswordHash.length);
		buf.put(oldPasswordHash);

		buf.putShort((short) newPasswordHash.length);
		buf.put(newPasswordHash);
		
		buf.putShort((short) newPasswordLen);

		assert !buf.hasRemaining();

        return new DomainSecretKey(oldPasswordHash).cipher(result);

	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object decodeReply(long replyMessageType, InputStream replyData,
            SecurityServerConnection connection) throws IOException, AuthenticationException {
        Object result = null;

        if (replyMessageType == 6L) {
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
        ntos.writeUShort(token.length);
        ntos.write(token);
    }

}
