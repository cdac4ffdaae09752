/*
 * Runs a service call through the inherited invoke() flow, forwarding each lifecycle hook to the
 * interceptor-wrapped ServiceDelegate. It returns whatever the delegate's translate produces, with
 * no status parsing of the reply. call() registers domain and call diagnostic contexts, the latter
 * including the mask, and times the whole run.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.ServiceCall;
import com.ixravio.system.enterprise.client.ServiceDelegate;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.measurement.Measurement;

final class ServiceCallImpl<T>
    extends CrmCall<T>
    implements ServiceCall<T>
{
    private final ServiceDelegate<T> delegate;

    /**
     * Chain returned by the connection's interceptors from attach; all hooks go through it, while
     * getDelegate returns the unwrapped delegate.
     */
    private final ServiceDelegate<T> delegates;

    /**
     * Never null: a null mask given to the constructor is stored as "%", though the superclass
     * constructor receives the mask exactly as given.
     */
    private final String mask;

    /**
     * Caller-supplied name returned by getName; the diagnostic context uses the interface name
     * instead.
     */
    private final String name;

    private final String delegateClassName;

    ServiceCallImpl(Interface iface, ServiceDelegate<T> delegate, ConnectionImpl connection, String name, String mask)
    {
        super(connection, iface, mask);

        assert delegate != null;
        assert connection != null;
        assert name != null;

        this.delegate = delegate;

        delegateClassName = delegate.getClass().getName();

        delegates = connection.getInterceptors().attach(this.delegate);

        this.name = name;
        this.mask = mask == null ? "%" : mask;
    }

    public String getName()
    {
        return name;
    }

    public ServiceDelegate<T> getDelegate()
    {
        return delegate;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public T call()
    {
        DiagnosticContextManager dcm = DiagnosticContextManager.getManager();

        // New keys per call, so the removals in the finally block drop only this call's entries.
        Object domainKey = new Object();
        Object callKey = new Object();

        dcm.put(domainKey, InstrumentUtils.newDomainDC(connection));
        dcm.put(callKey, InstrumentUtils.newServiceCallDC(iface.getName(), mask, delegateClassName));

        Measurement totalTime = InstrumentUtils.startCallTotal(delegateClassName);
        try {
            return invoke();
        } finally {
            totalTime.stop();

            dcm.remove(callKey);
            dcm.remove(domainKey);
        }
    }

    @Override
    protected void begin()
    {
        delegates.begin(this);
    }

    @Override
    protected void prepare(Instance request)
    {
        Measurement prepareTime = InstrumentUtils.startCallPrepare(delegateClassName);
        try {
            delegates.prepare(request);
        } finally {
            prepareTime.stop();
        }
    }

    @Override
    protected T translate(Instance reply, Instance replyMeta)
    {
        T rv = null;

        // The reply metadata is ignored here; like the prepare timer, this one wraps only the
        // delegate call and stops even when it throws.
        Measurement translateTime = InstrumentUtils.startCallTranslate(delegateClassName);
        try {
            rv = delegates.translate(reply);
        } finally {
            translateTime.stop();
        }

        return rv;
    }

    @Override
    protected void error(Exception e)
    {
        delegates.error(e);
    }

    @Override
    protected void end()
    {
        delegates.end();
    }
}
