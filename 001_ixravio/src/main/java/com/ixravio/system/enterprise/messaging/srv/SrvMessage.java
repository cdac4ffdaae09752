/*
 * Holds an immutable SRV message made of data and metadata instances, a security token and a
 * numeric message type. A null token is replaced by one shared empty token, so getSecurityToken
 * never returns null.
 */
package com.ixravio.system.enterprise.messaging.srv;

import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.messaging.SecurityToken;

import java.io.InputStream;
import java.io.OutputStream;

public final class SrvMessage {

    private static class EmptyInputStream extends InputStream {

        /**
         * One shared instance is enough because read always returns -1, so every reader sees end
         * of stream at once.
         */
        static final InputStream EMPTY_STREAM = new EmptyInputStream();

        @Override
        public int read() {
            return -1;
        }
    }

    private static final class EmptySecurityToken implements SecurityToken {

        static final EmptySecurityToken EMPTY_SECURITY_TOKEN = new EmptySecurityToken();

        @Override
        public void writeTokenData(final OutputStream destination) {
            // Nothing is written, but a null destination still fails with NullPointerException.
            if (destination == null) {
                throw new NullPointerException();
            }
        }

        @Override
        public InputStream getTokenAsStream() {
            return EmptyInputStream.EMPTY_STREAM;
        }

        @Override
        public int getSize() {
            return 0;
        }
    }

    private final Instance data;
    private final Instance metaData;
    private final SecurityToken securityToken;
    private final long messageType;

    public SrvMessage(final Instance data, final Instance metaData,
            final SecurityToken securityToken, final long messageType) {
        // Allowed types run from 0 to Integer.MAX_VALUE minus 65536, which is 2147418111. For
        // example, -1 or 2147418112 throws IllegalArgumentException with the value as its message.
        if ((messageType < 0) || (messageType > Integer.MAX_VALUE - (1 << 16))) {
            throw new IllegalArgumentException(String.valueOf(messageType));
        }
        this.data = data;
        this.metaData = metaData;
        this.securityToken = ((securityToken != null) ? securityToken
                : EmptySecurityToken.EMPTY_SECURITY_TOKEN);
        this.messageType = messageType;
    }

    public Instance getData() {
        return data;
    }

    public Instance getMetaData() {
        return metaData;
    }

    public SecurityToken getSecurityToken() {
        return securityToken;
    }

    public long getMessageType() {
        return messageType;
    }
}
