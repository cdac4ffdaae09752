package com.ixravio.security.auditing.data.legacy;

import com.ixravio.security.auditing.data.AuditData;

/**
 * A helper class for creating Relationship Event specific data elements.
 *
 */
public class EventDataHelper
{
	/**
	 * Type keys for the personnel, organization and location creators below.
	 */
	public static final String PRSNL_ID = "com.ixravio.security.auditing.data.legacy.PrsnlId";
	public static final String PRSNL_NAME = "com.ixravio.security.auditing.data.legacy.PrsnlName";
	public static final String ROLE = "com.ixravio.security.auditing.data.legacy.Role";
	public static final String ROLE_CD = "com.ixravio.security.auditing.data.legacy.RoleCd";
	public static final String NETWORK_ACC_TYPE = "com.ixravio.security.auditing.data.legacy.NetworkAccType";
	/**
	 * This key is in the data namespace, not data.legacy like its neighbours, so it is grouped
	 * differently from the other keys in this class.
	 */
	public static final String NETWORK_ACC_ID = "com.ixravio.security.auditing.data.NetworkId";
	public static final String EXTERNAL_SOURCE = "com.ixravio.security.auditing.data.legacy.ExternalSource";
	public static final String PERSON_ALIAS = "com.ixravio.security.auditing.data.legacy.PersonAlias";
	public static final String ALT_USER_NAME = "com.ixravio.security.auditing.data.legacy.AltUserName";
	public static final String USER_ORGANIZATION_NAME = "com.ixravio.security.auditing.data.legacy.UserOrganizationName";
	public static final String USER_ORGANIZATION_CD = "com.ixravio.security.auditing.data.legacy.UserOrganizationCd";
	public static final String PERSONNEL_ROLE = "com.ixravio.security.auditing.data.legacy.PersonnelRole";
	public static final String PRSNL_ALIAS = "com.ixravio.security.auditing.data.legacy.PrsnlAlias";
	public static final String USER_ORGANIZATION_ALIAS = "com.ixravio.security.auditing.data.legacy.UserOrganizationAlias";
	public static final String ENTERPRISE_SITE = "com.ixravio.security.auditing.data.legacy.EnterpriseSite";
	/**
	 * ENTERPRISE_SITE through BED name a location hierarchy, but each value is created separately
	 * and nothing links one level to the next.
	 */
	public static final String FACILITY = "com.ixravio.security.auditing.data.legacy.Facility";
	public static final String BUILDING = "com.ixravio.security.auditing.data.legacy.Building";
	public static final String NURSE_UNIT = "com.ixravio.security.auditing.data.legacy.NurseUnit";
	public static final String ROOM = "com.ixravio.security.auditing.data.legacy.Room";
	public static final String BED = "com.ixravio.security.auditing.data.legacy.Bed";
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.PrsnlId"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPrsnlId(String value)
	{
		// Only null is rejected, with IllegalArgumentException; empty strings are accepted and
		// stored.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PRSNL_ID, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.PrsnlName"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPrsnlName(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PRSNL_NAME, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Role"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRole(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ROLE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.RoleCd"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRoleCd(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		// The role code is taken as a String, not a Number, so numeric codes must be converted by
		// the caller.
		return AuditData.create(ROLE_CD, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.NetworkAccType"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createNetworkAccType(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(NETWORK_ACC_TYPE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.NetworkId"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createNetworkAccId(String value)
	{
		// The value is stored under the data.NetworkId key, not a legacy one.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(NETWORK_ACC_ID, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.ExternalSource"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createExternalSource(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(EXTERNAL_SOURCE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.PersonAlias"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPersonAlias(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PERSON_ALIAS, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.AltUserName"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createAltUserName(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ALT_USER_NAME, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.UserOrganizationName"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createUserOrganizationName(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(USER_ORGANIZATION_NAME, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.UserOrganizationCd"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createUserOrganizationCd(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		// The organization code is also taken as a String.
		return AuditData.create(USER_ORGANIZATION_CD, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.PersonnelRole"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPersonnelRole(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PERSONNEL_ROLE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.PrsnlAlias"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPrsnlAlias(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PRSNL_ALIAS, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.UserOrganizationAlias"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createUserOrganizationAlias(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(USER_ORGANIZATION_ALIAS, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.EnterpriseSite"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEnterpriseSite(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENTERPRISE_SITE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Facility"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createFacility(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(FACILITY, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Building"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createBuilding(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(BUILDING, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.NurseUnit"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createNurseUnit(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(NURSE_UNIT, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Room"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRoom(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ROOM, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Bed"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createBed(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(BED, value);
	}
	
	/**
	 * Private so the class is used only through its static creators.
	 */
	private EventDataHelper()
	{
		/* private constructor */
	}
}
