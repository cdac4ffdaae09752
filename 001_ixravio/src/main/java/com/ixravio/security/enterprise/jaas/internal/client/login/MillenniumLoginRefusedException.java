package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;

/**
 * The exception used to convey the Millennium-originated reason for a login refusal.
 */
class MillenniumLoginRefusedException extends LoginRefusedException {

    private static final long serialVersionUID = -4617129035106781021L;

    private final int reason;

    /* package */MillenniumLoginRefusedException(final int reason, final String message) {
        super("reasonCode=" + reason + "; " + message);

        this.reason = reason;
    }

    @Override
    public int getReasonCode() {
        return this.reason;
    }
}
