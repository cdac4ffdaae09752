package com.ixravio.security.enterprise.jaas.internal.client.ldap;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.service.LoginRefusedException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;

public abstract class LdapAuthenticator {

	public static final String KEY_ATTRIBUTE_NAME = "crnrticketkey";

	public static final class ServiceDescriptor {

		private final EnterpriseDomain domain;

		private final LdapServerProvider serverType;

		private final SslMode sslMode;

		public ServiceDescriptor(EnterpriseDomain domain, LdapServerProvider serverType, SslMode sslMode) {
			if (domain == null || serverType == null || sslMode == null) {
				throw new NullPointerException(domain + "," + serverType + "," + sslMode);
			}
			this.domain = domain;
			this.serverType = serverType;
			this.sslMode = sslMode;
		}

		public EnterpriseDomain getDomain() {
			return this.domain;
		}

		public LdapServerProvider getServerType() {
			return this.serverType;
		}

		public SslMode getSslMode() {
			return this.sslMode;
		}

	}

	protected LdapAuthenticator() {
	}

	/**
	 * Change the user password stored in the LDAP store
	 * 
	 * @param service
	 *            the service representing the LDAP server
	 * @param bindName
	 *            the user name
	 * @param oldPassword
	 *            the user's current password
	 * @param newPassword
	 *            the user's new password
	 * @throws LoginRefusedException
	 *             if the user's credentials were not authenticated
	 * @throws LdapServiceException
	 *             if the remote end point is unavailable or the client is
	 *             unable to connect to it
	 */
	public abstract void changePassword(ServiceDescriptor service, String bindName, char[] oldPassword, char[] newPassword)
			throws LoginRefusedException, LdapServiceException;

	/**
	 * Retrieve the domain specific secret key from the backend
	 * 
	 * @param service
	 *            the ldap end point descriptor used to resolve the endpoint and
	 *            the client's hint to its server type
	 * @param bindName
	 *            the user name
	 * @param password
	 *            the user's password
	 * @param searchBase
	 *            the LDAP search base used to obtain the secret key
	 * @return the domain secret key
	 * @throws LoginRefusedException
	 *             if the user's credentials were not authenticated
	 * @throws LdapServiceException
	 *             if the remote end point is unavailable or the client is
	 *             unable to connect to it
	 */
	public abstract DomainSecretKey getSecretKey(ServiceDescriptor service, String bindName, char[] password, String searchBase)
			throws LoginRefusedException, LdapServiceException;

}
