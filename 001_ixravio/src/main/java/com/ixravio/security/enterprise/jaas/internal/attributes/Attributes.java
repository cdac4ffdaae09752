package com.ixravio.security.enterprise.jaas.internal.attributes;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wire encoding and decoding of attribute lists, plus the known attribute type IDs.
 */
public final class Attributes {
	/**
	 * Type IDs from the base onwards run consecutively, base plus 1 through base plus 15.
	 */
	public static final long ATTRIBUTE_NHS_BASE = 0x2_0000l;
	public static final long ATTRIBUTE_NHS_CN = ATTRIBUTE_NHS_BASE + 1;
	public static final long ATTRIBUTE_NHS_UID = ATTRIBUTE_NHS_BASE + 2;
	public static final long ATTRIBUTE_NHS_OCS_PR_CODE = ATTRIBUTE_NHS_BASE + 3;
	public static final long ATTRIBUTE_NHS_SSB_SESSION_ROLE_UID = ATTRIBUTE_NHS_BASE + 4;
	public static final long ATTRIBUTE_NHS_ORG_ID_CODE = ATTRIBUTE_NHS_BASE + 5;
	public static final long ATTRIBUTE_NHS_ORG_NAME = ATTRIBUTE_NHS_BASE + 6;
	public static final long ATTRIBUTE_NHS_JOB_ROLE = ATTRIBUTE_NHS_BASE + 7;

	public static final long ATTRIBUTE_NHS_JOB_ROLE_CODE = ATTRIBUTE_NHS_BASE + 8;
	public static final long ATTRIBUTE_NHS_AREAS_OF_WORK = ATTRIBUTE_NHS_BASE + 9;
	public static final long ATTRIBUTE_NHS_AREAS_OF_WORK_CODES = ATTRIBUTE_NHS_BASE + 10;
	public static final long ATTRIBUTE_NHS_WORKGROUPS = ATTRIBUTE_NHS_BASE + 11;
	public static final long ATTRIBUTE_NHS_WORKGROUPS_CODES = ATTRIBUTE_NHS_BASE + 12;
	public static final long ATTRIBUTE_NHS_BUSINESS_FUNCTIONS = ATTRIBUTE_NHS_BASE + 13;
	public static final long ATTRIBUTE_NHS_BUSINESS_FUNCTIONS_CODES = ATTRIBUTE_NHS_BASE + 14;
	public static final long ATTRIBUTE_NHS_ROLE_PROFILE_CODE = ATTRIBUTE_NHS_BASE + 15;
	
	public static final List<Attribute> EMPTY_ATTRIBUTE_LIST = Collections.emptyList();
	
	private static final Comparator<Attribute> attributeTypeComparator = new Comparator<Attribute>() {
		@Override
		public int compare(Attribute o1, Attribute o2) {
			long t1 = o1.getType();
			long t2 = o2.getType();
			
			return (t1 == t2 ? 0 : (t1 < t2 ? -1 : 1));
		}
	};
	
	/**
	 * Packs a list of {@link Attribute attributes} with support for multiple {@link Attribute Attributes} with the same
	 * type. Attributes will be written out to the NativeTypeOutputStream as follows:
	 * <table border="3">
	 * <tr><th>Field Name</th><th>Field Type</th><th>Length</tr>
	 * <tr><td>attribute count</td><td>ulong</td><td>4</td></tr>
	 * <tr><td>attribute type</td><td>ulong</td><td><i>repeatable</i> 4</td></tr>
	 * <tr><td>attribute value count</td><td>ulong</td><td><i>repeatable</i> 4</td></tr>
	 * <tr><td>attribute value length</td><td>ulong</td><td><i>repeatable</i> 4</td></tr>
	 * <tr><td>attribute value</td><td>string</td><td><i>repeatable</i> <i>variable</i></td></tr>
	 * </table>
	 * @param stream {@link NativeTypeOutputStream}  The stream where the Attributes would be written
	 * @param attrs {@link List}&lt;{@link Attribute}&gt;  The input list of attributes
	 * @throws IOException
	 */
	public static void packMulti(NativeTypeOutputStream stream, List<Attribute> attrs)
		throws IOException {
		// An empty list is written as a count of zero and nothing else.
		int size = attrs.size();
		if(size < 1) {
			stream.writeULong(0);
			
			return;
		}
		
		Attribute arr[] = attrs.toArray(new Attribute[size]);
		// Sorting by type places equal types next to each other, so each type is written once with
		// all its values.
		Arrays.sort(arr, attributeTypeComparator);
		
		// Counts the distinct types. For types 5, 5, 7 the count is 2.
		int typeCount = 1;
		long chk;
		long lastType = arr[0].getType();
		
		for(int i = 1; i < size; ++i) {
			chk = arr[i].getType();
			if(chk != lastType) {
				++typeCount;
				lastType = chk;
			}
		}
		
		stream.writeULong(typeCount);
		boolean written[] = new boolean[size];
		int indx, start, end;
		long type;
		String value;
		
		// Iterates the original list so types come out in first-seen order; binarySearch may land
		// anywhere inside a run of equal types, hence the scans both ways.
		for(Attribute attr : attrs) {
			indx = Arrays.binarySearch(arr, attr, attributeTypeComparator);
			assert(indx >= 0);
			// A type already written as a group is skipped when it appears again.
			if(written[indx]) {
				continue;
			}
			
			type = attr.getType();
			for(start = indx; start > 0 && arr[start - 1].getType() == type; --start) {
				;
			}

			for(end = indx + 1; end < size && arr[end].getType() == type; ++end) {
				;
			}
			
			stream.writeULong(type);
			stream.writeULong(end - start);
			
			for(int i = start; i < end; ++i) {
				value = arr[i].getValue();
				// The length excludes the terminator that writeStringTerminated appends.
				stream.writeULong(value.length());
				stream.writeStringTerminated(value, NativeTypes.CHARACTER_SET);
				written[i] = true;
			}
		}
	}

