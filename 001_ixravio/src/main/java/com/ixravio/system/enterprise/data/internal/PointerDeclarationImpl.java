/*
 * Declares a pointer field, one that refers to another instance, and encodes or checks that
 * declaration in two wire formats. SRV1 writes type code 15 as an unsigned short, and SRV2Or3
 * writes it as one unsigned byte. Decoding only compares the caller's typeInfo against 15 and
 * reads no further bytes.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.PointerDeclaration;

import java.io.IOException;

/**
 * An SRV implementation of a pointer.
 */
class PointerDeclarationImpl extends AbstractDeclaration implements PointerDeclaration {

    /**
     * Constructor.
     * 
     * @param pName the name of the pointer.
     */
    PointerDeclarationImpl(String pName) {
        // Type.POINTER lets InstanceImpl's getPointer and setPointer reach this field, whose value
        // stays null until it is set.
        super(pName, Type.POINTER);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.
     * system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        // A pointer declaration has no size or nested struct, so the code alone describes it.
        data.writeUShort(15);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        // The mask keeps the low five bits: typeInfo 0x2f gives 15 and passes, while 0x30 gives 16
        // and throws.
        short type = (short) (typeInfo & 0x1f);
        if (type != 15) {
            throw new UnexpectedTypeException(getName(), type, (short) 15);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV2Or3(com.ixravio.
     * system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException {
        // SRV2Or3 packs the same code 15 into a single unsigned byte.
        data.writeUByte((short) 15);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException {
        short type = (short) (typeInfo & 0x1f);
        if (type != 15) {
            throw new UnexpectedTypeException(getName(), type, (short) 15);
        }
    }

    /**
     * For serialization control
     */
    private static final long serialVersionUID = -3695774863544357371L;
}
