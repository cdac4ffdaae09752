package com.ixravio.security.auditing.internal;

/**
 * Common constants can be put here. The followings constants are never intended for public use.
 */
public class LoggerConstants
{
    // package name where message templates should be stored
    public static final String RESOURCE_PATH = "com.ixravio.security.auditing.audit_messages";
}
