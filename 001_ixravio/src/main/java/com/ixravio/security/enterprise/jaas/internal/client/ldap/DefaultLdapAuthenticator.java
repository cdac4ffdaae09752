/*
 * Changes an LDAP user's password and fetches a domain secret key by binding to the directory over
 * JNDI with the caller's own credentials. Each public method checks its arguments and wraps the
 * request in a JndiOperation. The outer execute then builds a shared base environment holding the
 * context factory and SSL settings, and tries every server registered for the domain in turn.
 * Retriable failures move on to the next server, and all other failures become a login refusal or
 * a service error. The inner execute runs each attempt under a swapped thread context class
 * loader, and every operation opens and closes its own directory context.
 */
package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.messaging.ldap.LdapServer;
import com.ixravio.system.enterprise.messaging.ldap.LdapServerRegistry;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

@SuppressWarnings("hiding")
public class DefaultLdapAuthenticator extends LdapAuthenticator {

	/**
	 * Shared by the nested operations; every trace is guarded by isEnabled so the configuration
	 * map copies are only built when tracing is on.
	 */
	static final Tracer tracer = TracerManager.getManager().getTracer(DefaultLdapAuthenticator.class);

	@SuppressWarnings("hiding")
	private interface JndiOperation {

		/**
		 * Implementations add their own bind credentials to baseConfig and return a result; any
		 * NamingException is left to the outer execute to classify.
		 */
		Object execute(ServiceDescriptor service, Map<String, String> baseConfig) throws NamingException;

	}

	/**
	 * Binds as bindName with the old password and rewrites that same entry's password attribute.
	 */
	static class ChangePasswordOperation implements JndiOperation {

		private final String bindName;

		private final char[] oldPassword;

		private final char[] newPassword;

		ChangePasswordOperation(String bindName, char[] oldPassword, char[] newPassword) {
			this.bindName = bindName;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		/**
		 * For AD servers each password is wrapped in double quotes and encoded as UTF-16LE, then
		 * sent as a remove-old plus add-new pair in one modifyAttributes call; for example "ab"
		 * becomes the 4 chars "ab" in quotes, i.e. 8 bytes.
		 */
		private ModificationItem[] buildADModifications() {
			byte[] pwdOld;
			byte[] pwdNew;

			try {
				pwdOld = new StringBuffer(oldPassword.length + 2).append('"').append(oldPassword).append('"').toString()
						.getBytes("UTF-16LE");
				pwdNew = new StringBuffer(newPassword.length + 2).append('"').append(newPassword).append('"').toString()
						.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				// UTF-16LE is a charset every Java platform must support, so this branch is not
				// expected to run.
				throw new AssertionError(e);
			}

			ModificationItem[] mods = {
					new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("unicodePwd", pwdOld)),
					new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("unicodePwd", pwdNew)) };
			return mods;
		}

