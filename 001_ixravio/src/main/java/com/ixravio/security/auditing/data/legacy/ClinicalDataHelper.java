package com.ixravio.security.auditing.data.legacy;

import com.ixravio.security.auditing.data.AuditData;

/**
 * A helper class for creating clinical data elements.
 *
 */
public class ClinicalDataHelper
{
	/**
	 * Every key in this class uses the data.clinical namespace even though the class is in the
	 * legacy package; stored entries are matched by these exact strings.
	 */
	public static final String PERSON_ID = "com.ixravio.security.auditing.data.clinical.PersonId";
	public static final String PERSON_NAME = "com.ixravio.security.auditing.data.clinical.PersonName";
	public static final String VIP_DISPLAY = "com.ixravio.security.auditing.data.clinical.VipDisplay";
	public static final String ENCOUNTER_ID = "com.ixravio.security.auditing.data.clinical.EncounterId";
	public static final String ENCOUNTER_ORG = "com.ixravio.security.auditing.data.clinical.EncounterOrg";
	public static final String MEDICAL_SERVICE = "com.ixravio.security.auditing.data.clinical.MedicalService";
	public static final String LOCATION = "com.ixravio.security.auditing.data.clinical.Location";
	/**
	 * The constant name is shortened, but the key string spells out EncounterConfidenceLevel.
	 */
	public static final String ENCOUNTER_CONFID_LEVEL = "com.ixravio.security.auditing.data.clinical.EncounterConfidenceLevel";
	/**
	 * The date and time fields are taken as plain Strings, so no format is checked or enforced
	 * here.
	 */
	public static final String ADMIT_DT_TM = "com.ixravio.security.auditing.data.clinical.AdmitDtTm";
	public static final String DISCHARGE_DT_TM = "com.ixravio.security.auditing.data.clinical.DischargeDtTm";
	public static final String ENCOUNTER_TYPE = "com.ixravio.security.auditing.data.clinical.EncounterType";
	public static final String ENCOUNTER_STATUS = "com.ixravio.security.auditing.data.clinical.EncounterStatus";
	public static final String ENCOUNTER_MRN = "com.ixravio.security.auditing.data.clinical.EncounterMrn";
	public static final String ENCOUNTER_FIN = "com.ixravio.security.auditing.data.clinical.EncounterFin";
	public static final String RELATIONSHIP_CREATION_REASON = "com.ixravio.security.auditing.data.clinical.RelationshipCreationReason";
	public static final String RELATIONSHIP_CREATION_DT_TM = "com.ixravio.security.auditing.data.clinical.RelationshipCreationDtTm";
	public static final String RELATIONSHIP_CREATED_BY = "com.ixravio.security.auditing.data.clinical.RelationshipCreatedBy";
	public static final String RELATIONSHIP_CREATION_TYPE = "com.ixravio.security.auditing.data.clinical.RelationshipCreationType";
	public static final String RELATIONSHIP_TYPE = "com.ixravio.security.auditing.data.clinical.RelationshipType";
	public static final String PARTICIPANT_QUERY = "com.ixravio.security.auditing.data.clinical.ParticipantQuery";
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.PersonId"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPersonId(String value)
	{
		// Each creator in this class refuses only null, throwing IllegalArgumentException; empty
		// or blank strings pass through unchanged.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		// Key and value are paired with no trimming or conversion.
		return AuditData.create(PERSON_ID, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.PersonName"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPersonName(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PERSON_NAME, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.VipDisplay"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createVipDisplay(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(VIP_DISPLAY, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterId"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterId(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_ID, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterOrg"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterOrg(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_ORG, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.MedicalService"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createMedicalService(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(MEDICAL_SERVICE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.Location"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createLocation(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(LOCATION, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterConfidenceLevel"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterConfidenceLevel(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_CONFID_LEVEL, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.AdmitDtTm"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createAdmitDtTm(String value)
	{
		// The admit time is stored as the caller supplied it; no parsing is done, so any text is
		// accepted.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ADMIT_DT_TM, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.DischargeDtTm"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createDischargeDtTm(String value)
	{
		// Nothing checks that the discharge time is ordered after the admit time; each value is
		// recorded on its own.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(DISCHARGE_DT_TM, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterType"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterType(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_TYPE, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterStatus"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterStatus(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_STATUS, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterMrn"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterMrn(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_MRN, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.EncounterFin"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createEncounterFin(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(ENCOUNTER_FIN, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.RelationshipCreationReason"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRelationshipCreationReason(String value)
	{
		// The relationship fields share the same null rule as the encounter fields above.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(RELATIONSHIP_CREATION_REASON, value);
	}
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.RelationshipCreationDtTm"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRelationshipCreationDtTm(String value)
	{
		// The creation time is also a raw String with no format check.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(RELATIONSHIP_CREATION_DT_TM, value);
	}
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.RelationshipCreatedBy"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRelationshipCreatedBy(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(RELATIONSHIP_CREATED_BY, value);
	}
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.RelationshipCreationType"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRelationshipCreationType(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(RELATIONSHIP_CREATION_TYPE, value);
	}
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.RelationshipType"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRelationshipType(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(RELATIONSHIP_TYPE, value);
	}
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.clinical.ParticipantQuery"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createParticipantQuery(String value)
	{
		// The query text is recorded as given, without length limits or escaping.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
			
		return AuditData.create(PARTICIPANT_QUERY, value);
	}
	
	/**
	 * Private so the class serves only as a set of static factories.
	 */
	private ClinicalDataHelper()
	{
		/* private constructor */
	}
}
