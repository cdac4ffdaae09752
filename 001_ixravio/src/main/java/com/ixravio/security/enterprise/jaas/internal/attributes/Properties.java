package com.ixravio.security.enterprise.jaas.internal.attributes;

import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Properties {
	public static final String PROPERTY_USER_LOGON_AUTHORITY = "2";
	public static final String PROPERTY_CALLING_LOGON_AUTHORITY = "3";
	public static final String PROPERTY_CALLING_PRINCIPAL = "4";
	public static final String PROPERTY_CALLING_ROLE = "5";
	public static final String PROPERTY_CALLING_DOMAIN = "6";
	
	/**
	 * Decodes a set of name , value pairs.  These are not attributes in the DSS sense of the
	 * word but rather User properties to be placed as session properties in the session.
	 * 
	 * @param stream The input stream of data containing the name, value pairs
	 * @return Map < String, String > A map of names (lower case) and values
	 * @throws IOException Thrown if the give stream cannot be read properly 
	 */
	public static Map<String, String> unpack(NativeTypeInputStream stream)
		throws IOException {
		// The count is a 16-bit unsigned value, so at most 65535 pairs are read.
		int size = stream.readUShort();
		Map<String, String> result = new HashMap<String, String>();
		String propName, propValue;
		for(int ndx = 0; ndx < size; ++ndx) {
			// Names and values are each read with a limit of 256, terminator included.
			propName = stream.readStringTerminated(256, NativeTypes.CHARACTER_SET);
			propValue = stream.readStringTerminated(256, NativeTypes.CHARACTER_SET);
			// Names are lower-cased with a fixed locale so lookups do not depend on the default
			// locale; a repeated name keeps its last value.
			result.put(propName.toLowerCase(Locale.US), propValue);
		}
		
		return result;
	}
}
