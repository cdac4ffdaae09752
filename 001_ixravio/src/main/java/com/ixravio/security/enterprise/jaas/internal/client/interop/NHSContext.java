/*
 * Parses an imported context and keeps only the attributes of its active role profile. The
 * constructor walks the stream in a fixed order, passing each attribute value to an
 * NhsAttributesBuilder. That lets one role-profile parser either collect values in a MapBuilder or
 * skip them through nullBuilder. A role profile code read before the profile list picks the active
 * profile, which must appear exactly once. NHSContextWriter produces this layout.
 */
package com.ixravio.security.enterprise.jaas.internal.client.interop;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.UnexpectedFieldTypeException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

class NHSContext {
    static interface NhsAttributesBuilder {
        void readAttribute(NativeTypeInputStream src, long attributeId) throws IOException, SecurityProtocolException;
    }

    /**
     * Groups values by attribute id, in the order the ids are first seen. Within one id each new
     * value goes to the front, so values end up in reverse stream order, which NHSContextWriter
     * undoes by writing each list backward.
     */
    private static class MapBuilder implements NhsAttributesBuilder {
        private final LinkedHashMap<Long, LinkedList<Attribute>> dest = new LinkedHashMap<Long, LinkedList<Attribute>>();
        private int size = 0;

        MapBuilder() {

        }

        @Override
        public void readAttribute(final NativeTypeInputStream src, final long attributeId) throws IOException, SecurityProtocolException {
            final String value = SecurityAssistant.readLengthPrefixedString(src);
            final Long id = new Long(attributeId);
            LinkedList<Attribute> attrList = this.dest.get(id);
            if (attrList == null) {
                this.dest.put(id, attrList = new LinkedList<Attribute>());
            }
            attrList.addFirst(new Attribute(attributeId, value));
            // size counts the values across all ids so that toAttributeList can presize its
            // result.
            ++this.size;
        }

        List<Attribute> toAttributeList() {
            final List<Attribute> result = new ArrayList<Attribute>(this.size);
            final Iterator<LinkedList<Attribute>> i = this.dest.values().iterator();
            while (i.hasNext()) {
                final List<Attribute> attrs = i.next();
                result.addAll(attrs);
            }
            return result;
        }
    }

    // Reads and discards attribute values
    static final NhsAttributesBuilder nullBuilder = new NhsAttributesBuilder() {

        @Override
        public void readAttribute(final NativeTypeInputStream src, final long id) throws IOException, SecurityProtocolException {
            SecurityAssistant.readLengthPrefixedString(src);
        }
    };

    private final List<Attribute> attributes;

    /**
     * Reads entries of marker 0x06 plus one string until marker 0x05, and raises
     * UnexpectedFieldTypeException on any other byte. For example, 06 "a" 06 "b" 05 gives two
     * values for attrId, while 05 alone gives none.
     */
    private static void unpackAttributeVector(final NativeTypeInputStream src, final NhsAttributesBuilder builder, final long attrId) throws IOException,
            SecurityProtocolException {
        for (;;) {
            final byte fieldMarker = src.readByte();
            if (fieldMarker == 0x05) {
                break;
            } else if (fieldMarker != 0x06) {
                throw new UnexpectedFieldTypeException((byte) 0x06, fieldMarker);
            }
            builder.readAttribute(src, attrId);
        }
    }

    /**
     * A role profile is marker 0x09, five single attribute strings, one string that is read and
     * dropped, six attribute vectors, and marker 0x0A. NHSContextWriter.packRoleProfile writes the
     * same sequence.
     */
    private static void unpackRoleProfile(final NativeTypeInputStream src, final NhsAttributesBuilder builder) throws IOException, SecurityProtocolException {
        SecurityAssistant.readAndValidateFieldMarker((byte) 0x09, src);
        builder.readAttribute(src, 0x2_0005);
        builder.readAttribute(src, 0x2_0006);
        builder.readAttribute(src, 0x2_0007);
        builder.readAttribute(src, 0x2_0008);
        builder.readAttribute(src, 0x2_000F);
        SecurityAssistant.readLengthPrefixedString(src);
        unpackAttributeVector(src, builder, 0x2_0009);
        unpackAttributeVector(src, builder, 0x2_000A);
        unpackAttributeVector(src, builder, 0x2_000B);
        unpackAttributeVector(src, builder, 0x2_000C);
        unpackAttributeVector(src, builder, 0x2_000D);
        unpackAttributeVector(src, builder, 0x2_000E);
        SecurityAssistant.readAndValidateFieldMarker((byte) 0x0A, src);
    }

    NHSContext(final NativeTypeInputStream is) throws SecurityProtocolException, IOException {
        // The leading attribute block is read only to advance the stream, and its result is not
        // kept.
        Attributes.unpackSingle(is);
        final MapBuilder builder = new MapBuilder();

        SecurityAssistant.readAndValidateFieldMarker((byte) 0x07, is);

        builder.readAttribute(is, 0x2_0001);
        builder.readAttribute(is, 0x2_0002);
        builder.readAttribute(is, 0x2_0003);
        builder.readAttribute(is, 0x2_0004);

        // This code picks the active profile in the list below. The two strings, short and long
        // that follow are read only to reach marker 0x01.
        final String roleProfileCode = SecurityAssistant.readLengthPrefixedString(is); // Role Profile Code
        SecurityAssistant.readLengthPrefixedString(is);
        SecurityAssistant.readLengthPrefixedString(is);
        is.readShort();
        is.readLong();

        boolean foundActiveProfile = false;
        SecurityAssistant.readAndValidateFieldMarker((byte) 0x01, is);
        for (;;) {
            final byte check = is.readByte();
            if (check == 0x02) {
                // Done with first stage
                break;
            } else if (check != 0x03) {
                throw new UnexpectedFieldTypeException((byte) 0x03, check);
            }

            final String key = SecurityAssistant.readLengthPrefixedString(is);
            // A matching key feeds the real builder, and a second match is rejected. All other
            // profiles are consumed through nullBuilder.
            if (key.equals(roleProfileCode)) {
                if (foundActiveProfile) {
                    throw new SecurityProtocolException("Multiple role profiles for " + roleProfileCode + " in imported context");
                }
                foundActiveProfile = true;
                unpackRoleProfile(is, builder);
            } else {
                unpackRoleProfile(is, nullBuilder);
            }

        }

        if (!foundActiveProfile) {
            throw new SecurityProtocolException("Did not find role profile for " + roleProfileCode + " in imported context");
        }
        // One more role profile follows the 0x02 terminator, and it is parsed only to skip it
        // before the closing 0x08 marker.
        unpackRoleProfile(is, nullBuilder);
        SecurityAssistant.readAndValidateFieldMarker((byte) 0x08, is);

        this.attributes = builder.toAttributeList();
    }

    List<Attribute> getAttributes() {
        return Collections.unmodifiableList(this.attributes);
    }
}
