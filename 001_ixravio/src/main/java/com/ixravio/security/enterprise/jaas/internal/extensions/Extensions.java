/*
 * Reads a count-prefixed list of typed, length-prefixed extension records from a native-type
 * stream and keeps only the attributes of the NHS record. It also maps such attributes onto user
 * credentials. unpack consumes every record, so the stream ends up just past the extension block.
 * buildUserCredentials can then take its result, or any attribute list, and feed the recognised
 * attribute types into a UserCredentials builder.
 */
package com.ixravio.security.enterprise.jaas.internal.extensions;

import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserAttributeName;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentials;
import com.ixravio.security.enterprise.jaas.internal.credentials.UserCredentialsAssistant;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class offering package-internal services for handling extensions
 */
public final class Extensions {
    private static final int SEC_EXT_RESERVED = 0;
    private static final int SEC_EXT_RESTRICTIONS = 1;
    private static final int SEC_EXT_NHS = 2;

    public static List<Attribute> unpack(NativeTypeInputStream stream) throws IOException, SecurityProtocolException {
        long numExts = stream.readULong();

        // Stays empty when no NHS record appears; if several appear, the attributes of the last
        // one are returned.
        List<Attribute> nhsExts = Collections.emptyList();

        for(int i = 0; i < numExts; i++) {
            long extType = stream.readULong();
            long extDataLength = stream.readULong();
            switch((int) extType) {
                case SEC_EXT_NHS:
                    // The NHS payload is read by its own format rather than by extDataLength.
                    nhsExts = Attributes.unpackSingle(stream);
                    break;
                default:
                    // Every other type, including the reserved and restrictions codes, is skipped
                    // by its declared length so the next record header is read from the right
                    // place.
                    stream.skipFully(extDataLength);
                    break;
            }
        }

        return nhsExts;
    }

    public static UserCredentials buildUserCredentials(List<Attribute> attrs) {
        UserCredentials.Builder builder = new UserCredentials.Builder();

        Iterator<Attribute> attrsIter = attrs.iterator();
        while(attrsIter.hasNext()) {
            Attribute attr = attrsIter.next();
            UserAttributeName attrName = UserCredentialsAssistant.toAttributeName(attr.getType());
            // A null name means the attribute type has no credential mapping, and that attribute
            // is left out.
            if(attrName != null) {
                builder.add(attrName, attr.getValue());
            }
        }

        return builder.build();
    }

}
