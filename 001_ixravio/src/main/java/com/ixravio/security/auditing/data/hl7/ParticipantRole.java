/*
 * Supplies a fixed catalogue of participant-role AuditData values, each created once at class
 * initialization from the shared PARTICIPANT_ROLE_CODE type key and one label. The class is final
 * and its constructor private, so it is used only through these constants. Every caller reading a
 * given field gets the same instance.
 */
package com.ixravio.security.auditing.data.hl7;

import com.ixravio.security.auditing.data.AuditData;

/**
 * A helper class for creating values for HL7 participant role codes.
 */
public final class ParticipantRole
{
	/**
	 * This is the type key shared by all 23 constants below. It is a constant String set from a
	 * literal, so it is inlined and set before any create call runs.
	 */
	public static final String PARTICIPANT_ROLE_CODE = "com.ixravio.security.auditing.data.ParticipantRoleCode";
	
	/**
	 * Labels are passed to AuditData.create verbatim, spaces and capitals included, as in "Master
	 * File". Renaming a constant leaves its label unchanged, while editing a label changes the
	 * value passed.
	 */
	public static final AuditData PATIENT = AuditData.create(PARTICIPANT_ROLE_CODE, "Patient");
	public static final AuditData LOCATION = AuditData.create(PARTICIPANT_ROLE_CODE, "Location");
	/**
	 * ParticipantLifecycle.REPORT uses the same "Report" label, but it is built from a different
	 * type key.
	 */
	public static final AuditData REPORT = AuditData.create(PARTICIPANT_ROLE_CODE, "Report");
	public static final AuditData RESOURCE = AuditData.create(PARTICIPANT_ROLE_CODE, "Resource");
	public static final AuditData MASTER_FILE = AuditData.create(PARTICIPANT_ROLE_CODE, "Master File");
	public static final AuditData USER = AuditData.create(PARTICIPANT_ROLE_CODE, "User");
	public static final AuditData LIST = AuditData.create(PARTICIPANT_ROLE_CODE, "List");
	public static final AuditData DOCTOR = AuditData.create(PARTICIPANT_ROLE_CODE, "Doctor");
	public static final AuditData SUBSCRIBER = AuditData.create(PARTICIPANT_ROLE_CODE, "Subscriber");
	public static final AuditData GUARANTOR = AuditData.create(PARTICIPANT_ROLE_CODE, "Guarantor");
	public static final AuditData SECURITY_USER_ENTITY = AuditData.create(PARTICIPANT_ROLE_CODE, "Security User Entity");
	public static final AuditData SECURITY_USER_GROUP = AuditData.create(PARTICIPANT_ROLE_CODE, "Security User Group");
	public static final AuditData SECURITY_GRANULARITY_DEFINITION = AuditData.create(PARTICIPANT_ROLE_CODE, "Security Granularity Definition");
	public static final AuditData PROVIDER = AuditData.create(PARTICIPANT_ROLE_CODE, "Provider");
	public static final AuditData DATA_DESTINATION = AuditData.create(PARTICIPANT_ROLE_CODE, "Data Destination");
	public static final AuditData DATA_REPOSITORY = AuditData.create(PARTICIPANT_ROLE_CODE, "Data Repository");
	public static final AuditData SCHEDULE = AuditData.create(PARTICIPANT_ROLE_CODE, "Schedule");
	public static final AuditData CUSTOMER = AuditData.create(PARTICIPANT_ROLE_CODE, "Customer");
	public static final AuditData JOB = AuditData.create(PARTICIPANT_ROLE_CODE, "Job");
	public static final AuditData JOB_STREAM = AuditData.create(PARTICIPANT_ROLE_CODE, "Job Stream");
	public static final AuditData TABLE = AuditData.create(PARTICIPANT_ROLE_CODE, "Table");
	public static final AuditData ROUTING_CRITERIA = AuditData.create(PARTICIPANT_ROLE_CODE, "Routing Criteria");
	public static final AuditData QUERY = AuditData.create(PARTICIPANT_ROLE_CODE, "Query");
	
	private ParticipantRole()
	{
		/* Prevent instantiation of this class. */
	}
}
