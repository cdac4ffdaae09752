/*
 * Runs one server call through a FundamentalDelegate and records diagnostics and timings around
 * it. The constructor wraps the delegate once with the connection's interceptors. Each lifecycle
 * hook overridden here (begin, prepare, translate, end, error) is forwarded to that wrapped form,
 * while getDelegate returns the unwrapped one. call() surrounds the inherited invoke() with a
 * domain diagnostic context, a call diagnostic context and a total-time measurement. prepare and
 * translate each add their own measurement, named after the delegate's class.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.measurement.Measurement;

/**
 * <p>
 * <b>Immutable implementation of {@link FundamentalCall}.</b>
 * 
 * <p>
 * The FundamentalCallImpl type is the concrete realization of the
 * {@link FundamentalCall} interface type.
 */
final class FundamentalCallImpl<T> extends SrvCall<T> implements FundamentalCall<T> {

    private final String resource;
    private final FundamentalDelegate<T> delegate;
    /**
     * Interceptor-wrapped delegate that receives every hook call; it is kept apart from delegate
     * so that getDelegate returns exactly the object passed to the constructor.
     */
    private final FundamentalDelegate<T> delegates;
    private final String mask;
    private final String name;

    private final String delegateClassName;

    FundamentalCallImpl(Interface i, String resource, FundamentalDelegate<T> delegate, ConnectionImpl connection,
            String defaultBinding, String mask) {
        super(connection, i, null);
        assert resource != null;
        assert delegate != null;
        assert connection != null;
        assert defaultBinding != null;
        this.resource = resource;
        this.delegate = delegate;
        this.delegates = connection.getInterceptors().attach(delegate);
        this.name = defaultBinding;
        // A null mask is stored as "%"; in this class the mask appears only in the call's
        // diagnostic context string.
        this.mask = mask == null ? "%" : mask;
        this.delegateClassName = delegate.getClass().getName();
    }

    public String getName() {
        return this.name;
    }

    public String getResource() {
        return this.resource;
    }

    public FundamentalDelegate<T> getDelegate() {
        return this.delegate;
    }

    public Connection getConnection() {
        return this.connection;
    }

    public T call() {
        DiagnosticContextManager dcm = DiagnosticContextManager.getManager();
        // Fresh keys for each call, so the finally block removes exactly the two entries this call
        // added.
        Object domainKey = new Object();
        Object callKey = new Object();
        dcm.put(domainKey, InstrumentUtils.newDomainDC(this.connection));
        dcm.put(callKey,
                InstrumentUtils.newFundamentalCallDC(this.iface.getName(), this.resource, this.mask, this.delegateClassName));

        Measurement totalTime = InstrumentUtils.startCallTotal(this.delegateClassName);
        try {
            return invoke();
        } finally {
            totalTime.stop();
            dcm.remove(callKey);
            dcm.remove(domainKey);
        }
    }

    @Override
    protected void begin() {
        this.delegates.begin(this);
    }

    @Override
    protected void prepare(Instance request, Instance requestMeta) {
        Measurement prepare = InstrumentUtils.startCallPrepare(this.delegateClassName);
        try {
            // requestMeta is not forwarded, so the delegate sees only the request.
            this.delegates.prepare(request);
        } finally {
            prepare.stop();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T translate(Instance reply, Instance replyMeta) {
        T rv = null;

        Measurement translate = InstrumentUtils.startCallTranslate(this.delegateClassName);
        try {
            // If the wrapped translate throws, the timer still stops in finally and the exception
            // propagates; replyMeta is not passed on.
            rv = this.delegates.translate(reply);
        } finally {
            translate.stop();
        }
        return rv;
    }

    @Override
    protected void end() {
        this.delegates.end();
    }

    @Override
    protected void error(Exception e) {
        this.delegates.error(e);
    }

}
