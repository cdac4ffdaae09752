/*
 * Defines privilege and restriction names as string constants, each group paired with its own URN
 * namespace, in a class that other classes cannot instantiate because its only constructor is
 * private.
 */
package com.ixravio.security.enterprise.jaas.credentials;

import java.net.URI;

public class SecurityAttributes
{
    private SecurityAttributes(){
        // Do not instantiate
    }
    /**
     * By naming, the PRIVILEGE_ constants belong under the first URN and the RESTRICTION_
     * constants under the second.
     */
    public static final URI NAMESPACE_PRIVILEGE = URI.create("urn:ixravio:security:enterprise:privilege");
    public static final URI NAMESPACE_RESTRICTION = URI.create("urn:ixravio:security:enterprise:restriction");

    public static final String PRIVILEGE_IMPERSONATE = "Impersonate";
    public static final String PRIVILEGE_MANAGE_SERVERS = "ManageServers";
    public static final String PRIVILEGE_MODIFY_SERVERS = "ModifyServers";
    public static final String PRIVILEGE_QUERY_SECURITY = "QuerySecurity";
    public static final String PRIVILEGE_MANAGE_ACCOUNTS = "ManageAccounts";
    public static final String PRIVILEGE_MANAGE_RESOURCES = "ManageResources";
    public static final String PRIVILEGE_MANAGE_REGISTRY = "ManageRegistry";
    public static final String PRIVILEGE_RESET_PASSWORD = "ResetPassword";
    /**
     * Unlike the other values, this one contains spaces, so it must be matched exactly as written.
     */
    public static final String PRIVILEGE_LOGICAL_DOMAIN_ADMINISTRATOR = "Logical Domain Administrator";

    public static final String RESTRICTION_PASSWORD_LOCKED = "PasswordLocked";
    public static final String RESTRICTION_DISABLED = "Disabled";
    public static final String RESTRICTION_PASSWORD_EXPIRED = "PasswordExpired";
    public static final String RESTRICTION_NO_LOG_FAIL_DISUSER = "NoLogFailDisUser";
    public static final String RESTRICTION_NO_PASSWORD_EXPIRE = "NoPasswordExpire";
    /**
     * Constant name and value differ: the stored string is SystemAccount.
     */
    public static final String RESTRICTION_SYSTEM = "SystemAccount"; 
}
