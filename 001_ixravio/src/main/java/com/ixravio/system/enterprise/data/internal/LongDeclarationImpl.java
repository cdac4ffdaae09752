/*
 * Declares a signed long field and encodes or checks that declaration in two wire formats. SRV1
 * writes type code 3 as an unsigned short, and SRV2Or3 writes it as a single unsigned byte. Both
 * decode methods read nothing from the stream. They only check that the typeInfo value supplied by
 * the caller carries code 3, and throw UnexpectedTypeException otherwise.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.LongDeclaration;

import java.io.IOException;

/**
 * An SRV implementation of a signed long integer.
 */
class LongDeclarationImpl extends AbstractDeclaration implements LongDeclaration {

    /**
     * Constructor.
     * 
     * @param pName the name of the long.
     */
    LongDeclarationImpl(String pName) {
        // Type.LONG is what getType reports, so InstanceImpl's getLong and setLong accept this
        // field and its other typed accessors throw IncompatibleTypeException.
        super(pName, Type.LONG);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.
     * system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        // Only the code is written, because a long carries no extra declaration data, unlike a
        // list, which follows its code with the item struct.
        data.writeUShort(3);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        // Only the low five bits hold the type code and higher bits are ignored: typeInfo 0x23
        // masks to 3 and passes, while 0x24 masks to 4 and throws.
        short type = (short) (typeInfo & 0x1f);
        if (type != 3) {
            throw new UnexpectedTypeException(getName(), type, (short) 3);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV2Or3(com.ixravio.
     * system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException{
        data.writeUByte((short)3);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException{
        // This is the same check as SRV1, and again nothing more is consumed from data.
        short type = (short) (typeInfo & 0x1f);
        if (type != 3) {
            throw new UnexpectedTypeException(getName(), type, (short) 3);
        }  
    }

    /**
     * For serialization control
     */
    private static final long serialVersionUID = 8550109475937887928L;
}
