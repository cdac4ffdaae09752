/*
 * Holds message keys for the pool utilities, each built from one shared package prefix; the
 * private constructor keeps the class from being instantiated.
 */
package com.ixravio.system.enterprise.messaging.internal.util;

class Messages
{

    private static final String KEY_PREFIX = "com.ixravio.system.enterprise.messaging.internal.util";

    static final String MSGKEY_POOL_EVICTOR_JOIN_TIMEOUT = KEY_PREFIX + ".pool.evictor.join.timeout";

    static final String MSGKEY_POOL_EVICTOR_THREAD_EXCEPTION = KEY_PREFIX + ".pool.evictor.exception";

    static final String MSGKEY_POOL_DESTRUCTION_EXCEPTION = KEY_PREFIX + ".pool.destruction.exception";


    private Messages()
    {}

}
