package com.ixravio.system.persistence;

import com.ixravio.system.util.Attributes;

/**
 * Thrown when an object can't be persisted.
 * <p/>
 * Ideally, this should be propagated by any persistable object that points to
 * this object, i.e. this exception should bubble up to the top level persistable
 * object.
 */
public class NotPersistableException extends RuntimeException {

    private static final long serialVersionUID = -1583641210916045366L;

    /**
     * Always holds an "object.id" entry when built by the non-deprecated constructors.
     */
    private Attributes tokens;

    @Deprecated
    public NotPersistableException(Attributes tokens) {
        this.tokens = tokens;
    }

    @Deprecated
    public NotPersistableException(Attributes tokens, Throwable cause) {
        super(cause);
        this.tokens = tokens;
    }

    /**
     * Stores the id under "object.id", the key getObjectId reads back.
     */
    public NotPersistableException(String objectId) {
        tokens = new Attributes();
        tokens.set("object.id", objectId);
    }

    public NotPersistableException(String objectId, Throwable cause) {
        super(cause);
        tokens = new Attributes();
        tokens.set("object.id", objectId);
    }

    @Deprecated
    public Attributes getTokens() {
        return tokens;
    }

    /**
     * Returns the "object.id" entry of whatever Attributes the deprecated constructors supplied.
     */
    public String getObjectId() {
        return tokens.get("object.id");
    }
}
