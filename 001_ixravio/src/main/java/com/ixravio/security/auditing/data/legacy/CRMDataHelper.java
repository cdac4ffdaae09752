package com.ixravio.security.auditing.data.legacy;

import com.ixravio.security.auditing.data.AuditData;

/**
 * A helper class for creating CRM specific data elements.
 *
 */
public class CRMDataHelper
{
	/**
	 * Type keys for the create methods below; each method pairs its key with the caller's value,
	 * so these strings decide how entries are grouped.
	 */
	public static final String APPLICATION = "com.ixravio.security.auditing.data.legacy.Application";
	public static final String APPLICATION_NUMBER = "com.ixravio.security.auditing.data.legacy.ApplicationNumber";
	public static final String TASK = "com.ixravio.security.auditing.data.legacy.Task";
	public static final String TASK_NUMBER = "com.ixravio.security.auditing.data.legacy.TaskNumber";
	public static final String REQUEST = "com.ixravio.security.auditing.data.legacy.Request";
	public static final String REQUEST_NUMBER = "com.ixravio.security.auditing.data.legacy.RequestNumber";
	/**
	 * APPL_CTX and PERFORM_CNT are abbreviated constant names, but their key strings use the full
	 * words ApplicationContext and PerformCount.
	 */
	public static final String APPL_CTX = "com.ixravio.security.auditing.data.legacy.ApplicationContext";
	public static final String PERFORM_CNT = "com.ixravio.security.auditing.data.legacy.PerformCount";
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Application"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createApplication(String value)
	{
		// Null is rejected here, before it reaches AuditData.create, so a missing value surfaces
		// as IllegalArgumentException at the caller. An empty string is still accepted.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(APPLICATION, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.ApplicationNumber"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createApplicationNumber(Number value)
	{
		// The number variants take any Number subtype and pass it through as is; only null is
		// refused.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		// The value goes in as a Number, not as text, which is unlike the String-based creators in
		// this class.
		return AuditData.create(APPLICATION_NUMBER, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Task"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createTask(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(TASK, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.TaskNumber"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createTaskNumber(Number value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(TASK_NUMBER, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.Request"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRequest(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(REQUEST, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.RequestNumber"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createRequestNumber(Number value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(REQUEST_NUMBER, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.ApplicationContext"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createApplCtx(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(APPL_CTX, value);
	}
	
	/**
	 * Creates an AuditData object with type "com.ixravio.security.auditing.data.legacy.PerformCount"
	 *
	 * @param value The value to set for the AuditData object
	 * @return An AuditData object instantiated with the specified type and value.
	 * 
	 * @throws IllegalArgumentException Indicates the value argument was null.
	 */
	public static AuditData createPerformCnt(String value)
	{
		// PerformCount is taken as a String, unlike the other count-like fields in this class,
		// which take a Number.
		if (value == null)
		{
			throw new IllegalArgumentException("Value was null");
		}
		
		return AuditData.create(PERFORM_CNT, value);
	}
	
	/**
	 * Private so the class is used only through its static factories.
	 */
	private CRMDataHelper()
	{
		/* private constructor */
	}
}
