package com.ixravio.security.auditing.data;

/**
 * A helper class for creating audit data about the participants of an event.
 */
public final class AuditParticipantHelper
{
	/**
	 * Type key of the HL7 participant object type.
	 */
	public static final String PARTICIPANT_TYPE = "com.ixravio.security.auditing.data.ParticipantType";

	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.ParticipantType"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 */
	public static AuditData createParticipantType(String value)
	{
		return AuditData.create(PARTICIPANT_TYPE, value);
	}

	private AuditParticipantHelper()
	{
		/* Prevent instantiation of this class. */
	}
}
