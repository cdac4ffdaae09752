/*
 * Unchecked exception for a failed CrmBeginApp reply, carrying the status text and numeric
 * substatus; the message reads like "CRM BeginApp failed; status = F, substatus =3".
 */
package com.ixravio.system.enterprise.client.arctic;

class CRMBeginAppFailureException extends RuntimeException
{
    private static final long serialVersionUID = 8404791214557615729L;

    private final String status;
    private final int substatus;
    
    CRMBeginAppFailureException(String status, int substatus)
    {
        super("CRM BeginApp failed; status = " + status + ", substatus =" + substatus);
        this.status = status;
        this.substatus = substatus;
    }
    
    String getStatus()
    {
        return status;
    }
    
    int getSubstatus()
    {
        return substatus;
    }
}
