package com.ixravio.system.enterprise.client.interceptor;

import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ServiceDelegate;

/**
 * Used to attach an interceptor to its delegate chain.
 * @see InterceptorFactory#createInterceptor(String,java.util.Map)
 */
public interface Interceptor {
    /**
     * Gets the interceptor name.
     * @return the interceptor name.
     */
    String getName();
    
    /**
     * Attaches the interceptor to the delegate chain.
     * @param delegate - the delegate chain to attach to
     * @return the new delegate chain with which to replace
     * the initial chain in domain use.
     */
    FundamentalDelegate attach(FundamentalDelegate delegate);
    
    /**
     * Attaches the interceptor to the delegate chain.
     * @param delegate - the delegate chain to attach to
     * @return the new delegate chain with which to replace
     * the initial chain in domain use.
     */
    ServiceDelegate attach(ServiceDelegate delegate);
    
    /**
     * Attaches the interceptor to the delegate chain.
     * @param delegate - the delegate chain to attach to
     * @return the new delegate chain with which to replace
     * the initial chain in domain use.
     */
    ScriptDelegate attach(ScriptDelegate delegate);
}
