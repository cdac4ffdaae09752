/*
 * Immutable identity of a user within an authority and an enterprise domain, with an optional
 * qualifier, meant for use as a value key. The user name compares without regard to case, while
 * authority, domain and qualifier compare exactly, and hashCode follows the same split so it
 * agrees with equals.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.internal.util.CaseInsensitiveString;

public final class QualifiedUser
{
	private static final int HASH_PRIME = 7411;
   private final String userName;
   private final EnterpriseDomain domain;
   private final Authority authority;
   private final String qualifier;

   public QualifiedUser(String userName, Authority authority, EnterpriseDomain domain)
	{
		this(userName, authority, domain, null);
	}
	
   /**
    * Name, authority and domain are required, and a null in any of them throws
    * NullPointerException; a null qualifier is allowed and means there is no qualifier.
    */
   public QualifiedUser(String userName, Authority authority, EnterpriseDomain domain, String qualifier)
	{
		if (userName == null || authority == null || domain == null)
			throw new NullPointerException();

		this.userName = userName;
		this.domain = domain;
		this.authority = authority;
		this.qualifier = qualifier;
   }

   @Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof QualifiedUser)) return false;
		QualifiedUser qu = ((QualifiedUser) obj);

		return userName.equalsIgnoreCase(qu.userName) && authority.equals(qu.authority)
				&& domain.equals(qu.domain)
				&& (qualifier == null ? qu.qualifier == null : qualifier.equals(qu.qualifier));
		}
   
   public Authority getAuthority()
	{
		return authority;
	}

	public EnterpriseDomain getDomain()
	{
		return domain;
	}
	
	public String getQualifier()
	{
		return qualifier;
	}
	
   public String getUserName()
   {
      return userName;
   }

	@Override
	public int hashCode()
	{
		// The case-insensitive hash of the name keeps names that match under equalsIgnoreCase in
		// the same bucket. The other fields are folded in with the prime, and a null qualifier
		// counts as 0.
		return CaseInsensitiveString.hashCodeIgnoreCase(userName)
				+ HASH_PRIME * (authority.hashCode() + HASH_PRIME * (domain.hashCode() + HASH_PRIME * (qualifier == null ? 0 : qualifier.hashCode())));
	}

	@Override
   public String toString()
	{
      if (qualifier == null) return authority + "[" + userName + "@" + domain.getCanonicalName() + "]";
      return authority + "[" + userName + ":" + qualifier + "@" + domain.getCanonicalName() + "]";
   }
}
