package com.ixravio.system.enterprise.client.interceptor;

import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ServiceDelegate;

import java.util.List;

/**
 * Interceptor chain.
 */
public class InterceptorChain {

    /**
     * A single shared empty array, used both as the empty chain and as the type template for
     * toArray.
     */
    private static final Interceptor[] ZERO_INTERCEPTORS = new Interceptor[0];
    
    private final Interceptor[] interceptors;
    
    /**
     * Constructs.
     * @param interceptors - the interceptors
     */
    public InterceptorChain(List interceptors) {
        // Null and empty lists both give the shared empty array. Every element must be an
        // Interceptor, or toArray throws ArrayStoreException.
        this.interceptors = (interceptors == null || interceptors.size() == 0) ?
            ZERO_INTERCEPTORS :
            (Interceptor[]) interceptors.toArray(ZERO_INTERCEPTORS);
    }
    
    private InterceptorChain(InterceptorChain first, InterceptorChain second) {
        // The interceptors of first come before those of second, so the ones from first are
        // attached first.
        int len = first.interceptors.length + second.interceptors.length;
        if (len > 0) {
            interceptors = new Interceptor[ len ];
            System.arraycopy(first.interceptors, 0, interceptors, 0,
                    first.interceptors.length);
            System.arraycopy(second.interceptors, 0, interceptors,
                    first.interceptors.length, second.interceptors.length);
        } else
            interceptors = ZERO_INTERCEPTORS;
    }
    
    /**
     * Attaches this interceptor chain to a delegate chain.
     * @param delegate - the delegate to attach to
     * @return the delegate to replace the initial delegate on return
     */
    public FundamentalDelegate attach(FundamentalDelegate delegate) {
        // Each interceptor wraps the result of the previous one, so the last interceptor in the
        // array ends up outermost.
        for (int i = 0, length = interceptors.length;
             i < length;
             i++)
            delegate = interceptors[ i ].attach(delegate);
        return delegate;
    }
    
    /**
     * Attaches this interceptor chain to a delegate chain.
     * @param delegate - the delegate to attach to
     * @return the delegate to replace the initial delegate on return
     */
    public ServiceDelegate attach(ServiceDelegate delegate) {
        for (int i = 0, length = interceptors.length;
             i < length;
             i++)
            delegate = interceptors[ i ].attach(delegate);
        return delegate;
    }

    /**
     * Attaches this interceptor chain to a delegate chain.
     * @param delegate - the delegate to attach to
     * @return the delegate to replace the initial delegate on return
     */
    public ScriptDelegate attach(ScriptDelegate delegate) {
        for (int i = 0, length = interceptors.length;
             i < length;
             i++)
            delegate = interceptors[ i ].attach(delegate);
        return delegate;
    }
    
    /**
     * Appends a chain to the current chain.
     * @param chain - the chain to append
     * @return a newly generate chain representing the appended result. If argument
     * chain is empty, then this chain is returned.
     */
    public InterceptorChain append(InterceptorChain chain) {
        // An empty argument returns this same instance. Appending to an empty chain still
        // allocates a new one.
        return (chain.interceptors.length == 0) ? this: new InterceptorChain(this, chain);
    }
    
    /**
     * Generates string representation.
     * @return simple (un-normative) string representation
     */
    public String toString() {
        StringBuffer result = new StringBuffer("InterceptorChain[interceptors=[");
        
        for (int i = 0; i < interceptors.length; i ++) {
            final Interceptor it = interceptors[ i ];
            // Null elements can come in through the public constructor, so they are printed rather
            // than dereferenced.
            if (it == null) {
                result.append("null");
            } else {
                result.append(it.getName());
            }
            if (i + 1 < interceptors.length) result.append(",");
        }
        result.append("]]");
        return result.toString();
    }
}
