package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.internal.LocalizableText;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

/**
 * A Millennium context-specific password policy.
 */
class MillenniumPasswordPolicy {
    
    private static final String KEY_PREFIX = "com.ixravio.security.enterprise.jaas.internal.client.login.";
    
    private static final Tracer tracer = TracerManager.getManager().getTracer(MillenniumPasswordPolicy.class);

    // Minimum password length
    /* package */final int minPassLength;

    // Minimum number of numeric characters
    /* package */final int minNumbers;

    // Minimum number of alpha characters
    /* package */final int minAlphaChars;

    // Minimum number of special characters
    /* package */final int minSpecialChars;

    // Number of days until the password expires
    /* package */final int daysToExpiration;

    // Whether the password is within its expiration window
    /* package */final boolean withinWindow;

    // Whether to prefer SHA-1 over Purdy hash in a next attempt
    // to change the password
    /* package */final boolean preferSha1;

    /* package */MillenniumPasswordPolicy(final int daysToExpiration, final boolean withinWindow,
            final int minPassLength, final int minSpecialChars, final int minNumbers, final int minAlphaChars,
            final boolean preferSha1) {
        super();
        this.daysToExpiration = daysToExpiration;
        this.withinWindow = withinWindow;
        this.minPassLength = minPassLength;
        this.minSpecialChars = minSpecialChars;
        this.minNumbers = minNumbers;
        this.minAlphaChars = minAlphaChars;
        this.preferSha1 = preferSha1;
    }

    /**
     * Returns a description of what this policy dictates.
     * 
     * @return a localizable description of the password policy
     */
    /* package */LocalizableText getPolicyDescription() {
        // A password must
        // contain at least <minPassLength> characters
        // contain at least <minAlphaChars> alphabetic characters
        // contain at least <minNumbers> numeric characters
        // contain at least <minSpecialChars> special characters
        if (this.minPassLength <= 0 && this.minAlphaChars <= 0 && this.minNumbers <= 0 && this.minSpecialChars <= 0) {
            return LocalizableText.EMPTY;
        }
        return LocalizableText.formattedByKey(
            KEY_PREFIX + "password_policy", new Object[] { new Integer(this.minPassLength),
                new Integer(this.minAlphaChars), new Integer(this.minNumbers), new Integer(this.minSpecialChars) });
    }

    /**
     * Returns whether the password conforms to this policy.
     * 
     * @param password
     *            the password (may not be null)
     * @return true if the password is conforming; false otherwise.
     */
    /* package */boolean isConformant(final char[] password) {
        assert password != null;

        final int passwordLen = password.length;

        if (passwordLen < this.minPassLength) {
            // Too short

            if (tracer.isEnabled()) {
                tracer.trace("Password did not meet minimum length; needed=" + minPassLength + "; actual="
                    + passwordLen);
            }
            return false;
        }

        int alphaCnt = 0;
        int numberCnt = 0;
        int specialCnt = 0;

        for (int i = 0; i < passwordLen; i++) {
            final char c = password[i];
            if (Character.isLetter(c)) {
                alphaCnt++;
            } else if (Character.isDigit(c)) {
                numberCnt++;
            } else {
                specialCnt++;
            }
        }

        if (alphaCnt < this.minAlphaChars) {
            if (tracer.isEnabled()) {
                tracer.trace("Password did not contain enough letters; needed=" + minAlphaChars + "; actual="
                    + alphaCnt);
            }
            return false;
        }

        if (numberCnt < minNumbers) {
            if (tracer.isEnabled()) {
                tracer.trace("Password did not contain enough numbers; needed=" + minNumbers + "; actual=" + numberCnt);
            }
            return false;
        }

        if (specialCnt < minSpecialChars) {
            if (tracer.isEnabled()) {
                tracer.trace("Password did not contain enough special characters; needed=" + minSpecialChars
                    + "; actual=" + specialCnt);
            }
            return false;
        }
        return true;
    }
}
