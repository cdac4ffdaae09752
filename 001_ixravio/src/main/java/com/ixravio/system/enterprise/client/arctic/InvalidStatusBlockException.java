package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.ScriptException;

/**
 * <p>
 * <b>The exception identifying the invalid Status data within the
 * Reply.</b>
 */
final class InvalidStatusBlockException extends ScriptException {

    private static final long serialVersionUID = -9145777722785307764L;

    /**
     * Keeps the cause, which likely came from reading the status block.
     */
    InvalidStatusBlockException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Always null, so this exception is the end of any chain.
     */
    @Override
    public ScriptException next() {
        return null;
    }
}
