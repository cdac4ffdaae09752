/*
 * Runs one request/reply exchange for an interface under the connection's JAAS Subject, driving
 * abstract hooks that subclasses fill in. The order is begin, then prepare, then translate on
 * success or error on a failed send or non-zero reply code, and end in every case. The request,
 * plus an optional metadata struct, is encoded with the domain zone's coder and sent with a
 * security token taken from the subject. The reply code decides whether the data is translated or
 * an SrvException is raised. Any Exception thrown inside leaves invoke wrapped as a
 * GeneralDomainCallException.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.MessagingException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.srv.Srv2Coder;
import com.ixravio.system.enterprise.messaging.srv.SrvConnector;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;
import com.ixravio.system.enterprise.messaging.srv.SrvReplyCodes;
import com.ixravio.system.enterprise.security.messaging.InvalidCredentialsException;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectDeflator;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;

abstract class SrvCall<T>
{
    /**
     * Shared empty struct used when a reply carries no data, so translate never receives a null
     * data instance.
     */
    static final StructDeclaration EMPTY_STRUCT = DeclarationFactory.getFactory().createStruct();

    final ConnectionImpl connection;

    final Interface iface;

    /**
     * May be null, in which case no request metadata instance is created and prepare receives
     * null.
     */
    final StructDeclaration metaStructure;

    SrvCall(ConnectionImpl connection, Interface iface, StructDeclaration metaStructure)
    {
        this.connection = connection;
        this.iface = iface;
        this.metaStructure = metaStructure;
    }

    protected final T invoke()
    {
        return Subject.doAs(connection.getSubject(), new PrivilegedAction<T>() {

            public T run()
            {
                // Set only for recognised failures; otherwise the catch below derives it from the
                // exception's class name.
                String errorMessage = null; // assume all is ok
                try {

                    begin();

                    Instance request = iface.getRequest().createInstance();
                    final Instance requestMeta = (metaStructure != null) ? metaStructure.createInstance() : null;

                    prepare(request, requestMeta);

                    final ClientConnector connector = ClientConnector.getInstance();
                    final SrvConnector srvConnector = new SrvConnector(connector, new Srv2Coder(connection.domainZone));
                    final Endpoint destination = new Endpoint(iface, connection.domain);

                    final SrvSubjectDeflator deflator = SrvSubjectDeflator.getInstance();

                    final SrvMessage response;
                    try {
                        // The token is drawn from the connection's subject for this interface's
                        // service and the domain's canonical name.
                        final SecurityToken token = deflator.extractSrvToken(connection.subject, iface.getService(), connection.domain.getCanonicalName());
                        final SrvMessage message = new SrvMessage(request, requestMeta, token, iface.getId());
                        response = srvConnector.invoke(message, destination, iface.getReply());
                    } catch (MessagingException e) {
                        SrvCall.this.error(e);
                        errorMessage = "communication error";
                        throw e;
                    } catch (InvalidCredentialsException e) {
                        SrvCall.this.error(e);
                        errorMessage = "invalid credentials";
                        throw e;
                    }

                    // A null response skips translate and error and returns null, though end still
                    // runs.
                    if (response == null) {
                        return null;
                    }

                    // Reply code 0 yields null here; any other code is reported to error, and its
                    // text becomes the wrapped message.
                    final SrvException exception = SrvException.toException(response, iface, connection);
                    if (exception != null) {
                        SrvCall.this.error(exception);
                        errorMessage = SrvReplyCodes.toString(exception.getReplyCode());
                        throw exception;
                    }

                    Instance data = response.getData();
                    if (data == null) {
                        data = EMPTY_STRUCT.createInstance();
                    }
                    // Exceptions thrown by translate skip the error hook and are only wrapped by
                    // the catch below.
                    return translate(data, response.getMetaData());

                } catch (Exception e) {
                    if (errorMessage == null) {
                        // E.g. java.lang.IllegalStateException becomes IllegalStateException;
                        // SrvException and the rethrown send failures skip this step and are
                        // wrapped with the message already set.
                        errorMessage = e.getClass().getName();

                        int dPos = errorMessage.lastIndexOf('.');
                        if (dPos >= 0)
                            errorMessage = errorMessage.substring(dPos + 1);
                    }

                    throw new GeneralDomainCallException(iface.getName(), connection, errorMessage, e);
                } finally {

                    // Runs after success, after any exception, and after a null response.
                    SrvCall.this.end();
                }
            }
        });
    }

    protected abstract void begin();

    protected abstract void prepare(Instance request, Instance requestMetaData);

    protected abstract T translate(Instance reply, Instance replyMetaData);

    protected abstract void error(Exception e);

    protected abstract void end();
}
