package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.ScriptException;

/**
 * <p>
 * <b>An implementation of {@link ScriptException}.</b>
 */
final class GeneralScriptException extends ScriptException {

    private static final long serialVersionUID = 1L;

    /**
     * Null when this is the last exception in the chain.
     */
    private final ScriptException next;

    /**
     * <p>
     * Constructs a {@code ScriptException} with the specified error message and
     * with no next {@link ScriptException}.
     * 
     * @param message the error message
     */
    GeneralScriptException(String message) {
        super(message);
        this.next = null;
    }

    /**
     * <p>
     * Constructs a {@code ScriptException} with the specified error message and
     * next {@link ScriptException}.
     * 
     * @param message the error message
     * @param next the next {@link ScriptException}
     */
    GeneralScriptException(String message, ScriptException next) {
        // The next exception is stored as given; null ends the chain the same as the one-argument
        // constructor does.
        super(message);
        this.next = next;
    }

    @Override
    public ScriptException next() {
        return this.next;
    }
}
