/*
 * Runs a named script through the inherited invoke() flow and turns its reply into a value of type
 * T through a ScriptDelegate. Each lifecycle hook (begin, prepare, translate, error, end) is
 * forwarded to the interceptor-wrapped delegate, while getDelegate hands back the unwrapped one.
 * translate first reads the single-letter status in the reply's status_data struct. It throws on
 * failure and collects warnings from the sub-event list before handing the reply to the delegate.
 * call() brackets the whole run with two diagnostic context entries and a total-time measurement.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.ScriptCall;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ScriptException;
import com.ixravio.system.enterprise.client.ScriptStatus;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.measurement.Measurement;

import java.util.Iterator;

final class ScriptCallImpl<T>
    extends CrmCall<T>
    implements ScriptCall<T>
{
    /**
     * Unwrapped delegate as the caller gave it; returned by getDelegate but never invoked directly
     * here.
     */
    private final ScriptDelegate<T> delegate;

    /**
     * Delegate chain returned by the connection's interceptors from attach; every hook below goes
     * through it so interceptors see each step.
     */
    private final ScriptDelegate<T> delegates;

    /**
     * Captured once so each measurement and diagnostic context is tagged with the caller's
     * delegate class rather than an interceptor wrapper's.
     */
    private final String delegateClassName;

    ScriptCallImpl(Interface iface, ScriptDelegate<T> delegate, ConnectionImpl connection)
    {
        super(connection, iface);
        assert delegate != null;

        this.delegate = delegate;

        delegateClassName = delegate.getClass().getName();

        delegates = connection.getInterceptors().attach(this.delegate);
    }

    public String getName()
    {
        return iface.getName();
    }

    public ScriptDelegate<T> getDelegate()
    {
        return delegate;
    }

    public Connection getConnection()
    {
        return connection;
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
        // Stays null unless the status is WARNING and at least one sub-event yields a message; the
        // delegate receives it together with the status.
        ScriptException warnings = null;

        ScriptStatus status;
        try {
            status = getStatus(reply);
            if (status == ScriptStatus.FAILURE) {
                ScriptException e = getStatusChain(reply);
                // A FAILURE reply whose sub-events give no message (null chain) still fails, with
                // a generic message naming the script and domain.
                throw e == null
                      ? new GeneralScriptException("Script failure: name = " + iface.getName() + ", domain = " + connection.getCanonicalDomainName())
                      : e;
            }

            if (status == ScriptStatus.WARNING)
                warnings = getStatusChain(reply);
        } catch (ScriptException e) {
            delegates.error(e);
            throw e;
        }

        // The timer starts only after the status checks pass, so it measures just the delegate's
        // translation.
        Measurement translateTime = InstrumentUtils.startScriptCallTranslate(delegateClassName);
        try {
            return delegates.translate(status, warnings, reply);
        } finally {
            translateTime.stop();
        }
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

    public T call()
    {
        DiagnosticContextManager dcm = DiagnosticContextManager.getManager();

        // Fresh keys per call make each remove in the finally block take out exactly the entries
        // this call put, whatever other entries exist.
        Object domainKey = new Object();
        Object callKey = new Object();

        dcm.put(domainKey, InstrumentUtils.newDomainDC(connection));
        dcm.put(callKey, InstrumentUtils.newScriptCallDC(iface.getName(), delegateClassName));

        Measurement totalTime = InstrumentUtils.startCallTotal(delegateClassName);
        try {
            return invoke();
        } finally {
            // Entries are removed in reverse order of insertion, and also when invoke throws.
            totalTime.stop();

            dcm.remove(callKey);
            dcm.remove(domainKey);
        }
    }

    /**
     * Maps the first character of status_data.status, ignoring case, to a ScriptStatus; e.g.
     * "Warn" gives 'W' and so WARNING. Any failure while reading the field is wrapped as
     * InvalidStatusBlockException.
     */
    private ScriptStatus getStatus(Instance rep)
    {
        char statusCode;
        try {
            String status = rep.getStruct("status_data").getString("status");

            // An empty status becomes ' ', which matches no case and so ends in
            // InvalidStatusException.
            statusCode = (status.length() == 0) ? ' ' : status.charAt(0);
        } catch (Exception e) {
            throw new InvalidStatusBlockException("Malformed status block encountered: script = " + iface.getName() + ", domain = " + connection.getCanonicalDomainName(), e);
        }

        switch (statusCode) {
        case 's':
        case 'S':
            return ScriptStatus.SUCCESS;
        case 'w':
        case 'W':
            return ScriptStatus.WARNING;
        case 'z':
        case 'Z':
            return ScriptStatus.NO_DATA;
        case 'p':
        case 'P':
            return ScriptStatus.PARTIAL_SUCCESS;
        case 'f':
        case 'F':
            return ScriptStatus.FAILURE;
        // This throw sits outside the try above, so an unknown letter stays an
        // InvalidStatusException and is not rewrapped.
        default:
            throw new InvalidStatusException("Unexpected status encountered: status = " + statusCode + " script = " + iface.getName() + ", domain = " + connection.getCanonicalDomainName());
        }
    }

    /**
     * Builds one exception per sub-event with a non-empty targetobjectname, passing the previous
     * one to each constructor, so the last qualifying event ends up outermost; returns null when
     * none qualify.
     */
    private ScriptException getStatusChain(Instance rep)
    {
        try {
            ScriptException chain = null;

            Sequence events = rep.getStruct("status_data").getList("subeventstatus");
            Iterator<Instance> it = events.iterator();
            while (it.hasNext()) {
                Instance event = it.next();

                String string = event.getString("targetobjectname");
                if (string.length() == 0)
                    continue;

                // The message has the form "name: value", plus ", operation: status" when
                // operationname is non-empty; e.g. "acct: 7, update: denied".
                StringBuffer message = new StringBuffer(512);
                message.append(string);
                message.append(": ");
                message.append(event.getString("targetobjectvalue"));

                string = event.getString("operationname");
                if (string.length() > 0) {
                    message.append(", ");
                    message.append(string);
                    message.append(": ");
                    message.append(event.getString("operationstatus"));
                }

                chain = new GeneralScriptException(message.toString(), chain);
            }

            return chain;
        } catch (Exception e) {
            throw new InvalidStatusBlockException("Malformed status block encountered: script = " + iface.getName() + ", domain = " + connection.getCanonicalDomainName(), e);
        }
    }
}
