package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.credentials.NHSAttributes;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserCredentialsAssistant
{
	private static class MapBuilder
	{
		final Map<Long, UserAttributeName> secToUser = new HashMap<Long, UserAttributeName>();
		final Map<UserAttributeName, Long> userToSec = new HashMap<UserAttributeName, Long>();
		
		MapBuilder()
		{
		}
		
		/**
		 * Fills both directions at once so the two maps stay inverse to each other; a repeated id
		 * or name would replace the earlier entry in one map and leave the maps unequal in size.
		 */
		void add(long secAttr, URI namespace, String name)
		{
			UserAttributeName uan = new UserAttributeName(namespace, name);
			secToUser.put(secAttr, uan);
			userToSec.put(uan, secAttr);
		}
	}

	/**
	 * The legacy namespace for security attributes.
	 */
	private static final URI NAMESPACE_LEGACY =
			URI.create("urn:ixravio:millennium:security");
	
	/**
	 * The legacy name for the role security attribute.
	 */
	private static final String NAME_LEGACY_ROLE = "role";

	/**
	 * The namespace for the iPlanet SSB legacy service.
	 */
	private static final URI NAMESPACE_NHS_SSB =
			URI.create("iPlanetAMUserService");
	
	/**
	 * The attribute name for the NHS role profile code.
	 */
	private static final String NAME_NHS_SSB_SESSION_ROLE_UID =
			"ssbSessionRoleProfileCode";
	
	/**
	 * The user attribute name for performing a role lookup.
	 */
	public static final UserAttributeName ATTRIBUTE_NAME_LEGACY_ROLE =
			new UserAttributeName(NAMESPACE_LEGACY, NAME_LEGACY_ROLE);
	
	/**
	 * The user attribute name for performing a role profile lookup.
	 */
	public static final UserAttributeName ATTRIBUTE_NAME_NHS_ROLE_PROFILE_CODE;
		
	/**
	 * A {@code Map} of security attribute identifiers to {@code UserAttributeName}.
	 */
	private static final Map<Long, UserAttributeName> secToUserAttribute;
	
	/**
	 * A {@code Map} of {@code UserAttributeName} to security attribute identifiers.
	 */
	private static final Map<UserAttributeName, Long> userToSecAttribute;
	
	/**
	 * Maps numeric security attribute ids to user attribute names and back.
	 */
	static
	{
		MapBuilder builder = new MapBuilder();
		builder.add(0x00020001L, NHSAttributes.NAMESPACE, "cn");
		builder.add(0x00020002L, NHSAttributes.NAMESPACE, "uid");
		builder.add(0x00020003L, NHSAttributes.NAMESPACE, "nhsOcsPrCode");
		builder.add(0x00020005L, NHSAttributes.NAMESPACE, "nhsIdCode");
		builder.add(0x00020006L, NHSAttributes.NAMESPACE, "o");
		builder.add(0x00020007L, NHSAttributes.NAMESPACE, "nhsJobRole");
		builder.add(0x00020008L, NHSAttributes.NAMESPACE, "nhsJobRoleCode");
		builder.add(0x00020009L, NHSAttributes.NAMESPACE, "nhsAreaOfWork");
		builder.add(0x0002000AL, NHSAttributes.NAMESPACE, "nhsAreaOfWorkCodes");
		builder.add(0x0002000BL, NHSAttributes.NAMESPACE, "nhsWorkGroups");
		builder.add(0x0002000CL, NHSAttributes.NAMESPACE, "nhsWorkGroupsCodes");
		builder.add(0x0002000DL, NHSAttributes.NAMESPACE, "nhsBusinessFunctions");
		builder.add(0x0002000EL, NHSAttributes.NAMESPACE, "nhsBusinessFunctionsCodes");
		builder.add(0x0002000FL, NHSAttributes.NAMESPACE, "uniqueIdentifier");
		// This entry uses a different namespace from the others in the table.
		builder.add(0x00020004L, NAMESPACE_NHS_SSB, NAME_NHS_SSB_SESSION_ROLE_UID);

		secToUserAttribute = Collections.unmodifiableMap(builder.secToUser);
		userToSecAttribute = Collections.unmodifiableMap(builder.userToSec);
		
		// Looked up after the table is filled, so this must read an id registered above; the
		// assertion below checks it.
		ATTRIBUTE_NAME_NHS_ROLE_PROFILE_CODE = secToUserAttribute.get(0x0002000FL);
	
		// Ids must be unique, non-negative and never -1, because toAttributeType uses -1 to mean
		// no mapping.
		assert secToUserAttribute.size() == userToSecAttribute.size();
		assert Collections.min(secToUserAttribute.keySet()) >= 0;
		assert !secToUserAttribute.containsKey(-1L);
		assert ATTRIBUTE_NAME_NHS_ROLE_PROFILE_CODE != null; 
	}
	
	/**
	 * Gets the user attribute name corresponding to the specified user credential PK.
	 */
	public static UserAttributeName toAttributeName(long attributeId)
	{
		// Returns null for an id with no mapping.
		return secToUserAttribute.get(attributeId);
	}
	
	/**
	 * Gets the user attribute PK corresponding to the specified user credential name.
	 */
	public static long toAttributeType(UserAttributeName name)
	{
		Long boxed = userToSecAttribute.get(name);

		// -1 means the name has no mapping.
		return boxed != null ? boxed : -1L;
	}
}
