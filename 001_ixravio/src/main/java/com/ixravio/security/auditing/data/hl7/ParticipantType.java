package com.ixravio.security.auditing.data.hl7;

import com.ixravio.security.auditing.data.AuditData;
import com.ixravio.security.auditing.data.AuditParticipantHelper;

/**
 * A helper class for creating values for the HL7 ParticipantObjectTypeCode tag.
 */
public class ParticipantType
{
	/**
	 * Unlike the other hl7 holders, the type key comes from AuditParticipantHelper rather than a
	 * local constant, so these values follow whatever key that helper applies.
	 */
	public static final AuditData PERSON = AuditParticipantHelper.createParticipantType("Person");
	public static final AuditData SYSTEM_OBJECT = AuditParticipantHelper.createParticipantType("System Object");
	public static final AuditData ORGANIZATION = AuditParticipantHelper.createParticipantType("Organization");
	public static final AuditData OTHER = AuditParticipantHelper.createParticipantType("Other");
	public static final AuditData ENCOUNTER = AuditParticipantHelper.createParticipantType("Encounter");
	
	/**
	 * Private so the class stays a constant holder.
	 */
	private ParticipantType()
	{
		/* Prevent instantiation of this class. */
	}
}
