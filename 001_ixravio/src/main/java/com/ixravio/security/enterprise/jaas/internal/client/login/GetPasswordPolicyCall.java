package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerCall;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerConnection;
import com.ixravio.security.enterprise.jaas.internal.SecurityServerErrorReply;
import com.ixravio.security.enterprise.jaas.internal.SecurityServiceException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedReplyTypeException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class GetPasswordPolicyCall extends SecurityServerCall {

  /**
   * Marker value indicating that a user's password is case sensitive.
   */
  private static final int CASE_SENSITIVE_PASSWORDS = 89;

  private final String userName;

  GetPasswordPolicyCall(String userName, EnterpriseDomain domain) {
    super(SERVICE_AUTHENTICATION, domain, 40L);

    this.userName = userName;
  }

  @Override
  protected Object decodeReply(long replyMessageType, InputStream replyStream,
                               SecurityServerConnection conn)
      throws IOException, SecurityServiceException, SecurityProtocolException {
    if (replyMessageType == 41L) {
      return handleSuccess(replyStream);
    } else if (replyMessageType == 4L) {
      SecurityServerErrorReply reply = SecurityServerErrorReply.parse(replyStream);
      throw new SecurityServiceException(this, reply);
    } else {
      throw new UnexpectedReplyTypeException(this, replyMessageType);
    }
  }

  @Override
  protected void encodeRequest(OutputStream output) throws IOException {
    NativeTypeOutputStream nativeStream = new NativeTypeOutputStream(output);
    SecurityAssistant.writeLengthPrefixedString(userName, nativeStream);
  }

  private MillenniumPasswordPolicy handleSuccess(InputStream stream)
      throws IOException, SecurityProtocolException {
    NativeTypeInputStream ntis = new NativeTypeInputStream(stream);

    // Extract the user name just so we can validate it.
    SecurityAssistant.readAndValidateStringWithLength(userName, ntis);

    // Extract the days to expire until. The value 255 means the password does not expire.
    int rawDaysToExpiration = ntis.readUChar();
    // This field is a boolean value of whether the password's expiration is within the expiration
    // window. The expiration window is administratively set and is denoted in days.
    // However, if this value is false, one last bit of checking needs to be done. If the
    // days to expiration value is the value 255, then the password will not expire.
    boolean isWithinWindow = ntis.readUChar() != 0;

    int daysToExpiration;  // The final value of how man days left on a user's password.
    if (!isWithinWindow && rawDaysToExpiration == 255) {
      // This is the case of the password not expiring, since it is outside of the window,
      // and the days to expiration was the value denoting that the password does not expire.
      daysToExpiration = -1;
    } else {
      // The value read is one less than the number of days until expiration.
      daysToExpiration = rawDaysToExpiration + 1;
    }

    // Extract the minimum length
    int minPassLength = ntis.readUChar();

    // Extract the minimum alpha characters
    int minAlphaChars = ntis.readUChar();

    // Extract the minimum numeric characters
    int minNumbers = ntis.readUChar();

    // Extract the minimum special characters
    int minSpecialChars = ntis.readUChar();

    // Determine if the password is case sensitive.
    boolean isCaseSensitive = (CASE_SENSITIVE_PASSWORDS == ntis.read()) ? true : false;

    return new MillenniumPasswordPolicy(daysToExpiration, isWithinWindow,
                                        minPassLength, minSpecialChars,
                                        minNumbers, minAlphaChars,
                                        isCaseSensitive);
  }
}
