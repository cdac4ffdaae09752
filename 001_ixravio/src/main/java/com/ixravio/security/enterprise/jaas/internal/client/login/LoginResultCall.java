package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Informs the Security Server of a successful or failed login attempt. <br>
 * This is an informational call; its reply carries no data.
 */
/* package */class LoginResultCall extends SecurityServerCall {

    private static final String APPL_NAME = "java";

    private final LoginResponseData responseData;

    // Message type reporting either a successful or a failed login
    private static long messageType(final boolean isSuccess) {
        return isSuccess ? 26L : 28L;
    }

    private static void writeSecString(final String val, final NativeTypeOutputStream ntos) throws IOException {
        // Convert all null to empty strings
        final String textToWrite = val != null ? val : "";
        SecurityAssistant.writeLengthPrefixedString(textToWrite, ntos);
    }

    public LoginResultCall(final EnterpriseDomain domain, final LoginResponseData data,
            final boolean isSuccess) {
        super(SERVICE_AUTHENTICATION, domain, LoginResultCall.messageType(isSuccess));
        this.responseData = data;
    }

    @Override
    protected Object decodeReply(final long replyMessageType, final InputStream replyData,
            final SecurityServerConnection connection) {
        // The acknowledgement has no field data
        // We return nothing, as this is an informational call
        return null;
    }

    @Override
    protected void encodeRequest(final OutputStream out) throws IOException {
        final NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(out);

        writeSecString(this.responseData.getUserName(), nativeStream);
        writeSecString(responseData.getDomain(), nativeStream);

        String address;
        try {
            address = InetAddress.getLocalHost().getHostName();
        } catch (final UnknownHostException uhe) {
            // Use empty
            address = "";
        }

        writeSecString(address, nativeStream);
        writeSecString(responseData.getNodeName(), nativeStream);
        writeSecString(APPL_NAME, nativeStream);
        writeSecString(responseData.getTransactionComment(), nativeStream);
    }

}
