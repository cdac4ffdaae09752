package com.ixravio.system.enterprise.data;

/**
 * The element data type.
 */
public enum Type {
    /** The (struct) structure data type */
    STRUCT,
    /** The (char) signed character data type */
    CHAR,
    /** The (uchar) unsigned character data type */
    UCHAR,
    /** The (short) signed integer data type */
    SHORT,
    /** The (ushort) unsigned short integer data type */
    USHORT,
    /** The (long) signed integer data type */
    LONG,
    /** The (ulong) unsigned long integer data type */
    ULONG,
    /** The (float) single precision floating point data type */
    FLOAT,
    /** The (double) double precision floating point data type */
    DOUBLE,
    /** The (string) string data type */
    STRING,
    /** The (asis) raw byte data type */
    ASIS,
    /** The (date) date data type */
    DATE,
    /** The (list) sequenced array data type */
    LIST,
    /** The (dynlist) dynamic sequenced array data type */
    DYNLIST,
    /** The (pointer) data address data type */
    POINTER;
}
