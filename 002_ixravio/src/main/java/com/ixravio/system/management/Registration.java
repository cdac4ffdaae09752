package com.ixravio.system.management;

import javax.management.ObjectName;

/**
 * Managed bean registration.
 * <p/>
 * Call {@link #unregister()} when you are done with the bean.
 * There are no guarantees regarding the behavior if {@link #unregister()}
 * is called more than once.
 */
public abstract class Registration {

    /**
     * Behaviour on a second call is implementation specific.
     */
    public abstract void unregister();

    public abstract ObjectName getObjectName();

}
