/*
 * Declares a UCHAR struct member and handles its type code in the SRV formats: SRV1 writes code 10
 * as an unsigned short, SRV2 and SRV3 as one unsigned byte. The type has no size or other
 * parameters, so decoding checks the code and consumes no further bytes. A mismatch raises
 * UnexpectedTypeException naming the member, the code found and 10.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.UCharDeclaration;

import java.io.IOException;

class UCharDeclarationImpl extends AbstractDeclaration implements UCharDeclaration {

    private static final long serialVersionUID = -3111022725333378485L;

    UCharDeclarationImpl(String name) {
        super(name, Type.UCHAR);
    }

    /*
     * SRV1
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        data.writeUShort(10);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        // Masking with 0x1f keeps the low five bits, so flag bits above them do not affect the
        // check; for example, 0x2a still reads as 10.
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 10) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 10);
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
        data.writeUByte((short) 10);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException {
        // The caller has already read the type byte, and nothing else follows it for this member.
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 10) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 10);
        }
    }
}