	/**
	 * Packs a list of {@link Attribute attributes} that do not support multiple {@link Attribute Attributes} with the
	 * same type. This is typically the case for older types that don't support arrays in their result values. Attributes
	 * will be written out to the NativeTypeOutputStream as follows:
	 * <table border="3">
	 * <tr><th>Field Name</th><th>Field Type</th><th>Length</tr>
	 * <tr><td>attribute count</td><td>ulong</td><td>4</td></tr>
	 * <tr><td>attribute type</td><td>ulong</td><td><i>repeatable</i> 4</td></tr>
	 * <tr><td>attribute value length</td><td>ulong</td><td><i>repeatable</i> 4</td></tr>
	 * <tr><td>attribute value</td><td>string</td><td><i>repeatable</i> <i>variable</i></td></tr>
	 * </table>
	 * @param stream {@link NativeTypeOutputStream}  The stream where the Attributes would be written
	 * @param attrs {@link List}&lt;{@link Attribute}&gt;  The input list of attributes
	 * @throws IOException
	 */
	public static void packSingle(NativeTypeOutputStream stream, List<Attribute> attrs)
		throws IOException {
		// Each attribute is written on its own, so repeated types appear as separate entries.
		stream.writeULong(attrs.size());
		String value;
		
		for(Attribute attr : attrs) {
			stream.writeULong(attr.getType());
			value = attr.getValue();
			stream.writeULong(value.length());
			stream.writeStringTerminated(value, NativeTypes.CHARACTER_SET);
		}
	}
	
	private static String readLength32PrefixedString(NativeTypeInputStream stream)
		throws IOException, SecurityProtocolException {
		long bufferLen = stream.readULong();
		// Values of 0x7fffffff and above are rejected because adding 1 for the terminator would
		// overflow an int.
		if(bufferLen >= 0x7fff_ffffl) {
			throw new SecurityProtocolException(String.valueOf(bufferLen));
		}
		
		// The read limit is the length plus one, to include the terminator.
		return stream.readStringTerminated((int)bufferLen + 1, NativeTypes.CHARACTER_SET);
	}
	
	/**
	 * Unpacks a list of {@link Attribute attributes} according to the specification detailed in the
	 * {@link #packMulti(NativeTypeOutputStream, List) packMulti} implementation from the given
	 * NativeTypeInputStream.
	 * @param stream {@link NativeTypeInputStream}  The stream where the Attributes can be read
	 * @return {@link List}&lt;{@link Attribute}&gt; Returns a list of attributes which were read from the input
	 *           stream.
	 * @throws IOException
	 * @throws SecurityProtocolException  If the attribute values do not conform to the requirements of {@link Attribute}
	 */
	public static List<Attribute> unpackMulti(NativeTypeInputStream stream)
		throws IOException, SecurityProtocolException {
		// Counts come from readNonNegativeInt so a huge unsigned value cannot become a negative
		// list capacity.
		int size = SecurityAssistant.readNonNegativeInt(stream);
		
		List<Attribute> result = new ArrayList<Attribute>(size);
		int extNdx;
		int nbrValues;
		int valueNdx;
		long type;
		String value;
		
		for(extNdx = 0; extNdx < size; ++extNdx) {
			type = stream.readULong();
			nbrValues = SecurityAssistant.readNonNegativeInt(stream);
			for(valueNdx = 0; valueNdx < nbrValues; ++valueNdx) {
				value = readLength32PrefixedString(stream);
				
				// Each value becomes its own Attribute, so a type with 3 values yields 3 entries.
				result.add(new Attribute(type, value));
			}
		}
		
		return result;
	}
	
	/**
	 * Unpacks a list of {@link Attribute attributes} according to the specification detailed in the
	 * {@link #packSingle(NativeTypeOutputStream, List) packSingle} implementation from the given NativeTypeInputStream.
	 * @param stream {@link NativeTypeInputStream}  The stream where the Attributes can be read
	 * @return {@link List}&lt;{@link Attribute}&gt; Returns a list of attributes which were read from the input
	 *           stream.
	 * @throws IOException
	 * @throws SecurityProtocolException  If the attribute values do not conform to the requirements of {@link Attribute}
	 */
	public static List<Attribute> unpackSingle(NativeTypeInputStream stream)
		throws IOException, SecurityProtocolException {
		long size = stream.readULong();
		// The count must fit an int before it is used as the list capacity.
		if(size > 0x7fff_ffffl) {
			throw new SecurityProtocolException(String.valueOf(size));
		}
		
		List<Attribute> result = new ArrayList<Attribute>((int)size);

		long type;
		String value;
		
		for(int extNdx = 0; extNdx < size; ++extNdx) {
			type = stream.readULong();
			// This path limits types to 31 bits, stricter than the 32-bit range Attribute itself
			// allows.
			if(type > 0x7fff_ffffl) {
				throw new SecurityProtocolException(String.valueOf(type));
			}
			value = readLength32PrefixedString(stream);
			
			result.add(new Attribute(type, value));
		}
		
		return result;
	}
}
