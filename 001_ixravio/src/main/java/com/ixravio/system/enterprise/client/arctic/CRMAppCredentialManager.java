/*
 * Hands out CRMAppCredential objects, one per canonical domain name, user and application id,
 * starting the application with a CrmBeginApp call on a cache miss. Results live in a
 * soft-reference cache whose size comes from a system property. The cache is only touched under
 * its own lock while the remote call runs outside it, so two threads missing on the same key can
 * both begin the application, and the later put replaces the earlier.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

/**
 * Beginning and caching of CRM applications.
 */
final class CRMAppCredentialManager
{
	private static final int DEFAULT_CACHE_SIZE = 50;

	private static final String CACHE_SIZE =
		"com.ixravio.system.enterprise.client.arctic.application.cache.size"; //$NON-NLS-1$

	private static final Tracer tracer = TracerManager.getManager().getTracer(CRMAppCredentialManager.class);

	private static final SoftReferenceCache<AppKey, CRMAppCredential> cacheMap;
	static
	{
		// Integer.getInteger falls back to 50 when the property is absent or not a number; values
		// below 1, such as 0 or -5, are raised to 1.
		int cache = Integer.getInteger(CACHE_SIZE, DEFAULT_CACHE_SIZE);
		if (cache < 1)
		{
			cache = 1;
		}
		if (tracer.isEnabled())
		{
			tracer.trace("The applications cache size is [{0}]", Integer.toString(cache));
		}
		cacheMap = new SoftReferenceCache<AppKey, CRMAppCredential>(cache);
	}

	static CRMAppCredential getApplication(ConnectionImpl conn, long applicationId)
	{
		if (conn == null)
		{
			throw new NullPointerException();
		}

		AppKey appKey = new AppKey(conn.getCanonicalDomainName(), conn.getUser(), applicationId);
		CRMAppCredential app;
		synchronized (cacheMap)
		{
			Object co = cacheMap.get(appKey);
			if (co != null)
			{
				return (CRMAppCredential)co;
			}
		}

		// A null result is not cached, so the next request for the same key calls CrmBeginApp
		// again. A CRMBeginAppFailureException from the call propagates to the caller.
		app = beginApp(conn, applicationId);
		if (app != null)
		{
			synchronized (cacheMap)
			{
				cacheMap.put(appKey, app);
			}
			if (tracer.isEnabled())
			{
				tracer.trace("Added application to cache: {0}", appKey.toString());
			}
		}

		return app;
	}

	private static CRMAppCredential beginApp(Connection conn, long applicationId)
	{
		// Begin app
		CRMBeginAppDelegate bad =
			new CRMBeginAppDelegate(conn.getUser(), applicationId);
		// The delegate carries the user and application id into the request and builds the
		// credential from the reply.
		FundamentalCall<CRMAppCredential> beginAppCall =
			conn.getFundamentalCall("CrmBeginApp", "system", bad);

		return beginAppCall.call();
	}

	/**
	 * Cache key; the domain name and user must be non-null because the hash and equals call
	 * methods on them.
	 */
	private static final class AppKey
	{
		final String username;
		final String canonicalDomainName;
		final long applicationId;
		private final int hash;

		AppKey(String canonicalDomainName, String username, long applicationId)
		{
			super();
			this.canonicalDomainName = canonicalDomainName;
			this.username = username;
			this.applicationId = applicationId;

			// Computed once since the fields are final; the long id is folded into an int by XOR
			// of its high and low halves.
			this.hash = buildHash();
		}

		private int buildHash ()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (this.applicationId ^ (this.applicationId >>> 32));
			result = prime * result + this.canonicalDomainName.hashCode();
			result = prime * result + this.username.hashCode();
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode ()
		{
			return this.hash;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (!(obj instanceof AppKey))
			{
				return false;
			}
			AppKey other = (AppKey) obj;
			if (applicationId != other.applicationId)
			{
				return false;
			}
			if (!canonicalDomainName.equals(other.canonicalDomainName))
			{
				return false;
			}
			return username.equals(other.username);
		}

		@Override
		public String toString ()
		{
			return username + "@" + canonicalDomainName + " (" + applicationId + ")";
		}
	}

	private CRMAppCredentialManager() {  }
}
