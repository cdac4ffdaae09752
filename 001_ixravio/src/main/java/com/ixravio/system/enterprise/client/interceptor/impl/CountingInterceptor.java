/*
 * Counts client calls by wrapping fundamental, service and script delegates in pass-through
 * wrappers whose begin increments a counter for the call name and then forwards to the next
 * delegate, while every other method only forwards. The attach methods create these wrappers, and
 * each wrapper calls back into the enclosing interceptor's count, which filters the name through
 * the optional include and exclude patterns read from the policy at construction. Counters are
 * kept in one static map shared by every instance of this class, keyed only by call name, so two
 * interceptors with different names count the same call name into the same counter. All lookups
 * and creations in that map happen while holding the map's lock.
 */
package com.ixravio.system.enterprise.client.interceptor.impl;

import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.client.ScriptCall;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ScriptException;
import com.ixravio.system.enterprise.client.ScriptStatus;
import com.ixravio.system.enterprise.client.ServiceCall;
import com.ixravio.system.enterprise.client.ServiceDelegate;
import com.ixravio.system.enterprise.client.interceptor.Interceptor;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.instrument.counting.AlreadyExistsException;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.counting.CounterManager;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ArrayMap;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * "Interceptor" that counts calls.
 */
public class CountingInterceptor implements Interceptor {

    /**
     * Fundamental pass-through delegate.
     */
    private class Fundamental implements FundamentalDelegate {

        /**
         * Next delegate in chain.
         */
        private final FundamentalDelegate next;

        /**
         * Constructor.
         * 
         * @param next Next delegate in chain.
         */
        public Fundamental(FundamentalDelegate next) {
            this.next = next;
        }

        /**
         * @see com.ixravio.system.enterprise.client.FundamentalDelegate#begin(com.ixravio.system.enterprise.client.FundamentalCall)
         */
        public void begin(FundamentalCall call) {
            // Counting comes before forwarding, so a call is counted even if the next delegate's
            // begin throws; end, error, prepare and translate never count, so each call is counted
            // once whether it ends normally or fails.
            count(call.getName());
            next.begin(call);
        }

        /**
         * @see com.ixravio.system.enterprise.client.FundamentalDelegate#end()
         */
        public void end() {
            // Pure forwarding; only begin adds behaviour in this wrapper.
            next.end();
        }

        /**
         * @see com.ixravio.system.enterprise.client.FundamentalDelegate#error(java.lang.Exception)
         */
        public void error(Exception e) {
            next.error(e);
        }

        /**
         * @see com.ixravio.system.enterprise.client.FundamentalDelegate#prepare(com.ixravio.system.enterprise.data.Instance)
         */
        public void prepare(Instance req) {
            next.prepare(req);
        }

        /**
         * @see com.ixravio.system.enterprise.client.FundamentalDelegate#translate(com.ixravio.system.enterprise.data.Instance)
         */
        public Object translate(Instance rep) {
            return next.translate(rep);
        }
    }

    /**
     * Service pass-through delegate.
     */
    private class Service implements ServiceDelegate {

        /**
         * Next delegate in chain.
         */
        private final ServiceDelegate next;

        /**
         * Constructor.
         * 
         * @param next Next delegate in chain.
         */
        public Service(ServiceDelegate next) {
            this.next = next;
        }

        /**
         * @see com.ixravio.system.enterprise.client.ServiceDelegate#begin(com.ixravio.system.enterprise.client.ServiceCall)
         */
        public void begin(ServiceCall call) {
            // Same order as the fundamental wrapper: count the call name first, then hand the call
            // to the next service delegate.
            count(call.getName());
            next.begin(call);
        }

        /**
         * @see com.ixravio.system.enterprise.client.ServiceDelegate#end()
         */
        public void end() {
            next.end();
        }

        /**
         * @see com.ixravio.system.enterprise.client.ServiceDelegate#error(java.lang.Exception)
         */
        public void error(Exception e) {
            next.error(e);
        }

        /**
         * @see com.ixravio.system.enterprise.client.ServiceDelegate#prepare(com.ixravio.system.enterprise.data.Instance)
         */
        public void prepare(Instance req) {
            next.prepare(req);
        }

        /**
         * @see com.ixravio.system.enterprise.client.ServiceDelegate#translate(com.ixravio.system.enterprise.data.Instance)
         */
        public Object translate(Instance rep) {
            return next.translate(rep);
        }
    }

    /**
     * Script pass-through delegate.
     */
    private class Script implements ScriptDelegate {

        /**
         * Next delegate in chain.
         */
        private final ScriptDelegate next;

        /**
         * Constructor.
         * 
         * @param next Next delegate in chain.
         */
        public Script(ScriptDelegate next) {
            this.next = next;
        }

        /**
         * @see com.ixravio.system.enterprise.client.ScriptDelegate#begin(com.ixravio.system.enterprise.client.ScriptCall)
         */
        public void begin(ScriptCall call) {
            // Same order again for scripts: count first, then forward the call unchanged.
            count(call.getName());
            next.begin(call);
        }

        /**
         * @see com.ixravio.system.enterprise.client.ScriptDelegate#end()
         */
        public void end() {
            next.end();
        }

