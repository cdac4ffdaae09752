/*
 * Holds, as interface constants, the string names of user directory attributes and one namespace
 * URI; fields on an interface are implicitly static and final, so nothing is instantiated.
 */
package com.ixravio.security.enterprise.jaas.credentials;

import java.net.URI;

public interface NHSAttributes
{
    public static final URI NAMESPACE = URI.create("http://www.syntegra.com");

    public static final String CN = "cn";
    public static final String UID = "uid";
    public static final String OCS_PR_CODE = "nhsOcsPrCode";
    public static final String ORG_NAME = "o";
    public static final String ORG_ID_CODE = "nhsIdCode";
    public static final String JOB_ROLE = "nhsJobRole";
    public static final String JOB_ROLE_CODE = "nhsJobRoleCode";
    /**
     * The stored name, uniqueIdentifier, does not follow the constant's name, so callers must use
     * the constant rather than derive the string from it.
     */
    public static final String ROLE_PROFILE_CODE = "uniqueIdentifier";
    public static final String AREAS_OF_WORK = "nhsAreaOfWork";
    public static final String AREAS_OF_WORK_CODES = "nhsAreaOfWorkCodes";
    public static final String WORKGROUPS = "nhsWorkGroups";
    public static final String WORKGROUPS_CODES = "nhsWorkGroupsCodes";
    public static final String BUSINESS_FUNCTIONS = "nhsBusinessFunctions";
    public static final String BUSINESS_FUNCTIONS_CODES = "nhsBusinessFunctionsCodes";
}
