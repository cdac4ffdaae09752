/*
 * Defines a closed set of five script statuses, each a singleton with a name and an ordinal from 0
 * to 4, compared and serialized by ordinal alone. Deserialization reads only the ordinal, and
 * readResolve swaps in the matching constant, so == holds between a received status and the local
 * one. The static fields must stay in their textual order: the constants first, then the values
 * array that lists them, then the name map built from that array.
 */
package com.ixravio.system.enterprise.client;

import com.ixravio.system.util.ArrayMap;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * Type-safe enumeration of script statuses.
 */
public class ScriptStatus
    implements Comparable, Serializable
{
    public static final ScriptStatus SUCCESS = new ScriptStatus //$NON-NLS-1$
        ( "SUCCESS", 0 )
    ;

    public static final ScriptStatus PARTIAL_SUCCESS = new ScriptStatus //$NON-NLS-1$
        ( "PARTIAL_SUCCESS", 1 )
    ;

    public static final ScriptStatus NO_DATA = new ScriptStatus //$NON-NLS-1$
        ( "NO_DATA", 2 )
    ;

    public static final ScriptStatus WARNING = new ScriptStatus //$NON-NLS-1$
        ( "WARNING", 3 )
    ;

    public static final ScriptStatus FAILURE = new ScriptStatus //$NON-NLS-1$
        ( "FAILURE", 4 )
    ;

    private static final long serialVersionUID = 6115721135042754508L;

    /**
     * Transient because writeObject stores only the ordinal; the name on a deserialized copy is
     * never set, but readResolve discards that copy.
     */
    private transient String name;
    private transient int ordinal;

    private ScriptStatus ( String name, int ordinal )
    {
        this.name = name;
        this.ordinal = ordinal;
    }

    public String name()
    {
        return name;
    }

    public int ordinal()
    {
        return ordinal;
    }

    public String toString()
    {
        return name;
    }

    /**
     * Orders by ordinal, so SUCCESS sorts first and FAILURE last; for example WARNING (3) against
     * NO_DATA (2) gives 1. An argument of another type throws ClassCastException.
     */
    public int compareTo ( Object object )
    {
        ScriptStatus _object = ( ScriptStatus )object;

        return ordinal < _object.ordinal
            ? -1
            : ordinal > _object.ordinal ? 1 : 0
        ;
    }

    public static ScriptStatus valueOf ( String name )
    {
      return ( ScriptStatus )names.get ( name );
    }

    /**
     * Returns a copy so callers cannot reorder or overwrite the array that readResolve indexes.
     */
    public static ScriptStatus[] values (  )
    {
      ScriptStatus[] _values = new ScriptStatus [values.length];

      System.arraycopy ( values, 0, _values, 0, values.length );

      return _values;
    }

    private void writeObject ( ObjectOutputStream out )
        throws IOException
    {
        out.writeInt ( ordinal );
    }

    private void readObject ( ObjectInputStream in )
        throws IOException
    {
        ordinal = in.readInt (  );
    }

    private Object readResolve (  )
        throws ObjectStreamException
    {
        // Rejects ordinals outside 0 to 4, such as a stream holding 7, instead of returning a
        // fresh instance with no name.
        if  ( ordinal >= 0 && ordinal < values.length )
        {
            return values [ ordinal ];
        }
        else
        {
            throw new InvalidObjectException ( ordinal + ": ordinal not recognized" ); //$NON-NLS-1$
        }
    }

    /**
     * The position of each constant in this array must equal its ordinal, since readResolve
     * indexes by ordinal.
     */
    private static final ScriptStatus[] values =
    {
        SUCCESS,
        PARTIAL_SUCCESS,
        NO_DATA,
        WARNING,
        FAILURE,
    };

    private static final Map names = new ArrayMap ( values.length );

    static
    {
        for (int i = 0, length = values.length; i < length; ++i)
        {
            names.put ( values [ i ].name (), values [ i ] );
        }
    }
}
