package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.util.io.NativeTypes;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facilities supporting the generation of password hashes.
 */
class PasswordHashAssistant {

    private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.internal.client.login.";

    private static final Logger logger = LoggerManager.getManager().getLogger(PasswordHashAssistant.class);

    /* package */static final String ALGORITHM_PURDY = "purdy";

    /* package */static final String ALGORITHM_SHA1 = "sha-1";

    /**
     * Generates a Purdy hash of the password.
     * 
     * @param userName
     *            the user name associated with the password (may not be null)
     * @param password
     *            the password (may not be null or empty)
     * @return the hash of the password, using the user name for a random value.
     */
    /* package */static byte[] generatePurdyHash(final String userName, final char[] password) {
        return Purdy.hashPassword(password, 0, userName);
    }

    /**
     * Generates a SHA-1 hash of the password.
     * 
     * @param password
     *            the password (may not be null)
     * @return the password hash (never null)
     * @throws NoSuchAlgorithmException
     *             if no SHA-1 provider is available
     */
    /* package */static byte[] generateSha1Hash(final char[] password) throws NoSuchAlgorithmException {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(ALGORITHM_SHA1);
        } catch (final NoSuchAlgorithmException e) {
            // No SHA-1 provider is available
            logger.log(KEY_PREFIX + "no_sha1_provider");
            throw e;
        }

        // Hash password using defined character set
        byte[] passwordBytes;
        try {
            passwordBytes = new String(password).getBytes(NativeTypes.CHARACTER_SET);
        } catch (final UnsupportedEncodingException e) {
            // The native character set is expected to be supported
            throw new AssertionError(e);
        }

        return digest.digest(passwordBytes);
    }

    // Type doesn't need instantiation.
    private PasswordHashAssistant() {
    }

}