        /**
         * @see com.ixravio.system.enterprise.client.ScriptDelegate#error(java.lang.Exception)
         */
        public void error(Exception e) {
            next.error(e);
        }

        /**
         * @see com.ixravio.system.enterprise.client.ScriptDelegate#prepare(com.ixravio.system.enterprise.data.Instance)
         */
        public void prepare(Instance req) {
            next.prepare(req);
        }

        /**
         * @see com.ixravio.system.enterprise.client.ScriptDelegate#translate(com.ixravio.system.enterprise.client.ScriptStatus,
         *      com.ixravio.system.enterprise.client.ScriptException, com.ixravio.system.enterprise.data.Instance)
         */
        public Object translate(ScriptStatus status, ScriptException warnings, Instance rep) {
            // Status, warnings and reply are passed through untouched; this wrapper never inspects
            // script results.
            return next.translate(status, warnings, rep);
        }
    }

    /**
     * All counters, indexed by counter key.
     */
    private static final Map counters = new ArrayMap(16);

    /**
     * Interceptor name.
     */
    private final String name;

    /**
     * Call name inclusion policy.
     */
    private final Pattern include;

    /**
     * Call name exclusion policy.
     */
    private final Pattern exclude;

    /**
     * Constructor.
     * 
     * @param name Interceptor name.
     * @param policy Call name policy.
     */
    public CountingInterceptor(String name, Map policy) {
        this.name = name;
        // The policy map must not be null, since get is called on it directly (the factory
        // substitutes an empty map for null). A value under "Include" or "Exclude" that is not a
        // String fails the cast, and an invalid regular expression fails in Pattern.compile, so
        // either aborts construction.
        String string = (String) policy.get("Include");
        include = string == null ? null : Pattern.compile(string);
        string = (String) policy.get("Exclude");
        // A missing key leaves its pattern null, which enabled treats as no restriction; an empty
        // policy therefore counts every call.
        exclude = string == null ? null : Pattern.compile(string);
    }

    /**
     * @see com.ixravio.system.enterprise.client.interceptor.Interceptor#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * @see com.ixravio.system.enterprise.client.interceptor.Interceptor#attach(com.ixravio.system.enterprise.client.FundamentalDelegate)
     */
    public FundamentalDelegate attach(FundamentalDelegate delegate) {
        // Each attach returns a new wrapper holding only the next delegate; policy and counters
        // stay with the enclosing interceptor and are shared by all its wrappers.
        return new Fundamental(delegate);
    }

    /**
     * @see com.ixravio.system.enterprise.client.interceptor.Interceptor#attach(com.ixravio.system.enterprise.client.ServiceDelegate)
     */
    public ServiceDelegate attach(ServiceDelegate delegate) {
        return new Service(delegate);
    }

    /**
     * @see com.ixravio.system.enterprise.client.interceptor.Interceptor#attach(com.ixravio.system.enterprise.client.ScriptDelegate)
     */
    public ScriptDelegate attach(ScriptDelegate delegate) {
        return new Script(delegate);
    }

    /**
     * Check call name against policy to determine whether or not the call should be counted.
     * 
     * @param name Call name.
     * @return True if the call should be counted.
     */
    private boolean enabled(String name) {
        // Both patterns must match the whole name, because matches is used rather than find, and
        // exclusion wins over inclusion. Example: include "svc.*" and exclude ".*Test" count
        // "svcLookup", skip "svcTest" (both match, so excluded) and skip "other" (include fails).
        return (include == null || include.matcher(name).matches())
               && (exclude == null || !exclude.matcher(name).matches());
    }

    /**
     * Count call against matching {@link Counter} object.
     * 
     * @param name Call name.
     */
    void count(String name) {
        if (enabled(name)) {
            // Builds the counter key from the call name, e.g. "getUser" becomes
            // "CountingInterceptor/getUser/calls"; the 64 is only an initial buffer size.
            StringBuffer buf = new StringBuffer(64);
            buf.append("CountingInterceptor/");
            buf.append(name);
            buf.append("/calls");
            String key = buf.toString();
            Counter counter;
            // Lookup and creation happen in one synchronized block, so for a given key only one
            // thread in this class asks the manager for a new counter and stores it in the map.
            synchronized (counters) {
                counter = (Counter) counters.get(key);
                if (counter == null) {
                    try {
                        // If the manager already has a counter under this key, it throws
                        // AlreadyExistsException. The call name is then reported and this call
                        // goes uncounted. Because nothing is stored in the map, every later call
                        // with that name tries again and reports again.
                        counter = CounterManager.getManager().newCounter(key);
                    } catch (AlreadyExistsException e) {
                        ErrorReporter errorReporter = ErrorReporterManager.getManager().getErrorReporter(CountingInterceptor.class);
                        errorReporter.report(new StringBuffer().append(CountingInterceptor.class.getName()).append(".error_already_exists").toString(), name);
                        return;
                    }
                    counters.put(key, counter);
                }
            }
            // The increment happens after the lock is released, so the map lock covers only lookup
            // and creation, not the counting itself.
            counter.increment();
        }
    }
}