		/**
		 * Servers of any other type get a single replace of userPassword with the new password as
		 * a plain String.
		 */
		private ModificationItem[] buildGenericModifications() {
			return new ModificationItem[] { new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
					new BasicAttribute("userPassword", String.valueOf(newPassword))) };
		}

		@Override
		public Object execute(ServiceDescriptor service, Map<String, String> baseConfig) throws NamingException {
			// Copies baseConfig because the caller passes an unmodifiable view that is reused
			// across server attempts.
			Hashtable<String, Object> env = new Hashtable<String, Object>(baseConfig);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, this.bindName);
			env.put(Context.SECURITY_CREDENTIALS, this.oldPassword);

			ModificationItem[] mods = service.getServerType() == LdapServerProvider.AD ? buildADModifications()
					: buildGenericModifications();

			DirContext ctx = null;
			try {
				ctx = new InitialDirContext(env);
				ctx.modifyAttributes(this.bindName, mods);

				if (tracer.isEnabled()) {
					tracer.trace("LDAP change password succeeded for {0}; Configuration: {1}", this.bindName,
							new HashMap<String, String>(baseConfig).toString());
				}
			} catch (NamingException e) {
				if (tracer.isEnabled()) {
					tracer.trace("LDAP change password failed for {0}; Configuration: {1}", new Object[] { this.bindName,
							new HashMap<String, String>(baseConfig).toString() }, e);
				}
				// Rethrown so the outer execute can decide whether to try the next server.
				throw e;
			} finally {
				// Runs whether or not the bind succeeded; a close failure is returned by
				// closeQuietly and dropped, so it cannot hide the original exception.
				closeQuietly(ctx);
			}
			// Password change has no result; changePassword ignores the return value.
			return null;
		}

	}

	/**
	 * Binds as bindName and reads KEY_ATTRIBUTE_NAME from the entry named by searchBase.
	 */
	static class GetSecretKeyOperation implements JndiOperation {

		private final String searchBase;

		private final String bindName;

		private final char[] password;

		GetSecretKeyOperation(String searchBase, String bindName, char[] password) {
			this.searchBase = searchBase;
			this.bindName = bindName;
			this.password = password;
		}

		@Override
		public Object execute(ServiceDescriptor service, Map<String, String> baseConfig) throws NamingException {
			Hashtable<String, Object> env = new Hashtable<String, Object>(baseConfig);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, this.bindName);
			env.put(Context.SECURITY_CREDENTIALS, this.password);
			// Marks the key attribute as binary so the provider returns byte[]; otherwise the
			// instanceof check below would not match.
			env.put("java.naming.ldap.attributes.binary", KEY_ATTRIBUTE_NAME);

			DirContext ctx = null;
			try {
				ctx = new InitialDirContext(env);
				Attributes attrs = ctx.getAttributes(this.searchBase, new String[] { KEY_ATTRIBUTE_NAME });
				NamingEnumeration<? extends Attribute> attrEnum = attrs.getAll();
				// The first byte[] value found wins, and the enumeration is closed before
				// returning.
				while (attrEnum.hasMore()) {
					Object val = attrEnum.next().get();
					if (val instanceof byte[]) {
						byte[] keyData = (byte[]) val;
						closeQuietly(attrEnum);
						if (tracer.isEnabled()) {
							tracer.trace("LDAP key query succeeded for {0} with a binding of {1}; Configuration: {2}",
									this.searchBase, this.bindName, new HashMap<String, String>(baseConfig).toString());
						}
						return new DomainSecretKey(keyData);
					}
				}

				if (tracer.isEnabled()) {
					tracer.trace("LDAP key query did not find key attribute for {0} with a binding of {1}; Configuration: {2}",
							this.searchBase, this.bindName, new HashMap<String, String>(baseConfig).toString());
				}

				// Null means the bind worked but no key was present; this is a normal return, so
				// no other server is tried and getSecretKey reports it as a service error.
				return null;
			} catch (NamingException e) {
				if (tracer.isEnabled()) {
					tracer.trace("LDAP key query did failed for {0} with a binding of {1}; Configuration: {2}",
							new Object[] { this.searchBase, this.bindName, new HashMap<String, String>(baseConfig).toString() }, e);
				}
				throw e;
			} finally {
				closeQuietly(ctx);
			}

		}

	}

	/**
	 * A system property that replaces the default JNDI context factory when the constructor
	 * receives null.
	 */
	public static final String PROP_LDAP_INITIAL_CONTEXT_FACTORY = "com.ixravio.security.enterprise.ldap.initialContextFactory";

	public static final String DEFAULT_LDAP_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	private static final String JNDI_ENV_LDAP_SOCKET_FACTORY = "java.naming.ldap.factory.socket";

	private static final String PROTOCOL_SSL = "ssl";

	/**
	 * Returns the close failure instead of throwing it, so callers can use it in finally blocks
	 * without masking an earlier exception.
	 */
	static NamingException closeQuietly(Context ctx) {
		try {
			if (ctx != null) {
				ctx.close();
			}
			return null;
		} catch (NamingException ne) {
			return ne;
		}
	}

	static NamingException closeQuietly(NamingEnumeration<?> e) {
		try {
			if (e != null) {
				e.close();
			}
			return null;
		} catch (NamingException ne) {
			return ne;
		}
	}

	/**
	 * Failure categories that the outer execute uses to choose between retrying, refusing the
	 * login, or failing.
	 */
	private static final int EXCEPTION_TYPE_SECURITY = 0;

	private static final int EXCEPTION_TYPE_RETRIABLE = 1;

	private static final int EXCEPTION_TYPE_FATAL = 2;

	private static final int EXCEPTION_TYPE_SECURITY_PREEXPIRED = 3;

	/**
	 * The pre-expired check must come first because AuthenticationException is a subclass of
	 * NamingSecurityException and would otherwise be classed as a plain security failure.
	 */
	private static int getExceptionType(NamingException e) {
		assert e != null;

		if (e instanceof AuthenticationException && isResultOfPreExpiredPassword(e)) {
			return EXCEPTION_TYPE_SECURITY_PREEXPIRED;
		}

		if (e instanceof NamingSecurityException) {
			return EXCEPTION_TYPE_SECURITY;
		}
		if (e instanceof OperationNotSupportedException) {
			return EXCEPTION_TYPE_SECURITY;
		}

		if (e instanceof CommunicationException) {
			return EXCEPTION_TYPE_RETRIABLE;
		}
		if (e instanceof TimeLimitExceededException) {
			return EXCEPTION_TYPE_RETRIABLE;
		}
		if (e instanceof ServiceUnavailableException) {
			return EXCEPTION_TYPE_RETRIABLE;
		}
		return EXCEPTION_TYPE_FATAL;
	}

	/**
	 * True only when the server's explanation text contains "data 773".
	 */
	private static boolean isResultOfPreExpiredPassword(NamingException e) {
		return e.getExplanation().indexOf("data 773") != -1;
	}

	private final LdapServerRegistry ldapServerRegistry;

	private final String ldapInitialContextFactory;

	/**
	 * Uses the registry singleton and the property-or-default context factory.
	 */
	public DefaultLdapAuthenticator() {
		this(null, null);
	}

	/**
	 * Either argument may be null to fall back to the defaults; the package-private access lets
	 * other code supply its own registry or factory.
	 */
	DefaultLdapAuthenticator(LdapServerRegistry ldapServerRegistry, String ldapInitialContextFactory) {
		this.ldapServerRegistry = ldapServerRegistry != null ? ldapServerRegistry : LdapServerRegistry.getInstance();
		if (ldapInitialContextFactory != null) {
			this.ldapInitialContextFactory = ldapInitialContextFactory;
		} else {
			this.ldapInitialContextFactory = System.getProperty(PROP_LDAP_INITIAL_CONTEXT_FACTORY,
					DEFAULT_LDAP_INITIAL_CONTEXT_FACTORY);
		}
	}

	@Override
	public void changePassword(ServiceDescriptor service, String bindName, char[] oldPassword, char[] newPassword)
			throws LoginRefusedException, LdapServiceException {
		// The message names the null argument but shows only placeholders for password values that
		// are present.
		if (service == null || bindName == null || oldPassword == null || newPassword == null) {
			throw new NullPointerException(service + "," + bindName + "," + (oldPassword == null ? "null" : "<oldPassword>") + ","
					+ (newPassword == null ? "null" : "<newPassword>"));
		}

		JndiOperation operation = new ChangePasswordOperation(bindName, oldPassword, newPassword);
		execute(operation, service);
	}

	/**
	 * Tries each server for the domain in registry order and returns the first successful result.
	 */
	private Object execute(JndiOperation operation, ServiceDescriptor service)
			throws LdapServiceException, LdapLoginRefusedException {

		Map<String, String> additionalConfig = new HashMap<String, String>();
		additionalConfig.put(Context.INITIAL_CONTEXT_FACTORY, this.ldapInitialContextFactory);
		// Every non-PLAINTEXT mode sets the ssl protocol; only LDAPS_ANY and LDAPS_SPECIFIC also
		// replace the socket factory.
		if (service.getSslMode() != SslMode.PLAINTEXT) {
			if (service.getSslMode() == SslMode.LDAPS_ANY || service.getSslMode() == SslMode.LDAPS_SPECIFIC) {
				/*
				 * For a non-validating SSL authority (LDAPS_SPECIFIC and
				 * LDAPS_ANY), the connection uses the non-validating SSL
				 * socket factory.
				 */
				additionalConfig.put(Context.SECURITY_PROTOCOL, PROTOCOL_SSL);
				additionalConfig.put(JNDI_ENV_LDAP_SOCKET_FACTORY, NonValidatingSslSocketFactory.class.getName());
			} else {
				assert service.getSslMode() == SslMode.LDAPS_JRE;
				/*
				 * For a Java runtime provided SSL authority, use the JRE's
				 * default socket factory
				 */
				additionalConfig.put(Context.SECURITY_PROTOCOL, PROTOCOL_SSL);
			}
		}

		// An empty server list fails immediately, before any connection attempt.
		Collection<?> providers = this.ldapServerRegistry.getLdapServers(service.getDomain());
		if (providers.isEmpty()) {
			throw new LdapServiceException("No LDAP resources found for domain '" + service.getDomain() + "'");
		}

		NamingException lastError = null;
		// The same map is reused for each server, with only PROVIDER_URL overwritten; the
		// operation receives a read-only view.
		for (Iterator<?> providerIter = providers.iterator(); providerIter.hasNext();) {
			LdapServer server = (LdapServer) providerIter.next();
			InetSocketAddress serverAddress = server.getAddress();
			additionalConfig.put(Context.PROVIDER_URL,
					"ldap://" + serverAddress.getAddress().getHostAddress() + ":" + serverAddress.getPort());
			try {
				return execute(operation, service, Collections.unmodifiableMap(additionalConfig));
			} catch (NamingException ne) {
				int type = getExceptionType(ne);
				// Communication, time-limit and unavailable-service errors are the only ones that
				// move on to the next server.
				if (type == EXCEPTION_TYPE_RETRIABLE) {
					lastError = ne;
					continue;
				}
				// Reason code 3 is used only when the server type allows pre-expired changes (AD);
				// otherwise a pre-expired failure gets -1, like other security errors.
				if (type == EXCEPTION_TYPE_SECURITY_PREEXPIRED && service.getServerType().allowsPreExpiredPasswordChanges()) {
					throw new LdapLoginRefusedException(3, ne);
				}
				if (type == EXCEPTION_TYPE_SECURITY_PREEXPIRED || type == EXCEPTION_TYPE_SECURITY) {
					throw new LdapLoginRefusedException(-1, ne);
				}
				assert type == EXCEPTION_TYPE_FATAL;
				throw new LdapServiceException(ne);
			}
		}
		// Reached only when every server failed with a retriable error; it carries the last of
		// those errors.
		throw new LdapServiceException(lastError);
	}

	/**
	 * Switches the context class loader to the one that loaded NonValidatingSslSocketFactory for
	 * the duration of the operation.
	 */
	private Object execute(JndiOperation operation, ServiceDescriptor service, Map<String, String> baseConfig)
			throws NamingException {
		Thread currentThread = Thread.currentThread();
		ClassLoader oldCtxClassLoader = null;
		boolean ctxClassLoaderNeedsRestore = false;
		/*
		 * Run the operation with the socket factory's class loader as the
		 * context class loader, restoring the previous one afterwards.
		 */
		try {
			oldCtxClassLoader = currentThread.getContextClassLoader();
			ClassLoader socketFactoryLoader = NonValidatingSslSocketFactory.class.getClassLoader();
			// The loader is swapped only when it differs, and the flag ensures only a real swap is
			// undone in the finally block.
			if (oldCtxClassLoader != socketFactoryLoader) {
				currentThread.setContextClassLoader(NonValidatingSslSocketFactory.class.getClassLoader());
				ctxClassLoaderNeedsRestore = true;
			}
		} catch (SecurityException se) {
			tracer.trace("Unable to set context ClassLoader", se);
		}
		try {
			return operation.execute(service, baseConfig);
		} finally {
			if (ctxClassLoaderNeedsRestore) {
				currentThread.setContextClassLoader(oldCtxClassLoader);
			}
		}
	}

	String getLdapInitialContextFactory() {
		return this.ldapInitialContextFactory;
	}

	LdapServerRegistry getLdapServerRegistry() {
		return this.ldapServerRegistry;
	}

	@Override
	public DomainSecretKey getSecretKey(ServiceDescriptor service, String bindName, final char[] password, String searchBase)
			throws LoginRefusedException, LdapServiceException {
		// As in changePassword, password contents are kept out of the exception message.
		if (bindName == null || password == null || searchBase == null || service == null) {
			throw new NullPointerException(service + "," + bindName + "," + (password == null ? "null" : "<password>") + ","
					+ searchBase);
		}

		JndiOperation operation = new GetSecretKeyOperation(searchBase, bindName, password);
		// A null result from the operation means no key was found, and it is turned into a service
		// error here.
		DomainSecretKey key = (DomainSecretKey) execute(operation, service);
		if (key == null) {
			throw new LdapServiceException("Ldap bind was successful, but key attribute was not found");
		}
		return key;
	}

}
