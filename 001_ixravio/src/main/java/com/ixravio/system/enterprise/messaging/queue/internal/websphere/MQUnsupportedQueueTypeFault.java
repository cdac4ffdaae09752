/*
 * Exception for an unsupported pairing of queue role and exchange pattern. It stores both values
 * and builds its message from them on each getMessage call, since the constructor passes no
 * message to the superclass.
 */
package com.ixravio.system.enterprise.messaging.queue.internal.websphere;

import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.queue.QueueRole;
import com.ixravio.system.enterprise.messaging.queue.UnsupportedQueueTypeFault;

class MQUnsupportedQueueTypeFault
        extends UnsupportedQueueTypeFault
{
    private static final long serialVersionUID = 1L;
    private final ExchangePattern pattern;
    private final QueueRole role;

    MQUnsupportedQueueTypeFault(final QueueRole role, final ExchangePattern pattern)
    {
        this.pattern = pattern;
        this.role = role;
    }

    @Override
    public String getMessage()
    {
        return "exchangePattern=" + pattern + "; role=" + role;
    }
}
