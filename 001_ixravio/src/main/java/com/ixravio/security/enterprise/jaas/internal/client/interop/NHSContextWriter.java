/*
 * Writes a list of attributes in the layout NHSContext reads. The constructor groups the
 * attributes by type and writes a header block of the listed types in a fixed order. Then come the
 * single-valued fields and a profile list holding one profile keyed by the role profile code, with
 * a second copy of that profile after the 0x02 terminator. Missing attributes become empty strings
 * or empty vectors, so even an empty list produces a complete structure.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

class NHSContextWriter {
    /**
     * These are the types written to the header, in this order. Types not listed here are written
     * nowhere.
     */
    private final static long[] fieldListOrder = new long[] { 0x2_0001, 0x2_0002, 0x2_0003, 0x2_0004, 0x2_0005, 0x2_0006, 0x2_0007, 0x2_0008, 0x2_000F,
            0x2_0009, 0x2_000A, 0x2_000B, 0x2_000C, 0x2_000D, 0x2_000E };

    NHSContextWriter(final NativeTypeOutputStream stream, final List<Attribute> attributes) throws IOException {
        final Iterator<Attribute> iter = attributes.iterator();

        // Input order is kept within each type, which writeAttributes relies on when it reverses a
        // list.
        final Map<Long, List<Attribute>> map = new HashMap<Long, List<Attribute>>();

        // Build the Attribute Map
        while (iter.hasNext()) {
            final Attribute attribute = iter.next();
            final Long type = new Long(attribute.getType());
            final List<Attribute> l = map.get(type);
            if (l == null) {
                final List<Attribute> list = new ArrayList<Attribute>();
                list.add(attribute);
                map.put(type, list);
            } else {
                l.add(attribute);
            }
        }

        // Build our field header
        final ArrayList<Attribute> fieldHeader = new ArrayList<Attribute>(attributes.size());
        // For example, attributes of types 0x2_0009 and 0x2_0001, in that order, come out with
        // 0x2_0001 first, because the header follows fieldListOrder rather than input order.
        for (final long l : fieldListOrder) {
            final List<Attribute> attrs = getAttribute(map, l);
            if (attrs != null) {
                fieldHeader.addAll(attrs);
            }
        }

        Attributes.packSingle(stream, fieldHeader);
        SecurityAssistant.writeFieldMarker((byte) 0x07, stream);
        // Each single field takes the first value of its type, or an empty string if there is
        // none. Extra values of these types appear only in the header block.
        final String nhs_cn = getSingleAttribute(map, 0x2_0001);
        SecurityAssistant.writeLengthPrefixedString(nhs_cn, stream);
        final String nhs_uid = getSingleAttribute(map, 0x2_0002);
        SecurityAssistant.writeLengthPrefixedString(nhs_uid, stream);
        final String nhs_ocs_pr_code = getSingleAttribute(map, 0x2_0003);
        SecurityAssistant.writeLengthPrefixedString(nhs_ocs_pr_code, stream);
        final String nhs_ssb_session_role_uid = getSingleAttribute(map, 0x2_0004);
        SecurityAssistant.writeLengthPrefixedString(nhs_ssb_session_role_uid, stream);
        // This code is also written as the key of the one profile below, so the reader's key
        // lookup matches that profile.
        final String nhs_role_profile_code = getSingleAttribute(map, 0x2_000F);
        SecurityAssistant.writeLengthPrefixedString(nhs_role_profile_code, stream);
        SecurityAssistant.writeLengthPrefixedString("", stream);
        SecurityAssistant.writeLengthPrefixedString("", stream);
        // These two empty strings, the short and the long fill fields that NHSContext reads and
        // discards.
        stream.writeShort((short) 0x01);
        stream.writeLong(0x01);
        SecurityAssistant.writeFieldMarker((byte) 0x01, stream);
        SecurityAssistant.writeFieldMarker((byte) 0x03, stream);
        SecurityAssistant.writeLengthPrefixedString(nhs_role_profile_code, stream);
        packRoleProfile(stream, map);
        SecurityAssistant.writeFieldMarker((byte) 0x02, stream);
        // NHSContext parses a profile after the 0x02 terminator and discards it, so the same
        // profile is written again to fill that slot.
        packRoleProfile(stream, map);
        SecurityAssistant.writeFieldMarker((byte) 0x08, stream);
    }

    private List<Attribute> getAttribute(final Map<Long, List<Attribute>> map, final long key) {
        return map.get(new Long(key));
    }

    private String getSingleAttribute(final Map<Long, List<Attribute>> map, final long key) {
        final List<Attribute> list = getAttribute(map, key);
        return ((list != null) && !list.isEmpty()) ? list.get(0).getValue() : "";
    }

    private void packRoleProfile(final NativeTypeOutputStream stream, final Map<Long, List<Attribute>> map) throws IOException {
        SecurityAssistant.writeFieldMarker((byte) 0x09, stream);
        SecurityAssistant.writeLengthPrefixedString(getSingleAttribute(map, 0x2_0005), stream);
        SecurityAssistant.writeLengthPrefixedString(getSingleAttribute(map, 0x2_0006), stream);
        SecurityAssistant.writeLengthPrefixedString(getSingleAttribute(map, 0x2_0007), stream);
        SecurityAssistant.writeLengthPrefixedString(getSingleAttribute(map, 0x2_0008), stream);
        SecurityAssistant.writeLengthPrefixedString(getSingleAttribute(map, 0x2_000F), stream);
        SecurityAssistant.writeLengthPrefixedString("", stream);
        writeAttributes(stream, getAttribute(map, 0x2_0009));
        writeAttributes(stream, getAttribute(map, 0x2_000A));
        writeAttributes(stream, getAttribute(map, 0x2_000B));
        writeAttributes(stream, getAttribute(map, 0x2_000C));
        writeAttributes(stream, getAttribute(map, 0x2_000D));
        writeAttributes(stream, getAttribute(map, 0x2_000E));
        SecurityAssistant.writeFieldMarker((byte) 0x0A, stream);
    }

    /**
     * Writes the values from last to first, each as marker 0x06 plus a string, then a closing
     * 0x05; a null or empty list gives a lone 0x05. Because NHSContext puts each value it reads at
     * the front, a list [x, y] is written y, x and read back as [x, y].
     */
    private void writeAttributes(final NativeTypeOutputStream outputStream, final List<Attribute> list) throws IOException {
        if ((list == null) || list.isEmpty()) {
            SecurityAssistant.writeFieldMarker((byte) 0x05, outputStream);
        } else {
            final ListIterator<Attribute> iter = list.listIterator(list.size());
            while (iter.hasPrevious()) {
                final Attribute attribute = iter.previous();
                SecurityAssistant.writeFieldMarker((byte) 0x06, outputStream);
                SecurityAssistant.writeLengthPrefixedString(attribute.getValue(), outputStream);
            }
            SecurityAssistant.writeFieldMarker((byte) 0x05, outputStream);
        }
    }
}
