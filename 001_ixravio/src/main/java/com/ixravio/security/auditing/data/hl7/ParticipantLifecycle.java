/*
 * Holds a fixed set of lifecycle-event AuditData values, each built once when the class is
 * initialized by pairing the shared PARTICIPANT_LIFECYCLE type key with one label. Callers reuse
 * these shared static instances rather than creating their own, and the private constructor keeps
 * the class from being instantiated.
 */
package com.ixravio.security.auditing.data.hl7;

import com.ixravio.security.auditing.data.AuditData;

/**
 * A helper class for creating values for the HL7 electronic health record lifecycle event 
 */
public class ParticipantLifecycle
{
	/**
	 * This is the type key passed to all fifteen constants below, so changing this string changes
	 * the type of every one of them at once.
	 */
	public static final String PARTICIPANT_LIFECYCLE = "com.ixravio.security.auditing.data.ParticipantLifecycle";
	
	/**
	 * PARTICIPANT_LIFECYCLE is a constant String set from a literal, so it is inlined and already
	 * has its value when these static initializers call AuditData.create in textual order.
	 */
	public static final AuditData ORIGINATION = AuditData.create(PARTICIPANT_LIFECYCLE, "Origination/Creation");
	public static final AuditData IMPORT_COPY = AuditData.create(PARTICIPANT_LIFECYCLE, "Import/Copy from original");
	public static final AuditData AMENDMENT = AuditData.create(PARTICIPANT_LIFECYCLE, "Amendment");
	public static final AuditData VERIFICATION = AuditData.create(PARTICIPANT_LIFECYCLE, "Verification");
	public static final AuditData TRANSLATION = AuditData.create(PARTICIPANT_LIFECYCLE, "Translation");
	public static final AuditData ACCESS_USE = AuditData.create(PARTICIPANT_LIFECYCLE, "Access/Use");
	public static final AuditData DEIDENTIFICATION = AuditData.create(PARTICIPANT_LIFECYCLE, "De-identification");
	public static final AuditData AGGREGATION_SUMMARIZATION_DERIVATION = AuditData.create(PARTICIPANT_LIFECYCLE, "Aggregation, summarization, derivation");
	public static final AuditData REPORT = AuditData.create(PARTICIPANT_LIFECYCLE, "Report");
	public static final AuditData EXPORT_COPY = AuditData.create(PARTICIPANT_LIFECYCLE, "Export");
	public static final AuditData DISCLOSURE = AuditData.create(PARTICIPANT_LIFECYCLE, "Disclosure");
	public static final AuditData RECEIPT_OF_DISCLOSURE = AuditData.create(PARTICIPANT_LIFECYCLE, "Receipt of disclosure");
	public static final AuditData ARCHIVING = AuditData.create(PARTICIPANT_LIFECYCLE, "Archiving");
	public static final AuditData LOGICAL_DELETION = AuditData.create(PARTICIPANT_LIFECYCLE, "Logical deletion");
	public static final AuditData PERMANENT_ERASURE = AuditData.create(PARTICIPANT_LIFECYCLE, "Permanent erasure/Physical destruction");
	
	private ParticipantLifecycle()
	{
		/* Prevent instantiation of this class. */
	}
}
