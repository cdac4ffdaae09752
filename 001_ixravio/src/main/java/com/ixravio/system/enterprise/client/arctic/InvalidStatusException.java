package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.ScriptException;

/**
 * <p>
 * <b>The exception identifying the invalid success status data within the
 * Reply.</b>
 */
final class InvalidStatusException extends ScriptException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no cause and no next exception.
     */
    InvalidStatusException(String message) {
        super(message);
    }

    @Override
    public ScriptException next() {
        return null;
    }
}
