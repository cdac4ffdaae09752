package com.ixravio.security.auditing.exception;

/**
 * This exception signals a missing configuration file or directory. It is possible that audit content was lost.
 */
public class MissingAuditConfigurationException extends AuditException
{
    private static final long serialVersionUID = 4392915499549679155L;

    /**
     * Both constructors delegate to AuditException, so the cause handling there applies here too.
     */
    public MissingAuditConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MissingAuditConfigurationException(String message)
    {
        super(message);
    }
}
