/*
 * A diagnostic context entry that holds a name and either an object or a long value. The
 * constructor that was used fixes valType. getDiagnosticText reads the matching field and formats
 * both cases as the messaging prefix, the name and the value, separated by colons.
 */
package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContext;

public class MessagingDiagnosticContext implements DiagnosticContext
{

    private static final int TYPE_OBJ = 0;

    private static final int TYPE_LONG = 1;

    private final String name;

    private final int valType;

    private final Object objValue;

    private final long longValue;


    public MessagingDiagnosticContext( String name, Object value )
    {
        this.name = name;
        this.objValue = value;
        this.longValue = 0;
        this.valType = TYPE_OBJ;
    }


    public MessagingDiagnosticContext( String name, long value )
    {
        this.name = name;
        this.longValue = value;
        this.objValue = null;
        this.valType = TYPE_LONG;
    }


    @Override
    public String getDiagnosticText()
    {
        if ( valType == TYPE_LONG )
        {
            // Text is prefix:name:value, e.g. "com.ixravio.system.enterprise.messaging:retries:3".
            return "com.ixravio.system.enterprise.messaging:" + name + ":" + longValue;
        }
        else
        {
            // A null object value is rendered as the text "null" by string concatenation.
            return "com.ixravio.system.enterprise.messaging:" + name + ":" + objValue;
        }
    }

}
