package com.ixravio.system.enterprise.messaging.internal.util;

/**
 * Compares and hashes strings without regard to case, so that names such as domains and services
 * can be matched and used as map keys whatever their case. Either string may be {@code null}.
 */
public class CaseInsensitiveString
{

    /**
     * Only static members; subclasses give the same methods another name.
     */
    protected CaseInsensitiveString()
    {}


    /**
     * Compares two strings, ignoring case.
     * @param a the first string, may be {@code null}
     * @param b the second string, may be {@code null}
     * @return {@code true} if both are {@code null} or {@link String#equalsIgnoreCase} holds
     */
    public static boolean equalsIgnoreCase( String a, String b )
    {
        return a == null ? b == null : a.equalsIgnoreCase( b );
    }


    /**
     * Hashes a string so that strings equal under {@link #equalsIgnoreCase} hash alike.
     * @param s the string, may be {@code null}
     * @return the hash code; 0 for {@code null}
     */
    public static int hashCodeIgnoreCase( String s )
    {
        if ( s == null )
        {
            return 0;
        }
        int hash = 0;
        for ( int i = 0; i < s.length(); i++ )
        {
            // String.equalsIgnoreCase matches characters through upper then lower case.
            hash = 31 * hash + Character.toLowerCase( Character.toUpperCase( s.charAt( i ) ) );
        }
        return hash;
    }

    /**
     * A string wrapper that is equal to any other key holding the same string in another case.
     */
    public static final class Key
    {
        private final String value;


        public Key( String value )
        {
            this.value = value;
        }


        @Override
        public boolean equals( Object obj )
        {
            return obj instanceof Key && equalsIgnoreCase( value, ( (Key) obj ).value );
        }


        @Override
        public int hashCode()
        {
            return hashCodeIgnoreCase( value );
        }
    }
}
