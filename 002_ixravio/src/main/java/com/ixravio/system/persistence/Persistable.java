package com.ixravio.system.persistence;

import java.io.Serializable;

/**
 * An object that can be persisted and later woken up again.
 * <p/>
 * Note that persistable objects should be deeply persistable, i.e. any child objects should themselves
 * be persistable if possible.
 */
public interface Persistable extends Serializable {

    /**
     * Wake up object after persistence.
     *
     * @return wake up object
     */
    Object activate();

}
