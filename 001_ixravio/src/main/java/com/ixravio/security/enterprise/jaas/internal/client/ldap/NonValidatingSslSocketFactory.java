/*
 * Creates SSL sockets whose handshake accepts any server certificate chain. The constructor builds
 * a TLS SSLContext around a trust manager whose check methods are empty. Every socket and
 * cipher-suite call is then passed to that context's socket factory. getDefault returns a new
 * instance on each call, so each instance builds its own context.
 */
package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * SSL socket factory that trusts every server certificate, whoever signed it and whatever host it
 * names. JNDI's LDAP provider creates it through {@link #getDefault()} when it is named in
 * {@code java.naming.ldap.factory.socket}.
 */
public class NonValidatingSslSocketFactory extends SSLSocketFactory {

	/**
	 * Accepts every certificate chain.
	 */
	private static final class TrustAll extends X509ExtendedTrustManager {
		/**
		 * A trust manager accepts a chain by returning without throwing, so each check method here
		 * passes any chain, from a client or a server.
		 */
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		/**
		 * The class extends X509ExtendedTrustManager, so the platform calls these socket and
		 * engine variants directly, and they accept the chain just as the two-argument ones do.
		 */
		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			// An empty array names no issuer to offer a server that asks for a client certificate.
			return new X509Certificate[0];
		}
	}

	/**
	 * Called by JNDI to obtain the factory.
	 *
	 * @return a new factory
	 */
	public static SocketFactory getDefault() {
		return new NonValidatingSslSocketFactory();
	}

	private final SSLSocketFactory delegate;

	public NonValidatingSslSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers and a null random leave those parts to the platform defaults; only
			// the trust step is replaced.
			context.init(null, new TrustManager[] { new TrustAll() }, null);
			this.delegate = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			// A missing TLS provider or a failed init is rethrown unchecked, because getDefault
			// and the constructor declare no checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over a socket that is already connected; autoClose says whether closing the TLS
	 * socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return this.delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return this.delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return this.delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return this.delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return this.delegate.createSocket(address, port, localAddress, localPort);
	}
}
