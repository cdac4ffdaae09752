/*
 * Sends a security server call to its endpoint as one request message and decodes the reply.
 * invoke builds a per-call Connection for the call's endpoint, runs invokeDirect and always closes
 * it afterwards. The first exchange goes through the shared ClientConnector. If that reply came
 * over a BusConnection, the connection is kept so that follow-up calls made by decodeReply reuse
 * it through transceive. Transport failures become SecurityTransportException and I/O failures
 * become SecurityProtocolException.
 */
package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.security.enterprise.jaas.service.AuthenticationException;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.cmb.BusConnection;
import com.ixravio.system.util.io.IOAssistant;
import com.ixravio.system.util.nio.ByteBufferInputStream;
import com.ixravio.system.util.nio.ByteBufferOutputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Supports the means for making individual security messages. Each method invocation represents a full, round-trip
 * message.
 */
public final class SecurityServerConnector {
	
	private static class CallMessage extends Message {
		
		private final SecurityServerCall call;
		private ByteBuffer buffer = null;
		
		CallMessage(SecurityServerCall call) {
			super(call.getMessageType());
			
			this.call = call;
		}
		
		@Override
		public InputStream getPayloadAsStream()
			throws IOException {
			// The payload is encoded only once and cached; synchronizing keeps two first readers
			// from both encoding it, and each caller gets its own read-only view so their read
			// positions stay separate.
			synchronized(this) {
				if(buffer == null) {
					ByteBufferOutputStream os = new NonDirectByteBufferOutputStream();
					writePayload(os);
					buffer = os.toByteBuffer();
				}
				
				return new ByteBufferInputStream(buffer.asReadOnlyBuffer());
			}
		}
		
		@Override
		public void writePayload(OutputStream destination)
			throws IOException {
			call.encodeRequest(destination);
		}
		
	}
	
	private class Connection extends SecurityServerConnection {
		
		private final Endpoint endpoint;
		private BusConnection connection;
		private boolean closed;
		
		protected Connection(Endpoint endpoint) {
			this.endpoint = endpoint;
			
			this.connection = null;
		}
		
		void close() {
			closed = true;
			if(connection != null) {
				connection.close();
			}
		}
		
		@Override
		public Object invoke(SecurityServerCall call)
			throws AuthenticationException {
			if(closed) {
				throw new IllegalStateException("Attempted to use a SecurityServerConnection out of context [" +
					endpoint + "]");
			} else if(!endpoint.equals(call.getEndpoint())) {
				// A call aimed at a different endpoint cannot reuse this connection, so it goes
				// through a new one-shot Connection from the outer connector.
				return SecurityServerConnector.this.invoke(call);
			}
			
			return invokeDirect(call);
		}
		
		@SuppressWarnings("resource")
		Object invokeDirect(SecurityServerCall call)
			throws AuthenticationException {
			Message request = new CallMessage(call);
			final Message reply;
			if(connection != null) {
				try {
					reply = connection.transceive(request);
				}
				catch(TransportException te) {
					throw new SecurityTransportException(te);
				}
			} else {
				ClientConnector connector = ClientConnector.getInstance();
				
				try {
					reply = connector.invoke(request, endpoint, false);
					// Only a BusConnection reply is kept. Otherwise connection stays null, each
					// later call goes back through ClientConnector, and isStateful reports false.
					if(reply.getConnection() instanceof BusConnection) {
						connection = (BusConnection)reply.getConnection();
					}
				}
				catch(TransportException te) {
					throw new SecurityTransportException(te);
				}
			}

			InputStream replyStream = null;
			try {
				replyStream = reply.getPayloadAsStream();

				// The decoder may depend on mark/reset, so a stream without that support is
				// wrapped in a BufferedInputStream first.
				if (!replyStream.markSupported()) {
					replyStream = new BufferedInputStream(replyStream);
				}

				// Passing this lets the decoder make follow-up calls on the same kept connection
				// while this Connection is still open.
				return call.decodeReply(reply.getMessageType(), replyStream, this);
			}
			catch(IOException ioe) {
				throw new SecurityProtocolException(ioe);
			}
			finally {
				IOAssistant.closeQuietly(replyStream);
			}
		}
		
		@Override
		public boolean isStateful() {
			return (connection != null);
		}
	}
	
	private static final SecurityServerConnector instance = new SecurityServerConnector();
	
	/**
	 * @return {@link SecurityServerConnector}  An instance of the server connector
	 */
	public static SecurityServerConnector getInstance() {
		return instance;
	}
	
	private SecurityServerConnector() {
	}
	
	/**
	 * The entry point to executing individual, round-trip message calls
	 * @param call {@link SecurityServerCall} a state ful security server call
	 * 
	 * @return The result of decoding the server reply.
	 * 
	 * @throws AuthenticationException  If there's a problem handling the exchange with the request or if the server
	 *             rejects the request.
	 */
	public Object invoke(SecurityServerCall call)
		throws AuthenticationException {
		Connection conn = new Connection(call.getEndpoint());
		
		try {
			return conn.invokeDirect(call);
		}
		finally {
			// This runs even when invokeDirect throws, so a kept BusConnection is released; after
			// it, invoke on this Connection throws IllegalStateException.
			conn.close();
		}
	}
}
