/*
 * Declares a SHORT struct member and writes or checks its type code in the SRV formats: SRV1
 * carries code 2 as an unsigned short, SRV2 and SRV3 as a single byte. A short has no size or
 * other parameters, so decoding only checks the code and reads nothing more from the stream.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.ShortDeclaration;

import java.io.IOException;

class ShortDeclarationImpl extends AbstractDeclaration implements ShortDeclaration {

    private static final long serialVersionUID = 3217193622299779099L;

    ShortDeclarationImpl(String name) {
        super(name, Type.SHORT);
    }

    /*
     * SRV1
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        data.writeUShort(2);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        // Only the low five bits hold the type code, and flag bits above them are ignored, so a
        // typeInfo of 0x22 still passes as code 2.
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 2) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 2);
        }
    }

    /*
     * SRV2 and SRV3
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException {
        data.writeUByte((short) 2);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException {
        // Same check as SRV1; the caller has already read the type byte, and nothing follows it
        // for a short.
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 2) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 2);
        }
    }
}
